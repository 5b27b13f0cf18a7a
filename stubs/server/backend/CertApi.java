// Stand-in backend, certification: authenticate*, bank list (see Backend). A submission stores the
// fields on the user row and puts it under review; the platform's review is not rebuilt: approve() and
// refuse() stand for the back office.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class CertApi {

    /** certification_status: not yet submitted (a new user), under review, certified, refused. */
    public static final int NOT_SUBMITTED = -1;
    public static final int PENDING = 0;
    public static final int CERTIFIED = 1;
    public static final int REFUSED = 2;

    static void register(Backend b) {
        // the bank table: banks.txt beside this class, one name a line
        for (String name : Backend.dataLines("banks.txt")) {
            JsonObject bank = new JsonObject();
            bank.addProperty("bank_name", name.trim());
            b.table("banks").add(bank);
        }
        b.route("getBankList", req -> {
            b.user(req);
            JsonArray list = new JsonArray();
            for (JsonObject bank : b.table("banks")) list.add(bank);
            return Backend.ok(list);
        });
        b.route("authenticateHuoZhuIndividialUser", req -> {
            JsonObject u = submitter(b, req, UserApi.User.ROLE_IDV_CONSIGNOR);
            person(u, req);
            u.addProperty("emergency_contact", req.get("emergencyContact"));
            u.addProperty("emergency_mobile", req.get("emergencyMobile"));
            return pending(u);
        });
        b.route("authenticateChengYunRenIndividialUser", req -> {
            JsonObject u = submitter(b, req, UserApi.User.ROLE_IDV_HOULIER);
            person(u, req);
            return pending(u);
        });
        b.route("authenticateHuoZhuCompanyUser", req -> {
            JsonObject u = submitter(b, req, UserApi.User.ROLE_COM_CONSIGNOR);
            person(u, req);
            company(u, req);
            return pending(u);
        });
        b.route("authenticateChengYunRenCompanyUser", req -> {
            JsonObject u = submitter(b, req, UserApi.User.ROLE_COM_HOULIER);
            person(u, req);
            company(u, req);
            return pending(u);
        });
    }

    /** Back office: approves the user's certification. */
    public static void approve(Backend b, int userId) {
        review(b, userId, CERTIFIED, "");
    }

    /** Back office: refuses the user's certification with a reason; the user may submit again. */
    public static void refuse(Backend b, int userId, String reason) {
        review(b, userId, REFUSED, reason);
    }

    private static void review(Backend b, int userId, int status, String info) {
        synchronized (b) {
            JsonObject u = b.byId("users", userId);
            if (u == null) throw new IllegalArgumentException("no user " + userId);
            u.addProperty("certification_status", status);
            u.addProperty("certification_info", info);
            u.addProperty("certification_time", Backend.now() + "");
        }
    }

    /** The token's user, who must hold the role that the request is for. */
    private static JsonObject submitter(Backend b, Backend.Req req, int role) {
        JsonObject u = b.user(req);
        if (u.get("role").getAsInt() != role) throw Backend.fail("当前身份不能提交此认证");
        int status = u.get("certification_status").getAsInt();
        if (status == CERTIFIED) throw Backend.fail("已认证，无需重复提交");
        if (status == PENDING) throw Backend.fail("认证审核中，请勿重复提交");
        return u;
    }

    private static void person(JsonObject u, Backend.Req req) {
        u.addProperty("username", req.get("userName"));
        u.addProperty("idcard_number", req.get("idNo"));
        u.addProperty("pic_idcard_positive", req.get("picIdFront"));
        u.addProperty("pic_idcard_negative", req.get("picIdBack"));
        u.addProperty("pic_idcard_handheld", req.get("picIdHandheld"));
        u.addProperty("user_address", req.get("address"));
        u.addProperty("idcard_end_time", req.get("idEndTime"));
        u.addProperty("company_bank", req.get("bankName"));
        u.addProperty("bank_account_number", req.get("bankAccount"));
        u.addProperty("bank_person", req.get("bankPerson"));
    }

    /** Flag "0" means the submitter is the legal representative, "1" that a power of attorney is sent. */
    private static void company(JsonObject u, Backend.Req req) {
        u.addProperty("company", req.get("companyName"));
        u.addProperty("company_nature", req.getInt("companyNature"));
        u.addProperty("company_phone", req.get("companyPhone"));
        u.addProperty("company_address", req.get("companyAddress"));
        u.addProperty("unified_credit_code", req.get("creditCode"));
        u.addProperty("pic_business_license", req.get("picBusinessLicense"));
        u.addProperty("pic_commission", req.get("picCommission"));
        u.addProperty("is_legal", "0".equals(req.get("flag")) ? 1 : 0);
    }

    private static JsonObject pending(JsonObject u) {
        u.addProperty("certification_status", PENDING);
        u.addProperty("certification_info", "");
        return Backend.ok();
    }
}
