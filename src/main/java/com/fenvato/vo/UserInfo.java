/*
 * Profile bean whose public field names match the server's JSON keys, so Gson can fill it by
 * reflection from a wrapper holding token and user_info. Its other methods turn the role code,
 * driver flag, certification status and bank account number into display text.
 */
package com.fenvato.vo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {

    public int id = -1;
    public String username = "";
    public String mobile = "";
    public String idcard_number = "";
    public String pic_idcard_positive = "";
    public String pic_idcard_negative = "";
    public String pic_idcard_handheld = "";
    public String region = "";
    public String company_bank = "";
    public String bank_account_number = "";
    public String user_address = "";
    public String emergency_contact = "";
    public String emergency_mobile = "";
    public String create_time = "";
    public int is_legal = 0;
    public int status = 0;
    public int is_driver = 0;
    public int certification_status = 0;
    public String certification_info = "";
    public String certification_time = "";
    public int role = -1;
    public double score = 0.0;
    public double oil_fee = 0.0;
    public double yufuguolufei = 0.0;
    public double account_banlance = 0.0;
    public int total_distance = 0;
    public int transaction_count = 0;
    public int total_weight = 0;
    public double haopinglv = 0.0;
    public String company = "";
    public int company_nature = 0;
    public String company_phone = "";
    public String company_address = "";
    public String unified_credit_code = "";
    public String pic_business_license = "";
    public String pic_commission = "";

    /**
     * Turns the JSONObject back into text and lets Gson map it onto UserInfoResultDate. The token
     * is discarded, and the returned user_info is null when that key is absent.
     */
    public static UserInfo parseUserInfo(JSONObject json) {
        String str_json = json.toString();
        // 使用GSON，直接转成Bean对象
        Gson gson = new Gson();
        UserInfoResultDate result = gson.fromJson(str_json, new TypeToken<UserInfoResultDate>() {
        }.getType());

        return result.user_info;
    }
    /**
     * Wrapper matching the response shape, with the token beside the nested user_info object.
     */
    public class UserInfoResultDate{

        public String token;
        public UserInfo user_info;
    }
    /**
     * Uses User's role constants; the default role -1 and any unknown code give the unknown label.
     */
    public String getUserRole() {
        switch (this.role) {
            case User.ROLE_COM_CONSIGNOR:
                return "企业货主";
            case User.ROLE_COM_HOULIER:
                return "企业承运人";
            case User.ROLE_IDV_CONSIGNOR:
                return "个体货主";
            case User.ROLE_IDV_HOULIER:
                return "个体承运人";
            case User.ROLE_DRIVER:
                return "司机";
            default:
                return "未知";
        }
    }

    public String getIsDriver() {
        // Only the value 1 counts as yes; the same holds for certification_status below.
        if (this.is_driver == 1) {
            return "是";
        }

        return "否";
    }
    public String getIsCertification() {
        if (this.certification_status == 1) {
            return "是";
        }
        return "否";
    }
    // 获取银行卡尾号
    public String getLastBankAccountNumber() {
        String lastNumberStr = "";
        // An account of four characters or fewer gives an empty string; longer ones return their
        // last five characters. For example, "6222021234" has length 10, so substring(5) gives
        // "21234".
        if (this.bank_account_number.length() > 4) {
            lastNumberStr = this.bank_account_number.substring(this.bank_account_number.length()  - 5);

        }
        return lastNumberStr;
    }
}
