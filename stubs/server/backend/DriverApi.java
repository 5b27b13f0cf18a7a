// Stand-in backend, drivers: a carrier's drivers and their licence state (see Backend). Adding a
// driver also adds a user of role 5 with that mobile, so the driver can log in with an SMS code; a
// new driver waits (certification_status 0) until the back office approves.
package backend;

import com.google.gson.JsonObject;

public class DriverApi {

    static void register(Backend b) {
        b.route("getFullDriverList", req -> Backend.ok(Backend.page(listed(b, req, false), req.getInt("pageIndex"), req.getInt("pageSize"))));
        b.route("getDriverList", req -> Backend.ok(Backend.page(listed(b, req, true), req.getInt("pageIndex"), req.getInt("pageSize"))));
        b.route("addDriver", req -> {
            JsonObject d = newDriver(b, req);
            d.addProperty("idcard_number", req.get("idcard"));
            d.addProperty("driving_type", req.get("carType"));
            d.addProperty("licence_begin_date", VehicleApi.checkedDate(req.get("beginDate")));
            d.addProperty("licence_end_date", VehicleApi.checkedDate(req.get("endDate")));
            d.addProperty("issuing_authority", req.get("issuingAuthority"));
            d.addProperty("qualification_number", req.get("qualificationNumber"));
            return added(b, d);
        });
        b.route("addDriverPicture", req -> added(b, newDriver(b, req)));
        b.route("reUploadDriverInfo", req -> {
            JsonObject d = VehicleApi.owned(b, "drivers", req.getInt("driverId"), VehicleApi.carrier(b, req, false), "司机不存在");
            String end = VehicleApi.checkedDate(req.get("endDate"));
            if (end.isEmpty()) throw Backend.fail("请填写驾驶证有效截止日期");
            VehicleApi.stored(b, req.get("picLicenceFront"));
            VehicleApi.stored(b, req.get("picLicenceBack"));
            d.addProperty("licence_begin_date", VehicleApi.checkedDate(req.get("beginDate")));
            d.addProperty("licence_end_date", end);
            d.addProperty("pic_diverlicense_positive", req.get("picLicenceFront"));
            d.addProperty("pic_diverlicense_negative", req.get("picLicenceBack"));
            return Backend.ok();
        });
        b.route("driverDelete", req -> {
            JsonObject d = VehicleApi.owned(b, "drivers", req.getInt("driverId"), VehicleApi.carrier(b, req, false), "司机不存在");
            b.table("drivers").remove(d);
            // the driver's login goes with it
            JsonObject u = b.byId("users", d.get("user_id").getAsInt());
            if (u != null) {
                b.table("users").remove(u);
                b.tokens.values().removeIf(t -> t == u);
            }
            return Backend.ok();
        });
    }

    /** Back office: approves a driver, who can then take orders. */
    public static void approve(Backend b, int driverId) {
        synchronized (b) {
            JsonObject d = b.byId("drivers", driverId);
            d.addProperty("certification_status", CertApi.CERTIFIED);
            d.addProperty("certification_info", "审核通过");
            b.byId("users", d.get("user_id").getAsInt()).addProperty("certification_status", CertApi.CERTIFIED);
        }
    }

    private static java.util.List<JsonObject> listed(Backend b, Backend.Req req, boolean usableOnly) {
        return VehicleApi.rows(b, "drivers", b.user(req), usableOnly, "驾驶证已到期禁止拉货");
    }

    /** The fields both ways of adding share; the photos must have been uploaded. */
    private static JsonObject newDriver(Backend b, Backend.Req req) {
        JsonObject carrier = VehicleApi.carrier(b, req, true);
        String name = req.get("name").trim();
        String mobile = req.get("mobile").trim();
        if (name.isEmpty()) throw Backend.fail("请填写司机姓名");
        if (!mobile.matches("1[3-9]\\d{9}")) throw Backend.fail("请输入正确的手机号");
        for (String pic : new String[]{"picLicenceFront", "picLicenceBack", "picIdFront", "picIdBack", "picQualification"}) {
            VehicleApi.stored(b, req.get(pic));
        }
        JsonObject d = new JsonObject();
        d.addProperty("carrier_id", carrier.get("id").getAsInt());
        d.addProperty("username", name);
        d.addProperty("mobile", mobile);
        d.addProperty("certification_status", CertApi.PENDING);
        d.addProperty("certification_info", "");
        d.addProperty("licence_end_date", "");
        d.addProperty("pic_diverlicense_positive", req.get("picLicenceFront"));
        d.addProperty("pic_diverlicense_negative", req.get("picLicenceBack"));
        d.addProperty("pic_idcard_positive", req.get("picIdFront"));
        d.addProperty("pic_idcard_negative", req.get("picIdBack"));
        d.addProperty("pic_qua_certificate", req.get("picQualification"));
        d.addProperty("create_time", Backend.now());
        return d;
    }

    /** Stores the driver with a user of role 5 of that mobile. */
    private static JsonObject added(Backend b, JsonObject d) {
        JsonObject u = UserApi.newUser(b, d.get("mobile").getAsString(), UserApi.User.ROLE_DRIVER, 1);
        u.addProperty("username", d.get("username").getAsString());
        if (d.has("idcard_number")) u.addProperty("idcard_number", d.get("idcard_number").getAsString());
        d.addProperty("user_id", u.get("id").getAsInt());
        b.insert("drivers", d);
        return Backend.ok();
    }
}
