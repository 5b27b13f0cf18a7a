/*
 * Shows the account screen. On creation it requests the driver list, the vehicle list, the user
 * info and the app version. Each reply reaches updateUI through the shared handler, tagged with
 * one of the message codes, and there it toggles the pending-review markers. onResume sets the
 * login-dependent header and shows or hides menu entries according to loginUser.UserRole. The
 * @Event click handlers open the matching screens, most through loginUser.checkLogin, and
 * onGengXinClick reads the isGengXin flag set by checkForUpdate to choose between downloading the
 * APK and a toast.
 */
package com.fenvato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvato.utils.AppUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.DriverItem;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.User;
import com.fenvato.vo.UserInfo;
import com.fenvato.vo.VehicleItem;
import com.fenvato.vo.WaybillItem;
import com.king.app.updater.AppUpdater;
import com.wl.jhm.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_mine)
public class MineActivity extends BaseActivity {
    @ViewInject(R.id.car_shenhe)
    private TextView car_shenhe;
    @ViewInject(R.id.geren_shenhe)
    private TextView geren_shenhe;
    @ViewInject(R.id.driver_shenhe)
    private TextView driver_shenhe;
    @ViewInject(R.id.btn_mobile)
    TextView btn_mobile;
    @ViewInject(R.id.btn_tousu)
    private TextView btn_tousu;
    @ViewInject(R.id.btn_pingjia)
    private TextView btn_pingjia;
    @ViewInject(R.id.btn_cancellation_account)
    private TextView btn_cancellation_account;
    @ViewInject(R.id.ly_anquanjiashi)
    LinearLayout ly_anquanjiashi;
    @ViewInject(R.id.btn_guanfangrenzheng)
    private TextView btn_guanfangrenzheng;

    @ViewInject(R.id.ly_driver_vehicle_manager)
    LinearLayout ly_driver_vehicle_manager;
    @ViewInject(R.id.btn_zhanghuguanli)
    private TextView btn_zhanghuguanli;
    @ViewInject(R.id.btn_jiayoujilu)
    private TextView btn_jiayoujilu;
    @ViewInject(R.id.btn_jiayouguanli)
    private TextView btn_jiayouguanli;
    @ViewInject(R.id.btn_gengxin)
    private TextView btn_gengxin;
    @ViewInject(R.id.car_gengxin)
    private TextView car_gengxin;
    @ViewInject(R.id.btn_back)
    private TextView btn_back;
    @ViewInject(R.id.img_head)
    ImageView img_head;
    @ViewInject(R.id.btn_quit)
    private TextView btn_quit;
    private WaybillItem waybillItem;
    /**
     * These are the message codes passed to CommonStringCallback. updateUI switches on them, so
     * each must stay distinct within this activity.
     */
    private static final int DISPLAY_ON_SCREEN = 0;
    protected static final int MSG_DRIVER_LIST_REFRESH = 1;
    private static final int MSG_VEHICLE_LIST_REFRESH = 2;
    /**
     * This page size is sent with every list request. pageIndex stays 0 in this class, so only the
     * first page of drivers and vehicles is fetched.
     */
    protected static final int PAGE_SIZE = 10;
    //分页加载当前页
    private int pageIndex;
    /**
     * Holds the last parsed driver list and is rebuilt on each MSG_DRIVER_LIST_REFRESH reply.
     */
    private List<DriverItem> driverHttpList;
    private UserInfo userInfo;
    /**
     * Holds the last parsed vehicle list and is rebuilt on each MSG_VEHICLE_LIST_REFRESH reply.
     */
    private List<VehicleItem> carHttpList;
    private int MY_SCAN_REQUEST_CODE = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageIndex = 0;
        // Replies arrive asynchronously on the handler and are routed to updateUI by the code
        // given here. The code assumes no order between these requests.
        HttpUtils.getIntance().getFullDriverList(pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_DRIVER_LIST_REFRESH));
        pageIndex = 0;
        HttpUtils.getIntance().getFullVehicleList(pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_VEHICLE_LIST_REFRESH));
        HttpUtils.getIntance().getUserInfo(loginUser.Token, new CommonStringCallback(handler, DISPLAY_ON_SCREEN));
        // This vehicle-list request uses the same MSG_VEHICLE_LIST_REFRESH code, so updateUI runs
        // the vehicle branch once per reply and the last reply decides car_shenhe.
        HttpUtils.getIntance().getFullVehicleList(pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_VEHICLE_LIST_REFRESH));
        // The version check runs only here, on creation, and not on each resume.
        checkForUpdate();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The update marker is hidden on every resume, and only a checkForUpdate reply can show it
        // again. isGengXin keeps its earlier value, so the update button still downloads after the
        // marker is hidden.
        car_gengxin.setVisibility(View.GONE);
        if (loginUser.isLogin()) {
            btn_mobile.setText(loginUser.UserMobile);
            img_head.setVisibility(View.VISIBLE);
            btn_quit.setVisibility(View.VISIBLE);
        } else {
            btn_mobile.setText("登录");
            img_head.setVisibility(View.GONE);
            btn_quit.setVisibility(View.GONE);
        }
        // Hidden before the role switch so that only the two haulier roles turn it back on. Every
        // other role, including one that matches no case, leaves it hidden.
        btn_zhanghuguanli.setVisibility(View.GONE);
        loginUser.refreshInfo();

        // A role that matches no case keeps whatever visibility the other entries had from the
        // layout or an earlier resume.
        switch (loginUser.UserRole) {
            case User.ROLE_DRIVER:
            {
                btn_guanfangrenzheng.setVisibility(View.GONE);
                ly_anquanjiashi.setVisibility(View.VISIBLE);
                btn_cancellation_account.setVisibility(View.VISIBLE);
                ly_driver_vehicle_manager.setVisibility(View.GONE);
                btn_jiayoujilu.setVisibility(View.GONE);
                btn_jiayouguanli.setVisibility(View.GONE);
                btn_pingjia.setVisibility(View.VISIBLE);
                btn_tousu.setVisibility(View.VISIBLE);
            }
            break;
            case User.ROLE_COM_HOULIER:
            {
                btn_guanfangrenzheng.setVisibility(View.VISIBLE);
                ly_anquanjiashi.setVisibility(View.VISIBLE);
                btn_cancellation_account.setVisibility(View.VISIBLE);
                ly_driver_vehicle_manager.setVisibility(View.VISIBLE);
                btn_zhanghuguanli.setVisibility(View.VISIBLE);
                btn_jiayoujilu.setVisibility(View.GONE);
                btn_jiayouguanli.setVisibility(View.GONE);
                btn_pingjia.setVisibility(View.VISIBLE);
                btn_tousu.setVisibility(View.VISIBLE);
            }
            break;
            case User.ROLE_COM_CONSIGNOR: {
                btn_guanfangrenzheng.setVisibility(View.VISIBLE);
                ly_anquanjiashi.setVisibility(View.VISIBLE);
                btn_cancellation_account.setVisibility(View.VISIBLE);
                ly_driver_vehicle_manager.setVisibility(View.GONE);
                btn_jiayoujilu.setVisibility(View.GONE);
                btn_jiayouguanli.setVisibility(View.GONE);
                btn_pingjia.setVisibility(View.VISIBLE);
                btn_tousu.setVisibility(View.VISIBLE);
            }
            break;
            case User.ROLE_IDV_CONSIGNOR: {

                btn_guanfangrenzheng.setVisibility(View.VISIBLE);
                ly_anquanjiashi.setVisibility(View.VISIBLE);
                btn_cancellation_account.setVisibility(View.VISIBLE);
                ly_driver_vehicle_manager.setVisibility(View.GONE);
                btn_jiayoujilu.setVisibility(View.GONE);
                btn_jiayouguanli.setVisibility(View.GONE);
                btn_pingjia.setVisibility(View.VISIBLE);
                btn_tousu.setVisibility(View.VISIBLE);
            }
            break;
            case User.ROLE_IDV_HOULIER: {
                btn_guanfangrenzheng.setVisibility(View.VISIBLE);
                ly_anquanjiashi.setVisibility(View.VISIBLE);
                btn_cancellation_account.setVisibility(View.VISIBLE);
                ly_driver_vehicle_manager.setVisibility(View.VISIBLE);
                btn_zhanghuguanli.setVisibility(View.VISIBLE);
                btn_jiayoujilu.setVisibility(View.GONE);
                btn_jiayouguanli.setVisibility(View.GONE);
                btn_pingjia.setVisibility(View.VISIBLE);
                btn_tousu.setVisibility(View.VISIBLE);

            }
            break;


        }

    }

    /**
     * Set to true once a newer server version is seen and never reset to false in this class.
     */
    private boolean isGengXin = false;

    private void checkForUpdate() {
        HttpUtils.getIntance().getApkVersion(loginUser.Token,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // A null body is ignored. A missing ret_data key or malformed JSON throws
                        // JSONException, which is caught and only printed, so the marker stays
                        // hidden.
                        if (result == null)
                            return;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject retData = jsonObject.getJSONObject("ret_data");
                            if (retData.has("client_info")) {
                                JSONObject clientInfo = retData.getJSONObject("client_info");
                                // Versions are compared as integers after the dots are removed.
                                // For example, app 1.2.3 becomes 123 and server 1.3.0 becomes 130,
                                // and since 123 < 130 an update is flagged.
                                String serverVersionDigits = clientInfo.getString("version").replace(".", "");
                                int appVersion = Integer.parseInt(BaseActivity.getVersionName(MineActivity.this).replace(".", ""));
                                int serverVersion = Integer.parseInt(serverVersionDigits);
                                if (appVersion < serverVersion) {
                                    car_gengxin.setVisibility(View.VISIBLE);
                                    isGengXin = true;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Errors, cancellation and completion are ignored, so a failed check leaves
                    // isGengXin and the marker unchanged.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }


    @Event(R.id.btn_back)
    private void onBackClick(View view) {

        // When logged out, this opens the login screen without finishing, so this screen stays on
        // the back stack. When logged in, it only closes this screen.
        if (!loginUser.isLogin()){
            startActivity(new Intent(this, LoginActivity.class));
        }else {
            finish();
        }

    }

    @Event(R.id.btn_tousu)
    private void onToSuClick(View view) {
        startActivity(new Intent(this, TouSuManagerActivity.class));
    }

    @Event(R.id.btn_mobile)
    private void onLoginClick(View view) {
        // Tapping the mobile field does nothing once logged in and leads to login only when logged
        // out.
        if (!loginUser.isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Event(R.id.btn_guanfangrenzheng)
    private void onGuanFangRenZhengClick(View view) {
        // A consent notice is shown first. Only the positive button goes on to the authentication
        // screen, and that step still passes through checkLogin.
        new AlertDialog.Builder(this).setTitle("温馨提示")
                .setIcon(R.mipmap.ic_launcher)
                .setMessage("根据国家规定对金融支付的要求,验证您的身份证信息、面部识别等个人敏感信息,未经您同意,我们不会将上述信息共享给第三方或用于其他用途!")
                .setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        loginUser.checkLogin(MineActivity.this, new Intent(MineActivity.this, AuthenticationActivity.class));
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();


    }

    @Event(R.id.geren_xinxi)
    private void onGeRenXinXiClick(View view) {
        loginUser.checkLogin(this, new Intent(this, GeRenXinXiActivity.class));
    }

    @Event(R.id.driver_manager)
    private void onDriverManagerClick(View view) {
        loginUser.checkLogin(this, new Intent(this, DriverManagerActivity.class));
    }

    @Event(R.id.vehicle_manager)
    private void onVehicleManagerClick(View view) {
        loginUser.checkLogin(this, new Intent(this, VehicleManagerActivity.class));
    }

    @Event(R.id.zhanghu_guanli)
    private void onZhangHuGuanLiClick(View view) {
        loginUser.checkLogin(this, new Intent(this, ZhangHuGuanLiActivity.class));
    }

    @Event(R.id.btn_pingjia)
    private void onYunDanPingJiaClick(View view) {
        // The rating screen receives a newly built, empty WaybillItem under the waybill key rather
        // than a chosen waybill.
        Intent intent = new Intent(this, PingJiaShowActivity.class);
        WaybillItem item = new WaybillItem();
        intent.putExtra("waybill", item);
        startActivity(intent);
    }

    @Event(R.id.jiayouguanli)
    private void onJiaYouGuanLiClick(View view) {
        // This entry only shows a coming-soon toast and opens no screen.
        Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
    }

    @Event(R.id.jiayouji_lu)
    private void onJiaYouJiLuClick(View view) {
        // Like the fuel-management entry, this only shows a coming-soon toast.
        Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
    }

    @Event(R.id.anquan_jiashi)
    private void onAnQuanJiaShiClick(View view) {
        loginUser.checkLogin(this, new Intent(this, AnQuanJiaShiActivity.class));
    }

    @Event(R.id.cancellation_account)
    private void onCancellationAccountClick(View view) {
        loginUser.checkLogin(this, new Intent(this, CancellationAccountActivity.class));
    }

    @Event(R.id.btn_quit)
    private void onQuitClick(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出当前账号");
        builder.setMessage("您确定要退出当前账号吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The user is logged out before the login screen opens, and finish removes this
                // screen, so leaving login does not return to the old account view.
                loginUser.logout();
                Toast.makeText(MineActivity.this, "退出成功！", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(MineActivity.this, LoginActivity.class));
                finish();
            }
        });
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }

    @Event(R.id.btn_gengxin)
    private void onGengXinClick(View view) {
        // isGengXin is true only after checkForUpdate saw a server version higher than the
        // installed one.
        if(isGengXin) {
            // The APK is fetched from a fixed path under HttpUtils.SERVERURL, not from a URL in
            // the version reply.
            String apkUrl = HttpUtils.SERVERURL + "/apk/jhm.apk";
            AppUpdater mAppUpdater = new AppUpdater(AppUtils.getContext(), apkUrl);
            mAppUpdater.start();
            // The dialog has no buttons and cannot be cancelled, so it stays on screen while
            // AppUpdater runs.
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(R.string.title_dialog)
                    .setMessage("正在更新请勿操作和切换后台")
                    .show();
        }else{
            Toast.makeText(this, "暂无新版本", Toast.LENGTH_SHORT).show();

        }
    }


    @Event(R.id.shezhi)
    private void onSheZhiClick(View view) {
        loginUser.checkLogin(this, new Intent(this, SettingActivity.class));
    }

    @Event(R.id.test_erweima)
    private void onTest(View view) {
        // Opens the e-sign verification screen with fixed username and cardnumber extras instead
        // of the logged-in user's data.
        Intent intent = new Intent(this, ESignShiMingRenZhengActivity.class);
        intent.putExtra("username", "张三");
        intent.putExtra("cardnumber", "110101199001011234");
        startActivity(intent);
    }

    @Override
    protected void updateUI( JsonMsg jmsg) {
        super.updateUI(jmsg);
        // Each case handles the reply to the request that onCreate tagged with that code.
        switch (jmsg.what){
            case DISPLAY_ON_SCREEN:
                userInfo = UserInfo.parseUserInfo(jmsg.jsonData);
                Log.e("userInfo     ", userInfo.getIsCertification());
                Log.e("userInfo     ", jmsg.jsonData.toString());
                String typeName = userInfo.getIsCertification();
                // A null certification value is treated the same as 否 and shows the personal
                // pending-review marker.
                if ("否".equals(typeName)||typeName==null) {
                    geren_shenhe.setVisibility(View.VISIBLE);
                } else {
                    geren_shenhe.setVisibility(View.GONE);
                }
                break;
            case MSG_DRIVER_LIST_REFRESH:
                driverHttpList = DriverItem.parseList(jmsg.jsonData);
                Log.e("driverHttpList  ", jmsg.jsonData.toString());
                // An empty driver list hides the driver marker.
                if (driverHttpList.size() == 0) {
                    driver_shenhe.setVisibility(View.GONE);
                } else {
                    // The marker shows as soon as a driver has a CertificationStatus other than 1,
                    // and the loop stops there. For example, statuses 1, 0, 1 give GONE at i=0,
                    // then VISIBLE at i=1 and stop, while statuses 1, 1 end GONE.
                    for (int i = 0; i < driverHttpList.size(); i++) {
                        if (driverHttpList.get(i).CertificationStatus!= 1) {
                            driver_shenhe.setVisibility(View.VISIBLE);
                            Log.e("no", "");
                            break;
                        } else {
                            driver_shenhe.setVisibility(View.GONE);
                            Log.e("ok", "");
                        }
                    }
                }
                break;
            case MSG_VEHICLE_LIST_REFRESH:
                carHttpList = VehicleItem.parseList(jmsg.jsonData);
                if (carHttpList.size() == 0) {
                    car_shenhe.setVisibility(View.GONE);
                } else {
                    // The marker shows at the first vehicle whose Warningcontent is exactly the
                    // empty string. A null Warningcontent counts as non-empty, so contents "x", ""
                    // end VISIBLE and "x", null end GONE.
                    for (int i = 0; i < carHttpList.size(); i++) {
                        if ("".equals(carHttpList.get(i).Warningcontent)) {
                            car_shenhe.setVisibility(View.VISIBLE);
                            break;
                        } else {
                            car_shenhe.setVisibility(View.GONE);
                        }
                    }
                }

                break;

        }
    }
}
