/*
 * Shows one waybill's details and drives its next step, which depends on the logged-in user's role
 * and the waybill's Status. onCreate binds the waybill from the intent and fills the views through
 * updateWaybill. Depending on role and status, it also starts contract generation or a location
 * fix. onResume asks for the driver's position, whose reply reaches updateUI and then reverse
 * geocoding in onRegeocodeSearched. Two inner callback classes each keep a dealNo string that
 * names the step the next server reply belongs to, and each successful step sets dealNo and fires
 * the next request. The commit button reads state these flows fill in: waybillAddress for Status 0
 * and 1, and the contract docId for Status -1.
 */
package com.fenvato.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.obvato.alertview.AlertView;
import com.obvato.alertview.OnItemClickListener;
import com.fenvato.utils.AndPermissionUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.L;
import com.fenvato.utils.SPUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.WaybillItem;
import com.wl.jhm.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_yun_dan_xiang_qing)
public class YunDanXiangQingActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Set only from the "waybill" intent extra, and dereferenced by nearly every method without a
     * null check, so the activity must be started with that extra.
     */
    private WaybillItem waybillItem;

    @ViewInject(R.id.btn_commit)
    private TextView btn_commit;

    /**
     * These codes tag responses that CommonStringCallback hands to the shared handler; updateUI
     * switches on them as msg.what. MSG_CONFIRM_WAYBILL is also used as the loading dialog's tag.
     */
    protected static final int MSG_WAYBILL_INFO = 0;
    protected static final int MSG_CONFIRM_WAYBILL = 1;
    protected static final int MSG_GET_SIJI_POS = 2;
    protected static final int MSG_SEND_SIGNCODE = 3;
    public static final int MSG_CONFIRM_GOODS = 4;

    @ViewInject(R.id.tv_from_city)
    private TextView tv_from_city;
    @ViewInject(R.id.tv_to_city)
    private TextView tv_to_city;
    @ViewInject(R.id.tv_from)
    private TextView tv_from;
    @ViewInject(R.id.tv_to)
    private TextView tv_to;

    @ViewInject(R.id.tv_quote_price)
    private TextView tv_quote_price;
    @ViewInject(R.id.tv_goods_name)
    private TextView tv_goods_name;
    @ViewInject(R.id.tv_goods_weight)
    private TextView tv_goods_weight;
    @ViewInject(R.id.tv_goods_volume)
    private TextView tv_goods_volume;

    @ViewInject(R.id.tv_gload_time)
    private TextView tv_gload_time;
    @ViewInject(R.id.tv_load_time)
    private TextView tv_load_time;
    @ViewInject(R.id.tv_unload_time)
    private TextView tv_unload_time;

    @ViewInject(R.id.tv_loader_info)
    private TextView tv_loader_info;
    @ViewInject(R.id.tv_consignee_info)
    private TextView tv_consignee_info;
    @ViewInject(R.id.tv_driver_info)
    private TextView tv_driver_info;
    @ViewInject(R.id.tv_vehicle_info)
    private TextView tv_vehicle_info;
    @ViewInject(R.id.tv_total_price)
    private TextView tv_total_price;
    @ViewInject(R.id.tv_real_price)
    private TextView tv_real_price;
    @ViewInject(R.id.tv_cur_pos)
    private TextView tv_cur_pos;
    @ViewInject(R.id.map_view)
    private MapView map_view;

    @ViewInject(R.id.ll_huowuyunshuhetong)
    private LinearLayout ll_huowuyunshuhetong;
    @ViewInject(R.id.ll_agree)
    private LinearLayout ll_agreee;
    @ViewInject(R.id.ll_commit)
    private LinearLayout ll_commit;
    @ViewInject(R.id.ll_real_price)
    private LinearLayout ll_real_price;
    @ViewInject(R.id.ll_evaluate)
    private LinearLayout ll_evaluate;

    @ViewInject(R.id.waybill_agree)
    private CheckBox waybill_agree;

    private AMap aMap;
    /**
     * Written before driverLocationQuery is sent, so onRegeocodeSearched can place the marker at
     * this point when that query's result arrives.
     */
    private LatLng driverLocation;
    private GeocodeSearch geocodeSearch;
    /**
     * Both queries share one GeocodeSearch listener; onRegeocodeSearched tells their results apart
     * by comparing against these two fields.
     */
    private RegeocodeQuery driverLocationQuery;
    /**
     * Holds the user's current address. Status 0 and 1 commits return early while it is blank, so
     * loading and unloading stay blocked until a location fix or reverse geocode fills it.
     */
    private String waybillAddress;
    private RegeocodeQuery currLocationQuery;

    /**
     * There is one instance of each callback and it is reused for every request in its chain, so
     * each reply is read under whatever dealNo holds when the reply arrives.
     */
    private ESignCallbackDeal eSignCallbackDeal = new ESignCallbackDeal();
    private ESignDocCallbackDeal eSignDocCallbackDeal = new ESignDocCallbackDeal();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The date three years ahead only goes to the log; nothing else reads it.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 3);
        String dateInThreeYears = " " + calendar.get(Calendar.YEAR) + "   " + calendar.get(Calendar.MONTH) + "   " + calendar.get(Calendar.DAY_OF_MONTH);
        Log.e("aaaAAA", String.valueOf(calendar));
        Log.e("aaaAAA", dateInThreeYears);
        // The position text and the map start hidden; the driver-position reply or the location
        // callback makes the text visible.
        tv_cur_pos.setVisibility(View.GONE);
        map_view.setVisibility(View.GONE);
        // The MapView has to receive onCreate with the saved state before getMap hands back a
        // usable AMap.
        map_view.onCreate(savedInstanceState);
        aMap = map_view.getMap();
        try {
            // The constructor declares AMapException. The activity registers itself as the
            // listener for both reverse-geocode queries.
            geocodeSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        geocodeSearch.setOnGeocodeSearchListener(this);
        if (getIntent().hasExtra("waybill")) {
            waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybill");
        }
        // Runs before the branches below, so it sets the default button text and row visibility,
        // which those branches may then overwrite with progress text.
        updateWaybill();
        // At Status -1 for roles 2 and 4, the contract is generated at once, so docId may already
        // be set when the user presses commit. The button keeps the in-progress text until the
        // esignCreateDoc reply restores it.
        if (waybillItem.Status == -1 && (loginUser.UserRole == 2 || loginUser.UserRole == 4)) { // 同意前生成合同
            eSignDocCallbackDeal.dealNo = "esignCreateDoc";
            btn_commit.setText("合同生成中...");
            // Log only; it mirrors the arguments of the request below.
            Log.e("=====esignCreateDoc====", waybillItem.MaxCapacity + "*-*" + waybillItem.ID + "--" + TimeUtils.getCurrentTimeInString() + "--货到付款--" + waybillItem.GoodsID + "--" + waybillItem.FromProvince + waybillItem.FromCity + waybillItem.FromWhere + "--" + waybillItem.ToProvince + waybillItem.ToCity + waybillItem.ToWhere + "--" + StringUtils.formatMoney(waybillItem.QuotePrice) + "--" + waybillItem.GoodsName + "--" + waybillItem.GoodsWeight + "千克 / " + waybillItem.GoodsVolume + "方--" + waybillItem.GoodsDesc + "--" + waybillItem.CarrierName + "--" + waybillItem.CarrierMobile + "--" + waybillItem.PlateNumber + "--" + waybillItem.carrier_idcard_number + "--" + waybillItem.CarrierName + "--" + waybillItem.carrier_idcard_number + "--" + waybillItem.carrier_user_address + "--" + waybillItem.CarrierName + "--" + waybillItem.carrier_idcard_number + "--" + waybillItem.CarrierName + "--" + waybillItem.carrier_idcard_number + "--");
            // Each address is province, city and street joined with no separator. Weight and
            // volume are merged into one string with unit suffixes, and the payment term is a
            // fixed string.
            HttpUtils.getIntance().esignCreateDoc(loginUser.Token, String.valueOf(waybillItem.ID), TimeUtils.getCurrentTimeInString(), "货到付款", String.valueOf(waybillItem.GoodsID),
                    waybillItem.FromProvince + waybillItem.FromCity + waybillItem.FromWhere, waybillItem.ToProvince + waybillItem.ToCity + waybillItem.ToWhere,
                    StringUtils.formatMoney(waybillItem.QuotePrice), waybillItem.GoodsName, waybillItem.GoodsWeight + "千克 / " + waybillItem.GoodsVolume + "方",
                    waybillItem.GoodsDesc, waybillItem.CarrierName, waybillItem.CarrierMobile, waybillItem.PlateNumber, waybillItem.carrier_idcard_number,
                    waybillItem.CarrierName, waybillItem.carrier_idcard_number, waybillItem.carrier_user_address, waybillItem.CarrierName, waybillItem.carrier_idcard_number,
                    waybillItem.CarrierName, waybillItem.carrier_idcard_number, waybillItem.CarrierName, waybillItem.CarrierMobile, eSignDocCallbackDeal);
        }
        // Cleared so that a commit cannot go ahead until the location callback below supplies an
        // address.
        waybillAddress = "";
        // Loading (0) and unloading (1) for roles 2, 4 and 5 need the current address, so a
        // location fix is started and the button shows progress text meanwhile.
        if ((waybillItem.Status == 0 || waybillItem.Status == 1) && (loginUser.UserRole == 2 || loginUser.UserRole == 4 || loginUser.UserRole == 5)) {
            btn_commit.setText("定位获取中...");
            AndPermissionUtils.requestAndPermissions(this, this, 0, 8);
            Toast.makeText(this, "定位获取中...", Toast.LENGTH_SHORT).show();
            try {
                loginUser.startLocation(this, new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation amapLocation) {
                        // On a null result or a non-zero error code the method returns early,
                        // leaving waybillAddress empty and the button on its progress text, so
                        // commit stays blocked.
                        if (amapLocation == null) {
                            Toast.makeText(YunDanXiangQingActivity.this, "获取定位没有返回结果", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            if (amapLocation.getErrorCode() != 0) {
                                Log.e("amapLocation", amapLocation.getErrorCode() + "***   " + amapLocation.getErrorInfo());
                                Toast.makeText(YunDanXiangQingActivity.this, "请前往设置中打开位置权限", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        waybillAddress = amapLocation.getAddress();
                        // When the fix has no address text, its coordinates are reverse geocoded
                        // within a 1000 m radius. onRegeocodeSearched matches the reply to
                        // currLocationQuery and then fills waybillAddress.
                        if (StringUtils.isBlank(waybillAddress)) {
                            // 定位结果没有地址时，用经纬度逆地理编码
                            LatLonPoint latLonPoint = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                            currLocationQuery = new RegeocodeQuery(latLonPoint, 1000, GeocodeSearch.AMAP);
                            geocodeSearch.getFromLocationAsyn(currLocationQuery);
                        } else {
                            // The fix already carries an address, so the address is shown directly
                            // and the button gets its normal status text back.
                            tv_cur_pos.setVisibility(View.VISIBLE);
                            tv_cur_pos.setText(waybillAddress);
                            btn_commit.setText(waybillItem.getStatusConfirm());
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The role picks both the price source and the row visibility. For example, roles 1 and 3 show
     * ExpectedFreight, while roles 2, 4, 5 and unknown roles show SimFreight. Both contract rows
     * are hidden first, so at most the one that initChengYunRen re-enables becomes visible.
     */
    private void updateWaybill() {
        String totalPrice = "";
        btn_commit.setText(waybillItem.getStatusConfirm());
        ll_agreee.setVisibility(View.GONE);
        ll_huowuyunshuhetong.setVisibility(View.GONE);
        switch (loginUser.UserRole) {
            case 1:
                totalPrice = StringUtils.formatMoney(waybillItem.ExpectedFreight);
                initHuoZhu(1);
                break;
            case 2:
                totalPrice = StringUtils.formatMoney(waybillItem.SimFreight);
                initChengYunRen(2);
                break;
            case 3:
                totalPrice = StringUtils.formatMoney(waybillItem.ExpectedFreight);
                initHuoZhu(3);
                break;
            case 4:
                totalPrice = StringUtils.formatMoney(waybillItem.SimFreight);
                initChengYunRen(4);
                break;
            case 5:
                // For role 5, Status 0 to 2 keeps the commit row and hides the real-price row. Any
                // other status, such as -1 or 3, hides the commit row instead.
                if (waybillItem.Status <= 2 && waybillItem.Status > -1) {
                    ll_real_price.setVisibility(View.GONE);
                } else {
                    ll_commit.setVisibility(View.GONE);
                }
                ll_evaluate.setVisibility(View.GONE);
                totalPrice = StringUtils.formatMoney(waybillItem.SimFreight);
                break;
            // Any role outside 1 to 5 gets a read-only view, with commit, real price and
            // evaluation all hidden.
            default:
                ll_real_price.setVisibility(View.GONE);
                ll_commit.setVisibility(View.GONE);
                ll_evaluate.setVisibility(View.GONE);
                totalPrice = StringUtils.formatMoney(waybillItem.SimFreight);
                break;
        }
        // QuoteWay 1 appends a per-vehicle unit suffix; any other value shows the bare quantity.
        if (waybillItem.QuoteWay == 1) {
            tv_quote_price.setText(StringUtils.formatQuantity(waybillItem.QuotePrice) + "（元/车）");
        } else {
            tv_quote_price.setText(StringUtils.formatQuantity(waybillItem.QuotePrice));
        }
        tv_from_city.setText(StringUtils.getCity(waybillItem.FromProvince, waybillItem.FromCity));
        tv_to_city.setText(StringUtils.getCity(waybillItem.ToProvince, waybillItem.ToCity));
        tv_from.setText(waybillItem.FromWhere);
        tv_to.setText(waybillItem.ToWhere);
        tv_goods_name.setText(waybillItem.GoodsName);
        tv_goods_weight.setText(StringUtils.formatQuantity(waybillItem.GoodsWeight));
        tv_goods_volume.setText(StringUtils.formatQuantity(waybillItem.GoodsVolume));
        tv_loader_info.setText(waybillItem.LoaderName + "/" + waybillItem.LoaderMobile);
        tv_consignee_info.setText(waybillItem.ConsigneeName + "/" + waybillItem.ConsigneeMobile);
        tv_driver_info.setText(waybillItem.DriverName + "/" + waybillItem.DriverMobile);
        tv_vehicle_info.setText(waybillItem.PlateNumber);
        tv_total_price.setText(totalPrice);
        // A zero timestamp means the step hasn't happened and shows dashes. Otherwise the value is
        // scaled by 1000 before TimeUtils formats it.
        if (waybillItem.GLoadTime == 0) {
            tv_gload_time.setText("----");
        } else {
            tv_gload_time.setText(TimeUtils.getTime(waybillItem.GLoadTime * 1000));
        }
        if (waybillItem.LoadTime == 0) {
            tv_load_time.setText("----");
        } else {
            tv_load_time.setText(TimeUtils.getTime(waybillItem.LoadTime * 1000));
        }
        if (waybillItem.UnloadTime == 0) {
            tv_unload_time.setText("----");
        } else {
            tv_unload_time.setText(TimeUtils.getTime(waybillItem.UnloadTime * 1000));
        }
        // A zero RealPrice shows dashes rather than a formatted zero amount.
        if (waybillItem.RealPrice == 0) {
            tv_real_price.setText("----");
        } else {
            tv_real_price.setText(StringUtils.formatMoney(waybillItem.RealPrice));
        }
    }

    /**
     * For roles 1 and 3 the commit and real-price rows are always hidden. The evaluation row is
     * shown only when Status is exactly 4.
     */
    private void initHuoZhu(int role) {
        ll_real_price.setVisibility(View.GONE);
        ll_commit.setVisibility(View.GONE);
        if (waybillItem.Status == 4) {
            ll_evaluate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Commit stays visible up to Status 2. Status -1 or below shows the agreement checkbox row,
     * and anything higher shows the contract row. For example, Status -1 gives the agreement row
     * with commit, while Status 3 gives the contract row without commit.
     */
    private void initChengYunRen(int role) {
        ll_real_price.setVisibility(View.GONE);
        if (waybillItem.Status > 2) {
            ll_commit.setVisibility(View.GONE);
        }
        if (waybillItem.Status <= -1) {
            ll_agreee.setVisibility(View.VISIBLE);
        } else {
            ll_huowuyunshuhetong.setVisibility(View.VISIBLE);
        }
        if (waybillItem.Status == 4) {
            ll_evaluate.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the driver position and waybill info are
        // requested again each time.
        super.onResume();
        getPermissions();
        // toDingWei stores true under "isDingWei" before showing its dialog, so the settings
        // prompt appears at most once per install, however it is dismissed.
        if(!(boolean) SPUtils.get(this,"isDingWei",false)) {
            toDingWei();
        }
        // The driver position reply comes back as MSG_GET_SIJI_POS and is handled in updateUI.
        HttpUtils.getIntance().getSiJiLoc(waybillItem.DriverID, loginUser.Token, new CommonStringCallback(handler, MSG_GET_SIJI_POS));
        HttpUtils.getIntance().getWaybillInfo(waybillItem.ID, loginUser.Token, new CommonStringCallback(handler, MSG_WAYBILL_INFO));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view together with the activity.
        map_view.onDestroy();
    }

    private void getPermissions() {
        AndPermissionUtils.requestAndPermissions(this, this, 1, new int[]{8});
    }

    private void toDingWei() {
        // The flag is written before the dialog is built, so going to settings, cancelling or
        // leaving the app all count as having shown it.
        SPUtils.put(this,"isDingWei",true);
        new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.title_dialog).setMessage("为了您正常使用前往应用信息管理-点击权限-选择定位或者位置信息-选择始终允许后返回")
                .setPositiveButton(R.string.resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Opens the system app-details settings page for this package, where the
                        // user can change its permissions.
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                        dialog.dismiss();
                    }

                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Event(R.id.iv_back)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.tv_kefu)
    private void onKeFuClick(View v) {
        // The only entry in the button array is index 0, so position 0 is the confirm button;
        // cancel never reaches the call branch.
        AlertView alertView = new AlertView("拨打客服号码", "4000000001", "取消", null, new String[]{"确定"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                L.i("position" + position);
                if (position == 0) {
                    // ACTION_CALL needs the CALL_PHONE permission, so the code checks it first.
                    // Without the permission it requests it and returns, and the user has to press
                    // again after granting it.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000001"));
                    if (ActivityCompat.checkSelfPermission(YunDanXiangQingActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(YunDanXiangQingActivity.this, "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
                        AndPermissionUtils.requestAndPermissions(YunDanXiangQingActivity.this, YunDanXiangQingActivity.this, 0, 17);
                        return;
                    }
                    startActivity(intent);
                }
            }
        });
        alertView.show();
    }

    @Event(R.id.tv_pingjia)
    private void onPingJiaClick(View v) {
        // The waybill is passed under "waybillItem", unlike the "waybill" key this activity reads.
        // checkLogin decides whether the intent is started.
        Intent intent = new Intent(this, YunDanPingJiaActivity.class);
        intent.putExtra("waybillItem", waybillItem);
        loginUser.checkLogin(this, intent);
    }

    @Event(R.id.tv_tousu)
    private void onTouSuClick(View v) {
        Intent intent = new Intent(this, YunDanTouSuActivity.class);
        intent.putExtra("waybillItem", waybillItem);
        loginUser.checkLogin(this, intent);
    }

    /**
     * 货物运输轨迹
     *
     * @param view
     */
    @Event(R.id.ll_gujui)
    private void onHuoWuYunShuGuiJiClick(View view) {
        // This screen opens directly, with no login check, unlike evaluation and complaint.
        Intent intent = new Intent(this, YunShuGuiJiActivity.class);
        intent.putExtra("waybillItem", waybillItem);
        startActivity(intent);
    }

    /**
     * 货物运输合同
     *
     * @param view
     */
    @Event(R.id.ll_hetong)
    private void onHuoWuYunShuHeTongClick(View view) {
        // The request uses the waybill's own flowId, not the one the signing chain stores. The
        // esignSignPdfView reply opens the returned document in a WebView.
        eSignDocCallbackDeal.dealNo = "esignSignPdfView";
        HttpUtils.getIntance().esignSignPdfView(loginUser.Token, waybillItem.flowId, eSignDocCallbackDeal);
    }

    /**
     * 货物运输协议
     *
     * @param view
     */
    @Event(R.id.ll_xieyi)
    private void onHuoWuYunShuXieYiClick(View view) {
        // docUrl is filled only by the esignGetDoc step after contract generation, so until then
        // this click does nothing.
        if (!StringUtils.isBlank(eSignDocCallbackDeal.docUrl)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("viewUrl", eSignDocCallbackDeal.docUrl);
            startActivity(intent);
        }
    }

    @Event(R.id.tv_zhixun)
    private void onZhiXunClick(View v) {
        // Same confirm-then-call flow as the customer service number, dialling the driver's
        // mobile.
        AlertView alertView = new AlertView("拨打号码", waybillItem.DriverMobile, "取消", null, new String[]{"确定"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                L.i("position" + position);
                if (position == 0) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + waybillItem.DriverMobile));
                    if (ActivityCompat.checkSelfPermission(YunDanXiangQingActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(YunDanXiangQingActivity.this, "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
                        AndPermissionUtils.requestAndPermissions(YunDanXiangQingActivity.this, YunDanXiangQingActivity.this, 0, 17);
                        return;
                    }
                    startActivity(intent);
                }
            }
        });
        alertView.show();
    }

    @Event(R.id.iv_loader_call)
    private void onLoaderCallClick(View v) {
        // Same call flow, dialling the loader's mobile.
        AlertView alertView = new AlertView("拨打号码", waybillItem.LoaderMobile, "取消", null, new String[]{"确定"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                L.i("position" + position);
                if (position == 0) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + waybillItem.LoaderMobile));
                    if (ActivityCompat.checkSelfPermission(YunDanXiangQingActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(YunDanXiangQingActivity.this, "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
                        AndPermissionUtils.requestAndPermissions(YunDanXiangQingActivity.this, YunDanXiangQingActivity.this, 0, 17);
                        return;
                    }
                    startActivity(intent);
                }
            }
        });
        alertView.show();
    }

    @Event(R.id.iv_consignee_call)
    private void onConsigneeCallClick(View v) {
        // Same call flow, dialling the consignee's mobile.
        AlertView alertView = new AlertView("拨打号码", waybillItem.ConsigneeMobile, "取消", null, new String[]{"确定"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                L.i("position" + position);
                if (position == 0) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + waybillItem.ConsigneeMobile));
                    if (ActivityCompat.checkSelfPermission(YunDanXiangQingActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(YunDanXiangQingActivity.this, "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
                        AndPermissionUtils.requestAndPermissions(YunDanXiangQingActivity.this, YunDanXiangQingActivity.this, 0, 17);
                        return;
                    }
                    startActivity(intent);
                }
            }
        });
        alertView.show();
    }

    @Event(R.id.iv_driver_call)
    private void onDriverCallClick(View v) {
        // Same call flow as onZhiXunClick, also dialling the driver's mobile.
        AlertView alertView = new AlertView("拨打号码", waybillItem.DriverMobile, "取消", null, new String[]{"确定"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                L.i("position" + position);
                if (position == 0) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + waybillItem.DriverMobile));
                    if (ActivityCompat.checkSelfPermission(YunDanXiangQingActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(YunDanXiangQingActivity.this, "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
                        AndPermissionUtils.requestAndPermissions(YunDanXiangQingActivity.this, YunDanXiangQingActivity.this, 0, 17);
                        return;
                    }
                    startActivity(intent);
                }
            }
        });
        alertView.show();
    }

    /**
     * Runs the account chain GetAccountId → CreatePerson → SilentSign, with each step choosing the
     * next through dealNo. A failed create or silent sign blanks loginUser.esignAccountId, so
     * checkESignAccountId starts again from lookup on its next call.
     */
    class ESignCallbackDeal implements Callback.CommonCallback<String> {
        public String dealNo = "";

        @Override
        public void onSuccess(String result) {
            try {
                JSONObject jsonObject;
                switch (dealNo) {
                    case "GetAccountId":
                        jsonObject = new JSONObject(result);
                        // A non-zero errCode on lookup is taken to mean no account exists yet, so
                        // one is created with the user's mobile, name and ID number.
                        if (jsonObject.getInt("errCode") == 0) {
                            loginUser.esignAccountId = jsonObject.getJSONObject("data").getString("accountId");
                        } else {
                            dealNo = "CreatePerson";
                            HttpUtils.getIntance().esignCreatePerson(loginUser.Token, loginUser.UserMobile, loginUser.UserName, loginUser.IdcardNumber, eSignCallbackDeal);
                        }
                        break;
                    case "CreatePerson":
                        jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("errCode") == 0) {
                            loginUser.esignAccountId = jsonObject.getJSONObject("data").getString("accountId");
                            dealNo = "SilentSign";
                            HttpUtils.getIntance().esignSilentSign(loginUser.Token, loginUser.esignAccountId, eSignCallbackDeal);
                        } else {
                            loginUser.esignAccountId = "";
                        }
                        break;
                    case "SilentSign":
                        jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("errCode") != 0) {
                            loginUser.esignAccountId = "";
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Network errors and cancellations are ignored, so dealNo and the account id stay as they
         * were and no message is shown.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Does nothing when an account id is already cached; otherwise it starts the chain at the
     * lookup step.
     */
    private void checkESignAccountId() {
        if (StringUtils.isBlank(loginUser.esignAccountId)) {
            eSignCallbackDeal.dealNo = "GetAccountId";
            HttpUtils.getIntance().esignGetAccountId(loginUser.Token, loginUser.UserMobile, eSignCallbackDeal);
        }
    }

    @Event(R.id.btn_commit)
    private void onCommitClick(View v) {
        // Status selects the action. 0 and 1 go on to loading or unloading, 2 confirms receipt,
        // and -1 agrees to the waybill. Any other status does nothing.
        switch (waybillItem.Status) {
            case 0:
                // This returns silently while no address is known, so a press made before the
                // location callback finishes has no effect.
                if (StringUtils.isBlank(waybillAddress)) {
                    Log.e("waybillAddress     ",waybillAddress);
                    return;
                }
                Intent loadIntent = new Intent(this, LoadGoodsActivity.class);
                loadIntent.putExtra("waybill", waybillItem);
                loadIntent.putExtra("waybill_address", waybillAddress);
                loginUser.checkLogin(this, loadIntent);
                // Finishes right after handing off, so the load or unload screen replaces this one
                // rather than stacking on top of it.
                finish();
                break;
            case 1:
                if (StringUtils.isBlank(waybillAddress)) {
                    return;
                }
                Intent unloadIntent = new Intent(this, UnloadGoodsActivity.class);
                unloadIntent.putExtra("waybill", waybillItem);
                unloadIntent.putExtra("waybill_address", waybillAddress);
                Log.e("waybillAddressUn     ",waybillAddress);
                loginUser.checkLogin(this, unloadIntent);
                finish();
                break;
            case 2:
                // The reply comes back as MSG_CONFIRM_GOODS, which dismisses the loading dialog
                // and closes the screen.
                HttpUtils.getIntance().confirmGoods(loginUser.Token, waybillItem.ID, "", new CommonStringCallback(handler, MSG_CONFIRM_GOODS));
                break;
            case -1:
                // Both gates must pass: the contract must have been generated, so docId is set,
                // and the agreement box must be ticked.
                if (StringUtils.isBlank(eSignDocCallbackDeal.docId)) {
                    Toast.makeText(this, "合同正在生成中，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!waybill_agree.isChecked()) {
                    Toast.makeText(this, "请先同意货物运输协议", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Cleared so that a document link from an earlier reply is not mistaken for one
                // from this flow.
                eSignDocCallbackDeal.viewUrl = "";
                // Roles 2 and 4 first run the signing chain, which ends by calling confirmWaybill
                // itself. Other roles confirm at once. Both paths reply under MSG_CONFIRM_WAYBILL.
                if (loginUser.UserRole == 2 || loginUser.UserRole == 4) {
                    eSignDocCallbackDeal.dealNo = "esignCreateSignProcess";
                    HttpUtils.getIntance().esignCreateSignProcess(loginUser.Token,waybillItem.ID,eSignDocCallbackDeal.docId,eSignDocCallbackDeal);
                    Log.e("  SignProcess",waybillItem.ID+"***    "+eSignDocCallbackDeal.docId);
                } else {
                    HttpUtils.getIntance().confirmWaybill(waybillItem.ID, loginUser.Token, loginUser.ID, new CommonStringCallback(handler, MSG_CONFIRM_WAYBILL));
                }
                // The dialog stays up until the confirm reply arrives, or until a failing signing
                // step dismisses it.
                loadingDialog.setIntTag(MSG_CONFIRM_WAYBILL);
                loadingDialog.show("提交中...");
                break;
        }
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        switch (msg.what) {
            case MSG_CONFIRM_WAYBILL:
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(this, "订单已确认", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case MSG_GET_SIJI_POS:
                // A position is used only when loc_info carries both coordinates. The map stays
                // hidden in both branches, so only the address text appears.
                JSONObject locInfo = msg.jsonData.optJSONObject("loc_info");
                Log.e("  sss", String.valueOf(locInfo));
                if (locInfo != null && locInfo.has("longitude") && locInfo.has("latitude")) {
                    tv_cur_pos.setVisibility(View.VISIBLE);
                    map_view.setVisibility(View.GONE);
                    double longitude = locInfo.optDouble("longitude");
                    double latitude = locInfo.optDouble("latitude");
                    driverLocation = new LatLng(latitude, longitude);
                    LatLonPoint latLonPoint = new LatLonPoint(driverLocation.latitude, driverLocation.longitude);
                    // The tighter 200 m radius is used for the driver's position; the user's own
                    // fix uses 1000 m.
                    driverLocationQuery = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(driverLocationQuery);
                } else {
                    tv_cur_pos.setVisibility(View.GONE);
                    map_view.setVisibility(View.GONE);
                }
                break;
            case MSG_CONFIRM_GOODS:
                loadingDialog.dismiss();
                Toast.makeText(this, "确认收货成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
        // 1000 is the AMap search success code. Any other code is shown raw in a toast.
        if (resultCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                // The result is compared against the two stored queries, the driver's first. A
                // result that matches neither changes nothing.
                if (regeocodeResult.getRegeocodeQuery().equals(driverLocationQuery)) { // 司机位置
                    String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    tv_cur_pos.setText(addressName);
                    MarkerOptions markerOption = new MarkerOptions().position(driverLocation).title(addressName).snippet("DefaultMarker");
                    aMap.addMarker(markerOption);
                    // The camera is centred on the driver at zoom 15 with no tilt or bearing.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(driverLocation, 15, 0, 0));
                    aMap.moveCamera(cameraUpdate);
                } else if (regeocodeResult.getRegeocodeQuery().equals(currLocationQuery)) { // 当前位置
                    // Filling waybillAddress here is what lets a Status 0 or 1 commit continue
                    // when the fix itself had no address.
                    waybillAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                    tv_cur_pos.setVisibility(View.VISIBLE);
                    tv_cur_pos.setText(waybillAddress);
                    btn_commit.setText(waybillItem.getStatusConfirm());
                }
            } else {
                Toast.makeText(this, "没有找到地图位置", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "errcode: " + resultCode, Toast.LENGTH_SHORT).show();
            L.d(String.valueOf(resultCode));
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {

    }

    /**
     * Holds contract state across the chained requests. docId and docUrl come from generation,
     * flowId from starting the signing flow, and viewUrl from the view requests.
     */
    class ESignDocCallbackDeal implements Callback.CommonCallback<String> {
        public String dealNo = "";
        private String docId = "";
        private String flowId = "";
        public String docUrl = "";
        public String viewUrl = "";

        @Override
        public void onSuccess(String result) {
            try {
                LogUtil.d("ESIGN=======result==========" + result);
                LogUtil.d("ESIGN=======resultAA==========" + dealNo);

                JSONObject jsonObject = new JSONObject(result);
                // A missing or non-zero errCode stops any chain at once. The loading dialog is
                // dismissed and a failure toast is shown, and dealNo keeps the failed step's name.
                if (!jsonObject.has("errCode") || jsonObject.getInt("errCode") != 0) {
                    loadingDialog.dismiss();
                    Toast.makeText(YunDanXiangQingActivity.this, "合同签订失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                switch (dealNo) {
                    // Stores docId, which unblocks the Status -1 commit, restores the button text,
                    // and then fetches the document link.
                    case "esignCreateDoc":
                        if (jsonObject.getInt("errCode") == 0) {
                            docId = jsonObject.getJSONObject("data").getString("docId");
                            dealNo = "esignGetDoc";
                            btn_commit.setText(waybillItem.getStatusConfirm());
                            HttpUtils.getIntance().esignGetDoc(loginUser.Token, docId, eSignDocCallbackDeal);
                        } else {
                            Toast.makeText(YunDanXiangQingActivity.this, "电子合同生成失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "esignGetDoc":
                        if (jsonObject.getInt("errCode") == 0) {
                            docUrl = jsonObject.getJSONObject("data").getString("docUrl");
                            // Cleared once the document link is stored, so the generation chain
                            // stops here.
                            dealNo = "";
                        } else {
                            Toast.makeText(YunDanXiangQingActivity.this, "电子合同获取失败", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "esignCreateSignProcess":
                        if (jsonObject.getInt("errCode") == 0) {
                            // flowId is kept for the final archive step. Signing goes in a fixed
                            // order: the platform side first, then the user side, then archiving.
                            flowId = jsonObject.getJSONObject("data").getString("flowId");
                            dealNo = "esignUserSignTask_P";
                            HttpUtils.getIntance().esignUserSignTaskPlatform(loginUser.Token, waybillItem.ID, waybillItem.company, eSignDocCallbackDeal);
                        } else {
                            Toast.makeText(YunDanXiangQingActivity.this, "电子合同签订失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "esignUserSignTask_P":
                        if (jsonObject.getInt("errCode") == 0) {
                            dealNo = "esignUserSignTask_C";
                            HttpUtils.getIntance().esignUserSignTask(loginUser.Token, waybillItem.ID, waybillItem.company, eSignDocCallbackDeal);
                        } else {
                            Toast.makeText(YunDanXiangQingActivity.this, "电子合同签订失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "esignUserSignTask_C":
                        if (jsonObject.getInt("errCode") == 0) {
                            dealNo = "esignArchiveProcess";
                            HttpUtils.getIntance().esignArchiveProcess(loginUser.Token, flowId, eSignDocCallbackDeal);
                        } else {
                            Toast.makeText(YunDanXiangQingActivity.this, "电子合同签订失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "esignArchiveProcess":
                        if (jsonObject.getInt("errCode") == 0) {
                            // Only after archiving succeeds is the waybill confirmed. That reply
                            // arrives as MSG_CONFIRM_WAYBILL, which dismisses the dialog and
                            // closes the screen.
                            HttpUtils.getIntance().confirmWaybill(waybillItem.ID, loginUser.Token, loginUser.ID, new CommonStringCallback(handler, MSG_CONFIRM_WAYBILL));
                        }
                        break;
                    case "esignViewFlow":
                        if (jsonObject.getInt("errCode") == 0) {
                            viewUrl = jsonObject.getJSONObject("data").getString("viewUrl");
                            LogUtil.d("==============" + viewUrl);
                        }
                        break;
                    case "esignSignPdfView":
                        LogUtil.d("========" + result);
                        if (jsonObject.getInt("errCode") == 0) {
                            // The link is read from the first element of the data array, and a
                            // non-blank link opens in the WebView screen.
                            viewUrl = jsonObject.getJSONArray("data").getJSONObject(0).getString("docUrl");
                            LogUtil.d("==============" + viewUrl);
                            if (!StringUtils.isBlank(viewUrl)) {
                                Intent intent = new Intent(YunDanXiangQingActivity.this, WebViewActivity.class);
                                intent.putExtra("viewUrl", viewUrl);
                                startActivity(intent);
                            }
                        }
                        break;
                }
            } catch (
                    JSONException e) {
                // A malformed reply also ends the chain: it is logged, the dialog is dismissed and
                // a failure toast is shown.
                LogUtil.d("ESIGN=======JSONException==========" + e.getMessage());
                e.printStackTrace();
                loadingDialog.dismiss();
                Toast.makeText(YunDanXiangQingActivity.this, "合同签订失败vvv", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A network failure at any step ends the chain the same way: the dialog is dismissed
            // and a failure toast is shown.
            LogUtil.d("ESIGN=======onError==========" + ex.getMessage());
            loadingDialog.dismiss();
            Toast.makeText(YunDanXiangQingActivity.this, "合同签订失败zzz", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
}
