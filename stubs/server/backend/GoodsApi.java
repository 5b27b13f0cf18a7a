// Stand-in backend, cargo listings and taking an order (see Backend).
package backend;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Table "goods": one row a listing, keys as GoodsItem.parseList reads them, plus owner_mobile;
 * status 0 on sale, -1 off sale; remain_car_num counts the cars not yet taken.
 * addWaybill makes a "waybills" row (status -1, awaiting the carrier's confirmation).
 */
class GoodsApi {

    static void register(Backend b) {
        b.route("publishGoodsInfo", req -> {
            JsonObject u = b.user(req);
            JsonObject g = new JsonObject();
            g.addProperty("create_time", Backend.now());
            g.addProperty("owner_id", u.get("id").getAsInt());
            g.addProperty("owner_mobile", u.get("mobile").getAsString());
            g.addProperty("username", u.get("username").getAsString());
            g.addProperty("status", 0);
            g.addProperty("is_del", 0);
            g.addProperty("carrier_company", 0);
            fill(g, req, 0);
            b.insert("goods", g);
            return Backend.ok();
        });
        b.route("goodsModify", req -> {
            JsonObject g = own(b, req, req.getInt("goodsId"));
            int taken = g.get("need_car_num").getAsInt() - g.get("remain_car_num").getAsInt();
            fill(g, req, taken);
            return Backend.ok();
        });
        b.route("getGoodsOnOff", req -> {
            int status = req.getInt("status");
            if (status != 0 && status != -1) throw Backend.fail("状态不正确");
            JsonObject g = own(b, req, req.getInt("goodsId"));
            g.addProperty("status", status);
            g.addProperty("update_time", Backend.now());
            return Backend.ok();
        });
        b.route("getGoodsList", req -> {
            JsonObject u = b.user(req);
            String mobile = req.get("mobile");
            boolean own = mobile.equals(u.get("mobile").getAsString());
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject g : b.table("goods")) {
                if (!mobile.isEmpty() && !mobile.equals(g.get("owner_mobile").getAsString())) continue;
                if (!own && g.get("status").getAsInt() != 0) continue;
                if (!matches(g, req, "from") || !matches(g, req, "to")) continue;
                rows.add(0, g);
            }
            return Backend.ok(Backend.page(rows, req.getInt("pageIndex"), req.getInt("pageSize")));
        });
        b.route("addWaybill", req -> {
            JsonObject u = b.user(req);
            JsonObject g = b.byId("goods", req.getInt("goodsId"));
            if (g == null || g.get("status").getAsInt() != 0) throw Backend.fail("该货源已下架");
            if (g.get("remain_car_num").getAsInt() <= 0) throw Backend.fail("该货源已分配完");
            JsonObject driver = b.byId("drivers", req.getInt("driverId"));
            if (driver == null || !ownedBy(driver, u)) throw Backend.fail("请选择司机");
            JsonObject vehicle = b.byId("vehicles", req.getInt("vehicleId"));
            if (vehicle == null || !ownedBy(vehicle, u)) throw Backend.fail("请选择车辆");
            b.insert("waybills", waybill(g, u, driver, vehicle));
            g.addProperty("remain_car_num", g.get("remain_car_num").getAsInt() - 1);
            return Backend.ok();
        });
    }

    /** The listing, if the request's user owns it. */
    private static JsonObject own(Backend b, Backend.Req req, int goodsId) {
        JsonObject u = b.user(req);
        JsonObject g = b.byId("goods", goodsId);
        if (g == null) throw Backend.fail("货源不存在");
        if (g.get("owner_id").getAsInt() != u.get("id").getAsInt()) throw Backend.fail("只能操作自己发布的货源");
        return g;
    }

    /** The fields that publish and modify send; taken = cars already given to waybills. */
    private static void fill(JsonObject g, Backend.Req req, int taken) {
        int need = req.getInt("needCarNum");
        if (need <= 0) throw Backend.fail("需要车辆数不正确");
        long loadTime;
        try {
            loadTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(req.get("loadTime")).getTime() / 1000;
        } catch (ParseException e) {
            throw Backend.fail("装货时间不正确");
        }
        g.addProperty("update_time", Backend.now());
        g.addProperty("goods_name", req.get("goodsName"));
        g.addProperty("goods_desc", req.get("goodsDesc"));
        for (String side : new String[]{"from", "to"}) {
            g.addProperty(side + "_province", req.get(side + "Province"));
            g.addProperty(side + "_city", req.get(side + "City"));
            g.addProperty(side + "_district", req.get(side + "District"));
            g.addProperty(side + "_other", req.get(side + "Other"));
        }
        g.addProperty("goods_weight", req.getDouble("weight"));
        g.addProperty("goods_volume", req.getDouble("volume"));
        g.addProperty("price", req.getDouble("price"));
        g.addProperty("quote_way", req.getInt("quoteWay"));
        g.addProperty("load_time", loadTime);
        g.addProperty("pay_type", req.getInt("payType"));
        g.addProperty("consignee", req.get("consignee"));
        g.addProperty("consignee_mobile", req.get("consigneeMobile"));
        g.addProperty("loader", req.get("loader"));
        g.addProperty("loader_mobile", req.get("loaderMobile"));
        g.addProperty("goods_loss_weight", req.getDouble("lossWeight"));
        g.addProperty("goods_loss_price", req.getDouble("lossPrice"));
        g.addProperty("need_car_num", need);
        g.addProperty("remain_car_num", Math.max(0, need - taken));
        g.addProperty("transport_mode", req.getInt("transportMode"));
        // publish sends the type codes, modify the spinner labels: either is kept as sent
        g.addProperty("goods_type", req.get("goodsTypeCode"));
        g.addProperty("business_type_code", req.get("businessTypeCode"));
    }

    /** A blank filter part matches any. */
    private static boolean matches(JsonObject g, Backend.Req req, String side) {
        for (String part : new String[]{"Province", "City", "District"}) {
            String want = req.get(side + part);
            if (!want.isEmpty() && !want.equals(g.get(side + "_" + part.toLowerCase()).getAsString())) return false;
        }
        return true;
    }

    private static boolean ownedBy(JsonObject row, JsonObject carrier) {
        return row.has("carrier_id") && row.get("carrier_id").getAsInt() == carrier.get("id").getAsInt();
    }

    private static String str(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    private static double num(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsDouble() : 0;
    }

    /** The waybill of one car of the listing, with the keys WaybillItem.parseList reads. */
    private static JsonObject waybill(JsonObject g, JsonObject carrier, JsonObject driver, JsonObject vehicle) {
        double price = num(g, "price");
        double amount = num(g, "goods_weight") > 0 ? num(g, "goods_weight") : num(g, "goods_volume");
        double freight = g.get("quote_way").getAsInt() == 1 ? price : price * amount / g.get("need_car_num").getAsInt();
        JsonObject w = new JsonObject();
        w.addProperty("goods_id", g.get("id").getAsInt());
        w.addProperty("owner_id", g.get("owner_id").getAsInt());
        w.addProperty("carrier_id", carrier.get("id").getAsInt());
        w.addProperty("driver_id", driver.get("id").getAsInt());
        w.addProperty("status", -1);
        w.addProperty("quote_way", g.get("quote_way").getAsInt());
        w.addProperty("quote_price", price);
        w.addProperty("expected_freight", freight);
        w.addProperty("sim_freight", freight);
        w.addProperty("real_price", 0.0);
        w.addProperty("goods_weight", num(g, "goods_weight"));
        w.addProperty("goods_volume", num(g, "goods_volume"));
        w.addProperty("max_capacity", num(vehicle, "max_capacity"));
        w.addProperty("withdrawable_amount", 0.0);
        w.addProperty("create_time", Backend.now());
        w.addProperty("goods_load_time", g.get("load_time").getAsLong());
        w.addProperty("load_time", 0L);
        w.addProperty("unload_time", 0L);
        w.addProperty("owner_name", str(g, "username"));
        w.addProperty("goods_name", str(g, "goods_name"));
        w.addProperty("goods_desc", str(g, "goods_desc"));
        w.addProperty("carrier_name", str(carrier, "username"));
        w.addProperty("carrier_mobile", str(carrier, "mobile"));
        w.addProperty("carrier_idcard_number", str(carrier, "idcard_number"));
        w.addProperty("carrier_user_address", str(carrier, "user_address"));
        w.addProperty("driver_name", str(driver, "username"));
        w.addProperty("driver_mobile", str(driver, "mobile"));
        w.addProperty("plate_number", str(vehicle, "plate_number"));
        w.addProperty("loader", str(g, "loader"));
        w.addProperty("loader_mobile", str(g, "loader_mobile"));
        w.addProperty("consignee", str(g, "consignee"));
        w.addProperty("consignee_mobile", str(g, "consignee_mobile"));
        w.addProperty("consign_number", "");
        for (String side : new String[]{"from", "to"}) {
            w.addProperty(side + "_province", str(g, side + "_province"));
            w.addProperty(side + "_city", str(g, side + "_city"));
            w.addProperty(side + "_district", str(g, side + "_district"));
            w.addProperty(side + "_other", str(g, side + "_other"));
            w.addProperty(side + "_district_code", "");
        }
        w.addProperty("company", str(carrier, "company"));
        w.addProperty("flow_id", "");
        return w;
    }
}
