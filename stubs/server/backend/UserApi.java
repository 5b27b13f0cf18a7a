// Stand-in backend, users: SMS code, registration, login, profile (see Backend). The SMS gateway is
// not rebuilt: a code is printed on the console as "SMS <mobile> <code>" and kept in Backend.codes.
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class UserApi {

    private static final Random RANDOM = new Random();

    static void register(Backend b) {
        b.route("sendCode", req -> {
            String mobile = req.get("mobile");
            if (!mobile.matches("1[3-9]\\d{9}")) throw Backend.fail("请输入正确的手机号");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            b.codes.put(mobile, code);
            System.out.println("SMS " + mobile + " " + code);
            return Backend.ok();
        });
        b.route("registerTuoYunUser", req -> {
            checkCode(b, req.get("mobile"), req.get("code"));
            return session(b, newUser(b, req.get("mobile"), User.ROLE_IDV_CONSIGNOR, 0));
        });
        b.route("registerChengYunUser", req -> {
            checkCode(b, req.get("mobile"), req.get("code"));
            int identity = req.getInt("identity");
            JsonObject u = identity == 1 ? newUser(b, req.get("mobile"), User.ROLE_COM_HOULIER, 0)
                    : newUser(b, req.get("mobile"), User.ROLE_IDV_HOULIER, identity == 0 ? 1 : 0);
            return session(b, u);
        });
        b.route("login", req -> {
            JsonObject u = b.find("users", "mobile", req.get("mobile"));
            if (u == null) throw Backend.fail("该手机号未注册");
            checkCode(b, req.get("mobile"), req.get("code"));
            return session(b, u);
        });
        b.route("getUserInfo", req -> {
            JsonObject data = new JsonObject();
            data.add("user_info", b.user(req));
            return Backend.ok(data);
        });
        b.route("loginOff", req -> {
            synchronized (b) {
                JsonObject u = b.user(req);
                b.table("users").remove(u);
                b.tokens.values().removeIf(t -> t == u);
            }
            return Backend.ok();
        });
    }

    /** Role numbers of the app. */
    public static class User {
        public static final int ROLE_COM_CONSIGNOR = 1;
        public static final int ROLE_COM_HOULIER = 2;
        public static final int ROLE_IDV_CONSIGNOR = 3;
        public static final int ROLE_IDV_HOULIER = 4;
        public static final int ROLE_DRIVER = 5;
    }

    /** Each code serves once. */
    private static void checkCode(Backend b, String mobile, String code) {
        String sent = b.codes.get(mobile);
        if (sent == null || !sent.equals(code)) throw Backend.fail("验证码错误");
        b.codes.remove(mobile);
    }

    /**
     * A new user; also the back office's way to add users of any role (role 1 only comes this way).
     */
    public static JsonObject newUser(Backend b, String mobile, int role, int isDriver) {
        if (b.find("users", "mobile", mobile) != null) throw Backend.fail("该手机号已注册");
        JsonObject u = new JsonObject();
        u.addProperty("username", "");
        u.addProperty("mobile", mobile);
        u.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        u.addProperty("role", role);
        u.addProperty("is_driver", isDriver);
        u.addProperty("certification_status", CertApi.NOT_SUBMITTED);
        u.addProperty("certification_info", "");
        u.addProperty("idcard_number", "");
        u.addProperty("account_banlance", 0.0);
        u.addProperty("score", 0.0);
        return b.insert("users", u);
    }

    /** Logs the user in: {token, user_info}. */
    static JsonObject session(Backend b, JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        b.tokens.put(token, u);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("user_info", u);
        return Backend.ok(data);
    }
}
