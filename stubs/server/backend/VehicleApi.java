// Stand-in backend, vehicles: a carrier's vehicles, their licence state, car types and lengths
// (see Backend). A new vehicle waits (certification_status 0) until the back office approves it.
package backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VehicleApi {

    /** The car type table: code -> name. */
    static final Map<String, String> CAR_TYPES = new LinkedHashMap<>();

    static {
        String[] t = {"G01", "普通挂车", "G02", "厢式挂车", "G03", "罐式挂车", "G04", "平板挂车", "G05", "集装箱挂车",
                "G06", "自卸挂车", "G07", "仓栏式挂车", "G09", "专业作业挂车", "H01", "普通货车", "H02", "厢式货车",
                "H03", "封闭货车", "H04", "罐式货车", "H05", "平板货车", "H06", "集装箱车", "H07", "自卸货车",
                "H08", "特殊结构货车", "H09", "仓栅式货车", "Q00", "牵引车", "X91", "车辆运输车", "X92", "车辆运输车（单排）",
                "Z00", "专项作业车"};
        for (int i = 0; i < t.length; i += 2) CAR_TYPES.put(t[i], t[i + 1]);
    }

    static final String[] CAR_LENGTHS = {"4.2", "5.2", "6.8", "7.6", "9.6", "13", "13.75", "17.5"};

    static void register(Backend b) {
        b.route("getCarType", req -> {
            JsonObject types = new JsonObject();
            CAR_TYPES.forEach(types::addProperty);
            JsonObject data = new JsonObject();
            data.add("car_types", types);
            return Backend.ok(data);
        });
        b.route("getCarLength", req -> {
            com.google.gson.JsonArray lengths = new com.google.gson.JsonArray();
            for (String l : CAR_LENGTHS) lengths.add(l);
            JsonObject data = new JsonObject();
            data.add("car_length", lengths);
            return Backend.ok(data);
        });
        b.route("getFullVehicleList", req -> Backend.ok(Backend.page(listed(b, b.user(req), false),
                req.getInt("pageIndex"), req.getInt("pageSize"))));
        b.route("getVehicleList", req -> Backend.ok(Backend.page(listed(b, b.user(req), true),
                req.getInt("pageIndex"), req.getInt("pageSize"))));
        b.route("addVehicle", req -> {
            JsonObject v = newVehicle(b, carrier(b, req, true), req);
            v.addProperty("car_type", typeCode(req.get("carType")));
            v.addProperty("car_length", number(req.get("carLength")));
            v.addProperty("max_capacity", number(req.get("loadWeight")));
            v.addProperty("engine_number", req.get("engineNumber"));
            v.addProperty("frame_number", req.get("vin"));
            v.addProperty("pic_transport_lisence", req.get("picTransportPermit"));
            v.addProperty("pic_carrier_car", req.get("picPersonWithCar"));
            v.addProperty("licence_end_date", checkedDate(req.get("licenceEndDate")));
            for (String[] k : new String[][]{{"owner", "owner"}, {"model", "model"}, {"use_property", "useProperty"},
                    {"issuing_authority", "issuingAuthority"}, {"register_date", "registerDate"},
                    {"issue_date", "issueDate"}, {"inspection_record", "inspectionRecord"}, {"note", "note"},
                    {"gross_weight", "grossWeight"}, {"record_id", "recordId"},
                    {"transport_permit_number", "transportPermitNumber"}, {"plate_color", "plateColor"}}) {
                v.addProperty(k[0], req.get(k[1]));
            }
            b.insert("vehicles", v);
            return Backend.ok();
        });
        b.route("addVehiclePicture", req -> {
            JsonObject v = newVehicle(b, carrier(b, req, true), req);
            v.addProperty("pic_driving_lisence_back", req.get("picBack"));
            v.addProperty("pic_transport_lisence", req.get("picTransportPermit"));
            v.addProperty("trailer_plate_number", req.get("trailerPlateNumber"));
            b.insert("vehicles", v);
            return Backend.ok();
        });
        b.route("reUpdateCarInfo", req -> {
            JsonObject v = owned(b, "vehicles", req.getInt("vehicleId"), carrier(b, req, false), "车辆不存在");
            String end = checkedDate(req.get("licenceEndDate"));
            if (end.isEmpty()) throw Backend.fail("请填写行驶证有效截止日期");
            stored(b, req.get("picMain"));
            stored(b, req.get("picBack"));
            v.addProperty("licence_end_date", end);
            v.addProperty("register_date", req.get("registerDate"));
            v.addProperty("issue_date", req.get("issueDate"));
            v.addProperty("pic_main_car_drive_permit", req.get("picMain"));
            v.addProperty("pic_driving_lisence", req.get("picMain"));
            v.addProperty("pic_driving_lisence_back", req.get("picBack"));
            return Backend.ok();
        });
        b.route("CarDelete", req -> {
            b.table("vehicles").remove(owned(b, "vehicles", req.getInt("vehicleId"), carrier(b, req, false), "车辆不存在"));
            return Backend.ok();
        });
    }

    /** Back office: approves a vehicle, which can then take orders. */
    public static void approve(Backend b, int vehicleId) {
        synchronized (b) {
            JsonObject v = b.byId("vehicles", vehicleId);
            v.addProperty("certification_status", CertApi.CERTIFIED);
            v.addProperty("warning_content", "审核通过");
        }
    }

    /** The fields both ways of adding share; the photos must have been uploaded. */
    private static JsonObject newVehicle(Backend b, JsonObject carrier, Backend.Req req) {
        String plate = req.get("plateNumber").trim().toUpperCase();
        if (plate.isEmpty()) throw Backend.fail("请填写车牌号");
        if (b.find("vehicles", "plate_number", plate) != null) throw Backend.fail("该车辆已添加");
        stored(b, req.get("picMain"));
        JsonObject v = new JsonObject();
        v.addProperty("carrier_id", carrier.get("id").getAsInt());
        v.addProperty("plate_number", plate);
        v.addProperty("car_type", "");
        v.addProperty("car_length", 0.0);
        v.addProperty("max_capacity", 0.0);
        v.addProperty("engine_number", "");
        v.addProperty("frame_number", "");
        v.addProperty("certification_status", CertApi.PENDING);
        v.addProperty("warning_content", "");
        v.addProperty("pic_driving_lisence", req.get("picMain"));
        v.addProperty("pic_transport_lisence", "");
        v.addProperty("pic_carrier_car", "");
        v.addProperty("pic_main_car_drive_permit", req.get("picMain"));
        v.addProperty("pic_gua_car_drive_permit", req.get("picTrailer"));
        v.addProperty("pic_declare_car_owner", "");
        v.addProperty("licence_end_date", "");
        v.addProperty("create_time", Backend.now());
        return v;
    }

    /** The code whose name the text is (or contains, the longest such name), else the text. */
    static String typeCode(String text) {
        String t = text.trim();
        if (CAR_TYPES.containsKey(t)) return t;
        String best = null;
        for (Map.Entry<String, String> e : CAR_TYPES.entrySet()) {
            if (t.contains(e.getValue()) && (best == null || e.getValue().length() > CAR_TYPES.get(best).length())) {
                best = e.getKey();
            }
        }
        return best != null ? best : t;
    }

    // ---- shared with DriverApi ----

    /** The token's user, who must be a carrier; adding also needs a certified one. */
    static JsonObject carrier(Backend b, Backend.Req req, boolean adding) {
        JsonObject u = b.user(req);
        int role = u.get("role").getAsInt();
        if (role != UserApi.User.ROLE_COM_HOULIER && role != UserApi.User.ROLE_IDV_HOULIER) {
            throw Backend.fail("只有承运人可以管理车辆和司机");
        }
        if (adding && u.get("certification_status").getAsInt() != CertApi.CERTIFIED) throw Backend.fail("请先完成实名认证");
        return u;
    }

    /** A row of the carrier's, else the request fails with the message. */
    static JsonObject owned(Backend b, String table, int id, JsonObject carrier, String missing) {
        JsonObject row = b.byId(table, id);
        if (row == null || row.get("carrier_id").getAsInt() != carrier.get("id").getAsInt()) throw Backend.fail(missing);
        return row;
    }

    /** Names a file uploaded before. */
    static void stored(Backend b, String name) {
        if (!b.files.containsKey(name)) throw Backend.fail("请先上传图片");
    }

    /** The carrier's rows of the table, newest first, with the licence state computed for today. */
    private static List<JsonObject> listed(Backend b, JsonObject carrier, boolean usableOnly) {
        return rows(b, "vehicles", carrier, usableOnly, "行驶证已到期禁止拉货");
    }

    static List<JsonObject> rows(Backend b, String table, JsonObject carrier, boolean usableOnly, String expired) {
        List<JsonObject> out = new ArrayList<>();
        int carrierId = carrier.get("id").getAsInt();
        List<JsonObject> all = b.table(table);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject row = all.get(i);
            if (row.get("carrier_id").getAsInt() != carrierId) continue;
            JsonObject r = row.deepCopy();
            LocalDate end = date(r.get("licence_end_date").getAsString());
            long days = end == null ? 0 : ChronoUnit.DAYS.between(LocalDate.now(), end);
            r.addProperty("lisence_time_ends", Math.max(0, days));
            r.addProperty("lisence_time_end", days < 0 ? expired : "还没到期");
            if (usableOnly && (r.get("certification_status").getAsInt() != CertApi.CERTIFIED || days < 0)) continue;
            out.add(r);
        }
        return out;
    }

    private static final Pattern DATE = Pattern.compile("(\\d{4})[-/.年](\\d{1,2})[-/.月](\\d{1,2})日?|(\\d{4})(\\d{2})(\\d{2})");

    /** yyyy-MM-dd (also with / . 年月日 or no separators); null when blank or not a date. */
    static LocalDate date(String text) {
        Matcher m = DATE.matcher(text.trim());
        if (!m.matches()) return null;
        int g = m.group(1) != null ? 1 : 4;
        try {
            return LocalDate.of(Integer.parseInt(m.group(g)), Integer.parseInt(m.group(g + 1)), Integer.parseInt(m.group(g + 2)));
        } catch (java.time.DateTimeException e) {
            return null;
        }
    }

    /** A blank date stays blank; another text must be a date, kept as yyyy-MM-dd. */
    static String checkedDate(String text) {
        if (text.trim().isEmpty()) return "";
        LocalDate d = date(text);
        if (d == null) throw Backend.fail("日期格式应为yyyy-MM-dd：" + text);
        return d.toString();
    }

    /** The leading number of a text such as "1500kg", else 0. */
    static double number(String text) {
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(text);
        return m.find() ? Double.parseDouble(m.group()) : 0;
    }
}
