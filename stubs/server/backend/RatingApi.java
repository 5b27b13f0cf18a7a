// Stand-in backend, ratings and complaints (see Backend). Handling a complaint is the platform's back
// office, not rebuilt: a complaint stays pending with an empty result.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

class RatingApi {

    static void register(Backend b) {
        b.route("pinJiaScore", req -> {
            JsonObject rater = b.user(req);
            if (b.byId("waybills", req.getInt("waybillId")) == null) throw Backend.fail("运单不存在");
            JsonObject r = new JsonObject();
            r.addProperty("waybill_id", req.getInt("waybillId"));
            r.addProperty("user_id", rater.get("id").getAsInt());
            r.addProperty("username", name(rater));
            r.addProperty("rated_user_id", req.getInt("ratedUserId"));
            int[] scores = {score(req, "speedScore"), score(req, "completeScore"), score(req, "mannerScore"),
                    score(req, "satisfactionScore")};
            r.addProperty("speed_score", scores[0]);
            r.addProperty("complete_score", scores[1]);
            r.addProperty("manner_score", scores[2]);
            r.addProperty("satisfaction_score", scores[3]);
            r.addProperty("score", Math.round((scores[0] + scores[1] + scores[2] + scores[3]) / 4f));
            r.addProperty("evaluate_content", req.get("content"));
            r.addProperty("evaluate_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            b.insert("ratings", r);
            return Backend.ok();
        });
        // One id names a user (the ratings that user received) or a rating (its detail).
        b.route("pinJiaAll", req -> {
            b.user(req);
            int id = req.getInt("id");
            JsonObject rating = b.byId("ratings", id);
            if (rating != null) {
                JsonObject rated = b.byId("users", rating.get("rated_user_id").getAsInt());
                JsonObject d = new JsonObject();
                d.addProperty("average_score", rating.get("score").getAsInt());
                d.addProperty("evaluate_content", rating.get("evaluate_content").getAsString());
                d.addProperty("evaluate_user_bei_name", rated == null ? "" : name(rated));
                d.addProperty("evaluate_user_bei_phone", rated == null ? 0 : rated.get("mobile").getAsLong());
                for (String k : new String[]{"complete_score", "manner_score", "satisfaction_score", "speed_score"}) {
                    d.add(k, rating.get(k));
                }
                return Backend.ok(d);
            }
            JsonArray received = new JsonArray();
            double sum = 0;
            for (JsonObject r : b.table("ratings")) {
                if (r.get("rated_user_id").getAsInt() == id) {
                    received.add(r);
                    sum += r.get("score").getAsInt();
                }
            }
            JsonArray latestFirst = new JsonArray();
            for (int i = received.size() - 1; i >= 0; i--) latestFirst.add(received.get(i));
            JsonObject reply = Backend.ok(latestFirst);
            reply.addProperty("avg_score", received.size() == 0 ? 0 : Math.round(sum / received.size() * 10) / 10.0);
            return reply;
        });
        b.route("touSu", req -> {
            JsonObject u = b.user(req);
            JsonObject target = b.byId("users", req.getInt("targetId"));
            JsonObject c = new JsonObject();
            c.addProperty("user_id", u.get("id").getAsInt());
            c.addProperty("username", name(u));
            c.addProperty("phone", u.get("mobile").getAsString());
            c.addProperty("be_complained", target == null ? "平台" : name(target));
            c.addProperty("complain_content", req.get("content"));
            c.addProperty("role", u.get("role").getAsString());
            c.addProperty("complain_state", "待处理");
            c.addProperty("type", req.get("type"));
            c.addProperty("create_time", req.get("time"));
            c.addProperty("result_deal", "");
            c.addProperty("waybill_id", req.getInt("waybillId"));
            c.addProperty("waybill_number", req.get("waybillNumber"));
            b.insert("complaints", c);
            return Backend.ok();
        });
        b.route("getTouSuList", req -> {
            int userId = b.user(req).get("id").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonObject c : b.table("complaints")) {
                if (c.get("user_id").getAsInt() == userId) list.add(c);
            }
            return Backend.ok(list);
        });
    }

    private static int score(Backend.Req req, String key) {
        return (int) Math.round(req.getDouble(key));
    }

    /** A user's name, or the mobile while the user has none. */
    private static String name(JsonObject u) {
        String n = u.get("username").getAsString();
        return n.isEmpty() ? u.get("mobile").getAsString() : n;
    }
}
