// Stand-in backend, account: version and apk, withdrawals (see Backend).
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's current version and its apk are server settings (table "settings", {name, value});
 * a finished waybill's withdrawable amount moves into its carrier's account balance on withdrawal.
 */
public class AccountApi {

    static void register(Backend b) {
        b.route("getApkVersion", req -> {
            JsonObject client = new JsonObject();
            client.addProperty("version", setting(b, "apk_version", null, "1.0.1"));
            JsonObject data = new JsonObject();
            data.add("client_info", client);
            return Backend.ok(data);
        });
        b.raw("/apk/jhm.apk", req -> new Backend.Raw(200, "application/vnd.android.package-archive",
                setting(b, "apk_file", null, "placeholder apk").getBytes(StandardCharsets.UTF_8)));
        b.route("reUpdateUserInfo", req -> {
            JsonObject u = b.user(req);
            if (u.get("id").getAsInt() != req.getInt("userId")) throw Backend.fail("用户不符");
            if (!b.files.containsKey(req.get("picIdFront")) || !b.files.containsKey(req.get("picIdBack"))) {
                throw Backend.fail("请上传身份证照片");
            }
            u.addProperty("pic_idcard_positive", req.get("picIdFront"));
            u.addProperty("pic_idcard_negative", req.get("picIdBack"));
            return Backend.ok();
        });
        b.route("getWaybillWithDrawList", req -> {
            JsonObject u = b.user(req);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject w : b.table("waybills")) {
                if (withdrawable(u, w)) rows.add(0, w); // newest first
            }
            return Backend.ok(Backend.page(rows, req.getInt("pageIndex"), req.getInt("pageSize")));
        });
        b.route("tiXianWithWayBill", req -> {
            JsonObject u = b.user(req);
            List<JsonObject> picked = new ArrayList<>();
            for (String id : req.get("waybillIds").split(",")) {
                JsonObject w = id.trim().isEmpty() ? null : b.byId("waybills", Integer.parseInt(id.trim()));
                if (w == null || !withdrawable(u, w)) throw Backend.fail("请选择要提现的运单");
                picked.add(w);
            }
            double sum = 0;
            for (JsonObject w : picked) sum += w.get("withdrawable_amount").getAsDouble();
            long cents = Math.round((u.get("account_banlance").getAsDouble() - sum) * 100);
            if (cents < 0) throw Backend.fail("提现金额超过账户余额");
            for (JsonObject w : picked) w.addProperty("withdrawable_amount", 0.0);
            u.addProperty("account_banlance", cents / 100.0);
            return Backend.ok();
        });
    }

    /** Back office: sets a server setting (apk_version, apk_file). */
    public static void setting(Backend b, String name, String value) {
        setting(b, name, value, value);
    }

    /** Sets the setting when value is not null; returns it, or the default when it was never set. */
    private static String setting(Backend b, String name, String value, String byDefault) {
        synchronized (b) {
            JsonObject row = b.find("settings", "name", name);
            if (row == null) {
                row = new JsonObject();
                row.addProperty("name", name);
                row.addProperty("value", byDefault);
                b.table("settings").add(row);
            }
            if (value != null) row.addProperty("value", value);
            return row.get("value").getAsString();
        }
    }

    /** A finished waybill of this carrier with an amount left to withdraw. */
    private static boolean withdrawable(JsonObject u, JsonObject w) {
        return w.get("carrier_id").getAsInt() == u.get("id").getAsInt() && w.get("status").getAsInt() == 4
                && w.get("withdrawable_amount").getAsDouble() > 0;
    }
}
