// Stand-in backend, waybills, positions and tracks (see Backend).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Waybills (table "waybills", the keys WaybillItem.parseList reads) and their states: -1 awaiting the
 * carrier's confirmation, 0 load, 1 unload, 2 confirm receipt, 3 awaiting settlement, 4 finished.
 * Each step moves only from its own state. Positions reported while a waybill is on the road are rows
 * of "tracks" {waybill_id, driver_id, longitude, latitude, create_time}.
 */
public class WaybillApi {

    static void register(Backend b) {
        b.route("getWaybillList", req -> {
            JsonObject u = b.user(req);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject w : b.table("waybills")) {
                if (isParty(u, w)) mine.add(0, w); // newest first
            }
            return Backend.ok(Backend.page(mine, req.getInt("pageIndex"), req.getInt("pageSize")));
        });
        b.route("getWaybillInfo", req -> Backend.ok(waybill(b, req)));
        b.route("getSiJiLoc", req -> {
            b.user(req);
            JsonObject loc = new JsonObject();
            for (JsonObject t : b.table("tracks")) {
                if (t.get("driver_id").getAsInt() == req.getInt("driverId")) loc = t;
            }
            JsonObject data = new JsonObject();
            data.add("loc_info", loc);
            return Backend.ok(data);
        });
        b.route("confirmWaybill", req -> {
            JsonObject w = waybill(b, req);
            if (w.get("carrier_id").getAsInt() != b.user(req).get("id").getAsInt()) {
                throw Backend.fail("只有承运人可以确认运单");
            }
            if (!ESignApi.signed(b, w)) throw Backend.fail("请先签订货物运输合同");
            step(w, -1, 0);
            return Backend.ok();
        });
        b.route("waybillCancel", req -> {
            JsonObject u = b.user(req);
            JsonObject w = waybill(b, req);
            int uid = u.get("id").getAsInt();
            if (w.get("owner_id").getAsInt() != uid && w.get("carrier_id").getAsInt() != uid) {
                throw Backend.fail("您不能取消该运单");
            }
            if (w.get("status").getAsInt() >= 0) throw Backend.fail("运单已确认，不能取消");
            b.table("waybills").remove(w);
            JsonObject goods = b.byId("goods", w.get("goods_id").getAsInt());
            if (goods != null) {
                int remain = goods.has("remain_car_num") ? goods.get("remain_car_num").getAsInt() : 0;
                goods.addProperty("remain_car_num", remain + 1);
            }
            return Backend.ok();
        });
        b.route("loadGoods", req -> {
            JsonObject w = waybill(b, req);
            checkPics(b, req, "picLoadBill", "picLoadPhoto");
            step(w, 0, 1);
            w.addProperty("load_time", Backend.now());
            w.addProperty("load_weight", req.getDouble("weight"));
            w.addProperty("load_volume", req.getDouble("volume"));
            w.addProperty("load_address", req.get("address"));
            w.addProperty("pic_load_bill", req.get("picLoadBill"));
            w.addProperty("pic_load_weigh_bill", req.get("picWeighBill"));
            w.addProperty("pic_load_photo", req.get("picLoadPhoto"));
            return Backend.ok();
        });
        b.route("unloadGoods", req -> {
            JsonObject w = waybill(b, req);
            checkPics(b, req, "picSignBill", "picUnloadPhoto");
            step(w, 1, 2);
            w.addProperty("unload_time", Backend.now());
            w.addProperty("unload_weight", req.getDouble("weight"));
            w.addProperty("unload_address", req.get("address"));
            w.addProperty("real_price", req.getDouble("freight"));
            w.addProperty("pic_sign_bill", req.get("picSignBill"));
            w.addProperty("pic_unload_weigh_bill", req.get("picWeighBill"));
            w.addProperty("pic_unload_photo", req.get("picUnloadPhoto"));
            return Backend.ok();
        });
        b.route("confirmGoods", req -> {
            step(waybill(b, req), 2, 3);
            return Backend.ok();
        });
        b.route("getWaybillTrackList", req -> {
            JsonObject w = waybill(b, req);
            JsonArray track = new JsonArray();
            for (JsonObject t : b.table("tracks")) {
                if (t.get("waybill_id").getAsInt() == w.get("id").getAsInt()) track.add(t);
            }
            JsonObject data = new JsonObject();
            data.add("track", track);
            return Backend.ok(data);
        });
        // a position of the vehicle of a waybill on the road, by its shipping note number TY-<goods>-<id>
        b.route("reportLocation", req -> {
            JsonObject u = b.user(req);
            String note = req.get("shippingNoteNumber");
            JsonObject w;
            try {
                w = b.byId("waybills", Integer.parseInt(note.substring(note.lastIndexOf('-') + 1)));
            } catch (NumberFormatException e) {
                w = null;
            }
            if (w == null || !isParty(u, w)) throw Backend.fail("没有这个运单");
            if (w.get("status").getAsInt() != 1) throw Backend.fail("运单不在运输中");
            JsonObject t = new JsonObject();
            t.addProperty("waybill_id", w.get("id").getAsInt());
            t.addProperty("driver_id", w.get("driver_id").getAsInt());
            t.addProperty("longitude", req.getDouble("longitude"));
            t.addProperty("latitude", req.getDouble("latitude"));
            t.addProperty("create_time", Backend.now());
            b.insert("tracks", t);
            return Backend.ok();
        });
    }

    /** Back office: settles a waybill whose receipt is confirmed; its freight becomes withdrawable and joins the carrier's balance. */
    public static JsonObject settle(Backend b, int waybillId) {
        synchronized (b) {
            JsonObject w = b.byId("waybills", waybillId);
            step(w, 3, 4);
            double price = w.get("real_price").getAsDouble();
            double freight = price > 0 ? price : w.get("sim_freight").getAsDouble();
            w.addProperty("withdrawable_amount", freight);
            JsonObject carrier = b.byId("users", w.get("carrier_id").getAsInt());
            if (carrier != null) {
                carrier.addProperty("account_banlance", carrier.get("account_banlance").getAsDouble() + freight);
            }
            return w;
        }
    }

    /** The request's waybill, if the token's user is one of its parties. */
    static JsonObject waybill(Backend b, Backend.Req req) {
        JsonObject u = b.user(req);
        JsonObject w = b.byId("waybills", req.getInt("waybillId"));
        if (w == null || !isParty(u, w)) throw Backend.fail("没有这个运单");
        return w;
    }

    /** The listing's owner, the carrier, or the driver (by mobile: a driver logs in as a user of its own). */
    static boolean isParty(JsonObject u, JsonObject w) {
        int uid = u.get("id").getAsInt();
        return w.get("owner_id").getAsInt() == uid || w.get("carrier_id").getAsInt() == uid
                || (u.get("role").getAsInt() == UserApi.User.ROLE_DRIVER && w.get("driver_mobile").getAsString().equals(u.get("mobile").getAsString()));
    }

    private static void step(JsonObject w, int from, int to) {
        if (w == null || w.get("status").getAsInt() != from) throw Backend.fail("运单状态不符，不能进行此操作");
        w.addProperty("status", to);
    }

    private static void checkPics(Backend b, Backend.Req req, String... names) {
        for (String name : names) {
            if (!b.files.containsKey(req.get(name))) throw Backend.fail("请上传照片");
        }
    }
}
