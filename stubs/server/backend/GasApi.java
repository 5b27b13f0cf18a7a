// Stand-in backend, fuel: gas stations from gas_stations.txt beside this file, nearest first within a
// radius; orders paid from the account balance with the user's pay password; refuel history (see Backend).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class GasApi {

    /** Stations farther than this from the given point are not listed. */
    static final double RADIUS_METRES = 50000;
    /** Every user's pay password until it is changed. */
    static final String DEFAULT_PASSWORD = "000000";

    static void register(Backend b) {
        loadStations(b);
        b.route("GetGasStation", req -> {
            b.user(req);
            double lat = req.getDouble("latitude"), lng = req.getDouble("longitude");
            List<JsonObject> near = new ArrayList<>();
            for (JsonObject s : b.table("gas_stations")) {
                double d = distance(lat, lng, s.get("latitude").getAsDouble(), s.get("longitude").getAsDouble());
                if (d <= RADIUS_METRES) {
                    JsonObject row = s.deepCopy();
                    row.addProperty("distance", Math.round(d));
                    near.add(row);
                }
            }
            near.sort((x, y) -> Double.compare(x.get("distance").getAsDouble(), y.get("distance").getAsDouble()));
            JsonArray list = new JsonArray();
            near.forEach(list::add);
            JsonObject data = new JsonObject();
            data.add("gasstations", list);
            return Backend.ok(data);
        });
        b.route("CreateOrder", req -> {
            JsonObject u = b.user(req);
            JsonObject station = b.byId("gas_stations", req.getInt("gasStationId"));
            if (station == null) throw Backend.fail("加油站不存在");
            if (req.getInt("amount") <= 0) throw Backend.fail("请输入大于1分的金额");
            JsonObject order = new JsonObject();
            order.addProperty("user_id", u.get("id").getAsInt());
            order.addProperty("gas_name", station.get("name").getAsString());
            order.addProperty("gun_number", req.getInt("gunNumber"));
            order.addProperty("pay_type", req.getInt("payType"));
            order.addProperty("amount", req.getInt("amount") / 100.0);
            order.addProperty("paid", false);
            b.insert("gas_orders", order);
            JsonObject data = new JsonObject();
            data.add("gas_order", order);
            return Backend.ok(data);
        });
        b.route("ZhiFu", req -> {
            JsonObject u = b.user(req);
            JsonObject order = b.byId("gas_orders", req.getInt("orderId"));
            if (order == null || order.get("user_id").getAsInt() != u.get("id").getAsInt()) throw Backend.fail("订单不存在");
            if (order.get("paid").getAsBoolean()) throw Backend.fail("订单已支付");
            String password = u.has("pay_password") ? u.get("pay_password").getAsString() : DEFAULT_PASSWORD;
            if (!password.equals(req.get("password"))) throw Backend.fail("支付密码错误");
            double balance = u.get("account_banlance").getAsDouble();
            double amount = order.get("amount").getAsDouble();
            if (balance < amount) throw Backend.fail("账户余额不足");
            u.addProperty("account_banlance", Math.round((balance - amount) * 100) / 100.0);
            order.addProperty("paid", true);
            order.addProperty("create_time", Backend.now());
            b.table("gas_history").add(0, order);
            return Backend.ok();
        });
        b.route("GetGasUpHistory", req -> {
            int userId = b.user(req).get("id").getAsInt();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject h : b.table("gas_history")) {
                if (h.get("user_id").getAsInt() == userId) mine.add(h);
            }
            return Backend.ok(Backend.page(mine, req.getInt("pageIndex"), req.getInt("pageSize")));
        });
    }

    private static void loadStations(Backend b) {
        try {
            for (String line : Backend.dataLines("gas_stations.txt")) {
                String[] f = line.split("\\|");
                JsonObject s = new JsonObject();
                s.addProperty("name", f[0]);
                s.addProperty("address", f[1]);
                s.addProperty("latitude", Double.parseDouble(f[2]));
                s.addProperty("longitude", Double.parseDouble(f[3]));
                JsonArray oils = new JsonArray();
                for (String oil : f[4].split(",")) {
                    String[] o = oil.split(":");
                    JsonObject row = new JsonObject();
                    row.addProperty("oil_name", o[0]);
                    row.addProperty("oil_price", Double.parseDouble(o[1]));
                    row.addProperty("gun_number", Integer.parseInt(o[2]));
                    oils.add(row);
                }
                s.add("oils", oils);
                b.insert("gas_stations", s);
            }
        } catch (Exception e) {
            throw new IllegalStateException("gas_stations.txt", e);
        }
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
