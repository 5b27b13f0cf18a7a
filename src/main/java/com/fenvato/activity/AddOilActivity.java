/*
 * Shows a map centred on the user's position with nearby gas stations marked, and lets the user
 * pick one and go on to payment. onCreate sets up the map and starts a single high-accuracy
 * location fix. onLocationChanged places or moves the position marker and requests the stations;
 * their reply reaches updateUI and is drawn with a reused pool of markers. Tapping a station
 * marker fills the info panel and sets currentGasStation, which the pay button passes on; tapping
 * the map or searching clears it.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.L;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.GasStation;
import com.fenvato.vo.JsonMsg;
import com.wl.jhm.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_oil)
public class AddOilActivity extends BaseActivity implements AMapLocationListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener {

    /**
     * Message code of the gas-station reply, matched in updateUI.
     */
    protected final static int MSG_GET_GAS_POS = 9;
    @ViewInject(R.id.map)
    private MapView mapView;
    @ViewInject(R.id.layout_info)
    private LinearLayout layout_info;

    private Marker locationMarker;
    private AMap aMap;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private UiSettings mUiSettings;
    private Marker currentMarker;

    /**
     * Pool of station markers reused across searches; each marker shown at position i carries i as
     * its object, the index of its station in httpList.
     */
    private List<Marker> stationMarkers = new ArrayList<Marker>();
    private MarkerOptions oilOptions;

    private List<GasStation> httpList = new ArrayList<GasStation>();
    /**
     * Station behind the info panel; it is replaced by an empty GasStation whenever the selection
     * is cleared.
     */
    private GasStation currentGasStation = new GasStation();

    @ViewInject(R.id.txt_oilname)
    private TextView txt_oilname;
    @ViewInject(R.id.txt_couponrate)
    private TextView txt_couponrate;
    @ViewInject(R.id.txt_oil1)
    private TextView txt_oil1;
    @ViewInject(R.id.txt_address)
    private TextView txt_address;
    /**
     * True while a search's location fix is pending; it blocks repeated searches until
     * onLocationChanged clears it.
     */
    private boolean bLoading=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        layout_info.setVisibility(View.GONE);

        // A failure while setting up the map or the location client ends the screen.
        try {
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();
            aMap.setOnMarkerClickListener(this);
            aMap.setOnMapClickListener(this);

            mUiSettings = aMap.getUiSettings();
            mUiSettings.setCompassEnabled(false);
            mUiSettings.setZoomControlsEnabled(false);
            mUiSettings.setLogoPosition(1);
            mUiSettings.setMyLocationButtonEnabled(false);

            mlocationClient = new AMapLocationClient(this);
            //初始化定位参数
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置只定位一次
            mLocationOption.setOnceLocation(true);
            //设置返回最近精度最高的一次定位结果
            mLocationOption.setOnceLocationLatest(true);

            // With once-location set, each startLocation call yields a single fix, which is why
            // onSearchClick calls startLocation again.
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
            this.finish();
        }
        // One shared MarkerOptions with the station icon; title, position and index are set on
        // each marker after it is added.
        oilOptions = new MarkerOptions();
        oilOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_oil));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (mlocationClient != null) {
            mlocationClient.stopLocation();//停止定位
            mlocationClient.onDestroy();//销毁定位客户端
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        L.d("onLocationChanged");
        loadingDialog.dismiss();
        if (amapLocation != null) {
            // An error code of 0 is a successful fix; any other code is only logged, leaving the
            // markers and stations unchanged.
            if (amapLocation.getErrorCode() == 0) {

                LatLng xy = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                L.d("onLocationChanged get data");
                // The position marker is created on the first fix and moved on later ones, so only
                // one exists. onMarkerClick recognises it by this title.
                if (locationMarker == null) {
                    locationMarker = aMap.addMarker(new MarkerOptions().
                            title("当前位置").
                            position(xy).
                            icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_location)));
                } else {
                    locationMarker.setPosition(xy);
                }
                HttpUtils.getIntance().GetGasStation(loginUser.Token,xy.latitude,xy.longitude, new CommonStringCallback(this.handler, MSG_GET_GAS_POS));
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(xy, 10));
            } else {
                //定位失败
                Log.e("AmapErr", "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());

            }
        }
        // Cleared on every callback, including errors and null results, so search becomes
        // available again.
        bLoading=false;
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        L.d("onMarkerClick");
        // Clicks on the position marker are consumed without changing the panel.
        if (marker.getTitle().equals("当前位置")) return true;
        currentMarker = marker;
        // The object is the list index set in updateUI, so it selects the station this marker is
        // showing.
        int index = (int) marker.getObject();
        if (index > httpList.size()) {
            currentGasStation = new GasStation();
            layout_info.setVisibility(View.GONE);
            return false;

        }
        currentGasStation = httpList.get(index);
        txt_oilname.setText(currentGasStation.Name);
        txt_couponrate.setText("优惠劵返还比例：" + StringUtils.formatQuantity(currentGasStation.ReturnRate) + "%");
        txt_oil1.setText(currentGasStation.getOilListString());
        txt_address.setText(currentGasStation.Address);
        layout_info.setVisibility(View.VISIBLE);
        return true;

    }

    @Override
    public void onMapClick(LatLng latLng) {
        L.d("onMapClick");
        currentGasStation = new GasStation();
        layout_info.setVisibility(View.INVISIBLE);
    }

    //搜索
    public void onSearchClick(View view) {
        // Does nothing if the location client was never built or a search is still running.
        if (mlocationClient == null||bLoading) return;
        loadingDialog.show("搜索中...");
        bLoading=true;
        currentGasStation = new GasStation();
        layout_info.setVisibility(View.INVISIBLE);
        mlocationClient.startLocation();
    }

    @Event(R.id.layout_back)
    private void onBackClick(View v) {

        this.finish();
    }

    @Event(R.id.btn_zhifu)
    private void onZhiFuClick(View v) {
        Intent intent = new Intent(this, ZhiFuActivity.class);
        // If no station is selected, currentGasStation is a fresh empty GasStation, and its
        // default ID and gun_number are sent.
        intent.putExtra("gasid", currentGasStation.ID);
        intent.putExtra("gunnumber", currentGasStation.gun_number);
        loginUser.checkLogin(this,intent);
    }

    @Event(R.id.btn_daohang)
    private void onDaoHangClick(View v) {

    }

    @Override
    protected void updateUI(JsonMsg jsonMsg) {
        super.updateUI(jsonMsg);
        // Any reply hides the panel, since marker indices may now refer to different stations.
        layout_info.setVisibility(View.INVISIBLE);
        if (jsonMsg.what == MSG_GET_GAS_POS) {
            httpList= GasStation.getGasStationList(jsonMsg.jsonData);
            // Existing markers are updated for the new stations and any surplus is hidden; more
            // markers are added only when the list is longer than the pool. With a pool of 5 and 3
            // stations, markers 0 to 2 are moved and 3 to 4 are hidden; a later reply with 7
            // stations reuses all 5 and adds 2.
            for (int i = 0; i < stationMarkers.size(); i++) {
                if (i<httpList.size()) {
                    stationMarkers.get(i).setTitle(httpList.get(i).Name);
                    stationMarkers.get(i).setSnippet(httpList.get(i).getOilListString());
                    stationMarkers.get(i).setObject(i);
                    stationMarkers.get(i).setPosition(new LatLng(httpList.get(i).latitude, httpList.get(i).longitude));
                    stationMarkers.get(i).showInfoWindow();
                    stationMarkers.get(i).setVisible(true);
                } else stationMarkers.get(i).setVisible(false);
            }
            for (int i=stationMarkers.size();i<httpList.size();i++) {
                stationMarkers.add(aMap.addMarker(oilOptions));
                stationMarkers.get(i).setTitle(httpList.get(i).Name);
                stationMarkers.get(i).setSnippet(httpList.get(i).getOilListString());
                stationMarkers.get(i).setObject(i);
                stationMarkers.get(i).setPosition(new LatLng(httpList.get(i).latitude, httpList.get(i).longitude));
                L.i("***********httpList**********************************************************:"+httpList.get(i).longitude+"***"+httpList.get(i).latitude);
                stationMarkers.get(i).showInfoWindow();
                stationMarkers.get(i).setVisible(true);
            }
        }
    }


}
