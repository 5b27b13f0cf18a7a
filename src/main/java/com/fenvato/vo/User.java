/*
 * Holds the signed-in user's account fields, role rules and last known location, and keeps the
 * session across launches. Server JSON fills the fields through parseUser or parseUserInfo.
 * keepLogin writes token, mobile, role, driver flag and certification status to preferences, and
 * getKeepLogin reads them back. refreshInfo then re-fetches the profile and either saves it again
 * or calls logout. Role constants drive the display and permission switches, checkLogin and
 * interceptor share InterContext and InterIntent to hold one pending navigation, and startLocation
 * fills the address fields later from a one-shot location fix.
 */
package com.fenvato.vo;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.fenvato.activity.LoginActivity;
import com.fenvato.utils.AppUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.SPUtils;
import com.fenvato.utils.SharedPreferencesHelper;
import com.fenvato.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * 用户
 */
public class User {

    public int ID = 0;
    public String UserName = "";
    public String UserMobile = "";
    public String CreateTime = "1970-01-01";
    public int UserRole = 0;

    public int is_driver = 0;

    public int CertificationStatus = 0;

    public String Token = "";
    public String IdcardNumber = "";

    public String esignAccountId = "";

    public boolean InitCDP = false;
    /**
     * Reads an optional token and the required user_info object. A missing or mistyped required
     * key throws, so fields assigned before the failure keep their new values while the Result
     * reports false with the exception message. idcard_number uses optString and becomes an empty
     * string when absent.
     */
    public Result parseUser(JSONObject json) {
        Result res = new Result();
        try {
            if(json.has("token")){
                Token = json.getString("token");
            }

            JSONObject user_info=json.getJSONObject("user_info");

            ID = user_info.getInt("id");
            UserName = user_info.getString("username");
            UserMobile = user_info.getString("mobile");

            CreateTime = user_info.getString("create_time");
            UserRole = user_info.getInt("role");
            is_driver = user_info.getInt("is_driver");
            CertificationStatus = user_info.getInt("certification_status");
            IdcardNumber = user_info.optString("idcard_number");

            res.IsSuccess = true;
            return res;

        } catch (JSONException e) {

            e.printStackTrace();
            res.IsSuccess = false;
            res.Description = e.getMessage();
            return res;
        }
    }
    /**
     * Maps the same fields as parseUser, but from the bare user_info object and without touching
     * Token. A null argument returns a fresh Result and leaves every field unchanged.
     */
    public Result parseUserInfo(JSONObject json) {
        Result res = new Result();
        if(json==null) return res;
        try {
            ID = json.getInt("id");
            UserName = json.getString("username");
            UserMobile = json.getString("mobile");
            CreateTime = json.getString("create_time");
            UserRole = json.getInt("role");
            is_driver = json.getInt("is_driver");
            CertificationStatus = json.getInt("certification_status");
            IdcardNumber = json.optString("idcard_number");

            res.IsSuccess = true;
            return res;

        } catch (JSONException e) {

            e.printStackTrace();
            res.IsSuccess = false;
            res.Description = e.getMessage();
            return res;
        }
    }
    /**
     * Both the token and the mobile must be non-blank; logout blanks both.
     */
    public boolean isLogin() {
        return !(StringUtils.isBlank(this.Token) || StringUtils.isBlank(this.UserMobile));
    }

    /**
     * Restores only the five persisted values, so ID and UserName keep their current values until
     * refreshInfo's reply arrives. The network call is skipped when the restored values do not
     * count as logged in.
     */
    public void getKeepLogin(Context context) {

        this.Token = (String) SPUtils.get(context, "user_token", "");
        this.UserMobile = (String) SPUtils.get(context, "user_mobile", "");
        this.UserRole = (int) SPUtils.get(context, "user_role", 0);
        this.is_driver = (int) SPUtils.get(context, "is_driver", 0);
        this.CertificationStatus = (int) SPUtils.get(context, "certification_status", 0);
        if (this.isLogin() == false) {
            return;
        }

        refreshInfo();
    }
    /**
     * Only ret_status 1 re-parses user_info from ret_data and persists it. 901 ends the session
     * through logout, and any other status or parse error leaves state unchanged. Changes land on
     * this object whenever the reply arrives, not before this method returns.
     */
    public void refreshInfo(){
        HttpUtils.getIntance().getUserInfo(Token, new CommonStringCallback(null, 0) {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.d("=="+"user info"+"====="+result);
                    JSONObject jsonObject = new JSONObject(result);
                    int intStatus=jsonObject.getInt("ret_status");
                    if (intStatus==1){
                        JSONObject ret_data=jsonObject.getJSONObject("ret_data");
                        JSONObject user_info=ret_data.getJSONObject("user_info");
                        User.this.parseUserInfo(user_info);
                        User.this.keepLogin();
                    }else if(intStatus == 901){
                        User.this.logout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Writes through the application context, so no caller context is needed. The keys must stay
     * identical to the ones getKeepLogin reads.
     */
    public void keepLogin() {

        SPUtils.put(AppUtils.getContext(), "user_token", this.Token);
        SPUtils.put(AppUtils.getContext(), "user_mobile", this.UserMobile);
        SPUtils.put(AppUtils.getContext(), "user_role", this.UserRole);
        SPUtils.put(AppUtils.getContext(), "is_driver", this.is_driver);
        SPUtils.put(AppUtils.getContext(), "certification_status", this.CertificationStatus);
    }

    /**
     * Resets the fields and then persists them, so the blank token and mobile replace the stored
     * session values.
     */
    public void logout() {

        this.ID = -1;
        this.Token = "";
        this.UserName = "";
        this.UserMobile = "";

        this.esignAccountId = "";
        this.UserRole = 0;
        this.is_driver = 0;
        this.CertificationStatus = 0;

        //将长期保持的登录状态清空
        this.keepLogin();
    }
    /**
     * The five role codes, labelled by UserInfo.getUserRole as company consignor, company carrier,
     * individual consignor, individual carrier and driver; the logged-out value 0 matches none of
     * them.
     */
    public static final int ROLE_COM_CONSIGNOR = 1;
    public static final int ROLE_COM_HOULIER = 2;
    public static final int ROLE_IDV_CONSIGNOR = 3;
    public static final int ROLE_IDV_HOULIER = 4;
    public static final int ROLE_DRIVER = 5;
    public String getUserRoleString(){

        // Company and individual variants share one label, so roles 1 and 3 give the same text.
        // Any unlisted role, including 0, yields an empty string.
        switch (UserRole) {
            case ROLE_COM_CONSIGNOR:
                return "货主端";
            case ROLE_COM_HOULIER:
                return "承运人端";
            case ROLE_IDV_CONSIGNOR:
                return "货主端";
            case ROLE_IDV_HOULIER:
                return "承运人端";
            case ROLE_DRIVER:
                return "司机端";
            default:
                return "";
        }

    }

    // 货源信息显示 与 发货地的显示
    public int getGoodsVisibility() {

        // Every known role except the driver gets View.VISIBLE; role 5 and unknown values such as
        // 0 hide the views.
        switch (UserRole) {
            case ROLE_COM_HOULIER:
            case ROLE_COM_CONSIGNOR:
            case ROLE_IDV_CONSIGNOR:
            case ROLE_IDV_HOULIER:
                return View.VISIBLE;
            default:
                return View.GONE;
        }

    }

    // 是否需要定位
    public boolean needLocation() {
        // An uncertified user needs no location, whatever the role.
        if(this.CertificationStatus != 1) return false;

        // For certified users, carriers need it only when is_driver is 1, consignors never, and
        // drivers and any unlisted role do. For example, role 2 with is_driver 0 returns false.
        switch (UserRole) {
            case ROLE_COM_HOULIER:
                //企业承运人（如果司机通过安全员身份或自己司机身份，是的）
                return this.is_driver == 1;
            case ROLE_COM_CONSIGNOR:
                //企业货主
                return false;
            case ROLE_IDV_HOULIER:
                //个体承运人（如果司机通过安全员身份或自己司机身份，是的）
                return this.is_driver == 1;
            case ROLE_IDV_CONSIGNOR:
                //个体货主
                return false;
            case ROLE_DRIVER:
                //司机
                return true;
            default:
                return true;
        }

    }
    // 是否能取消运单
    public boolean canCancelWaybill() {

        // Roles 1 to 4 may cancel; role 5 and any unknown value, such as 0 after logout, may not.
        switch (UserRole) {
            case ROLE_COM_CONSIGNOR:
                return true;
            case ROLE_COM_HOULIER:
            case ROLE_IDV_CONSIGNOR:
            case ROLE_IDV_HOULIER:
                return true;
            case ROLE_DRIVER:
            default:
                return false;
        }

    }
    public double CouponAmount;//余额
    public String MinfeeFirst;//可用油资：
    public double Points;//积分
    public double LoanAmount;//贷款额度
    public String RewardReg;//注册有奖
    public String RewardPayonline;//在线支付有奖
    public String LimitReward;//极限有奖

    /**
     * Captured once when the object is created and not refreshed by this class.
     */
    public long TimeStamp = System.currentTimeMillis();

    /**
     * Filled by the default startLocation listener; these stay null until a successful fix
     * arrives.
     */
    public String UserProvince;
    public String UserCity;
    public String UserArea;
    public String UserAddress;
    public double UserLongitude = 0;
    public double UserLatitude = 0;

    public String ZhiFuMiMa = "000000";//支付密码

    /**
     * Installs a listener that ignores a null location or any non-success error code, so earlier
     * coordinates and address survive a failed fix.
     */
    public void startLocation(final Context context) throws Exception {
        startLocation(context, new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation loc) {

                if (null == loc) {

                    LogUtil.d("amapLocation is null!");
                    return;
                }
                if (loc.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {

                    LogUtil.d("amapLocation has exception errorCode:" + loc.getErrorCode());

                    return;
                }
                User.this.UserLongitude = loc.getLongitude();
                User.this.UserLatitude = loc.getLatitude();

                User.this.UserProvince = loc.getProvince();
                User.this.UserCity = loc.getCity();
                User.this.UserArea = loc.getDistrict();
                User.this.UserAddress = loc.getAddress();
                LogUtil.e("===========onLocationChanged===========" + User.this.UserProvince + ","
                        + User.this.UserCity + "," + User.this.UserArea);
            }

        });
    }

    /**
     * Builds a client for a single high-accuracy fix with a 20-second HTTP timeout (20 * 1000 ms).
     * The result arrives later on the listener, so callers cannot read it right after this
     * returns.
     */
    public void startLocation(Context context, AMapLocationListener listener) throws Exception {

        @SuppressWarnings("resource")
        AMapLocationClient amapLocationClient = new AMapLocationClient(context);

        AMapLocationClientOption option = new AMapLocationClientOption();

        option.setOnceLocation(true);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setHttpTimeOut(20 *1000);

        amapLocationClient.setLocationOption(option);
        //设置定位监听

        amapLocationClient.setLocationListener(listener);

        amapLocationClient.startLocation();
    }
    /**
     * The default true means a fresh install counts as a first entry until saveFirstEnterApp
     * commits false.
     */
    private static final String SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP";

    public static boolean isFirstEnterApp() {
        return SharedPreferencesHelper.getBoolean(SP_IS_FIRST_ENTER_APP, true);
    }

    public static void saveFirstEnterApp() {
        SharedPreferencesHelper.commitBoolean(SP_IS_FIRST_ENTER_APP, false);
    }

    public Context InterContext;
    public Intent InterIntent;
    /**
     * Stores the target intent and context in either case. When logged in it launches at once via
     * interceptor; otherwise it opens LoginActivity and the intent stays pending for a later
     * interceptor call.
     */
    public void checkLogin(Context context, Intent intent) {
        this.InterIntent = intent;
        this.InterContext = context;
        if(this.isLogin() == true)
            interceptor();
        else {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    public void interceptor() {

        // Launches the pending intent once and clears both fields, so a second call does nothing
        // until checkLogin stores a new pair.
        if (InterContext != null && InterIntent != null) {
            InterContext.startActivity(InterIntent);
            InterContext = null;
            InterIntent = null;
        }
    }
    private boolean showDialog = true;

}
