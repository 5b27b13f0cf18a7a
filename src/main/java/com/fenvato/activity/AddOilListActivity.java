/*
 * Shows a pull-to-refresh list of gas stations near the user's current position. Each resume or
 * pull asks the AMap client for one high-accuracy fix. A good fix is stored on the shared
 * loginUser and sent to HttpUtils.GetGasStation, whose callback carries the base handler and
 * MSG_OIL_LIST_REFRESH, the what value that updateUI handles. updateUI refills oilList, which the
 * inner adapter reads directly, and swaps the refresh content between the list and an empty-list
 * notice. The map view and payment actions both go through loginUser.checkLogin with a prepared
 * intent.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.GasStation;
import com.fenvato.vo.JsonMsg;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.wl.jhm.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_oil_list)
public class AddOilListActivity extends BaseActivity implements OnRefreshLoadMoreListener,
        AMapLocationListener {

    /**
     * The what value given to the HTTP callback and matched in updateUI, so a response is routed
     * back to the list refresh.
     */
    protected final static int MSG_OIL_LIST_REFRESH = 1;
    @ViewInject(R.id.lv_oil)
    private RecyclerView lv_oil;

    @ViewInject(R.id.srl_oil)
    private SmartRefreshLayout srl_oil;

    private GasStationAdapter oilAdapter;
    /**
     * The adapter renders this list by position; updateUI clears and refills it in place, so the
     * adapter's view of it stays the same object.
     */
    private List<GasStation> oilList;
    /**
     * Holds the last parsed response only until its items are copied into oilList.
     */
    private List<GasStation> httpList;

    private AMapLocationClient mlocationClient;

    private TextView tips_listEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        srl_oil.setOnRefreshLoadMoreListener(this);
        // Only pull-to-refresh is used; with load-more disabled, onLoadMore is never needed and
        // stays empty.
        srl_oil.setEnableLoadMore(false);
        // Created before the adapter is attached, because getItemCount and onBindViewHolder read
        // it.
        oilList = new ArrayList<GasStation>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        lv_oil.setLayoutManager(layoutManager);

        oilAdapter = new GasStationAdapter();
        lv_oil.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        lv_oil.setAdapter(oilAdapter);

        tips_listEmpty = new TextView(this);
        // Copied before layout, so the list's size is only a floor: the notice still fits its text.
        tips_listEmpty.setMinWidth(lv_oil.getWidth());
        tips_listEmpty.setMinHeight(lv_oil.getHeight());
        tips_listEmpty.setX(lv_oil.getX());
        tips_listEmpty.setY(lv_oil.getY());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您附近没有加油站！");

        try {
            mlocationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            e.printStackTrace();
            // Without a location client there is nothing to list; the map screen closes the same way.
            finish();
            return;
        }
        //mLocationOption为发起一次定位的设置
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Once-location with latest-fix means each startLocation yields a single callback.
        // onResume and onRefresh therefore each cause exactly one new station request.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mlocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Assigned in onCreate and applied to the client once; the client keeps using it for every
     * later startLocation.
     */
    private AMapLocationClientOption mLocationOption;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the map or payment screen refetches stations
        // for the current position.
        mlocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where creating the client threw in onCreate.
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
    }

    @Event(R.id.btn_back)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.btn_mapview)
    private void onMapViewClick(View view) {
        Intent oilintent = new Intent(this, AddOilActivity.class);
        loginUser.checkLogin(this, oilintent);
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);

        switch (msg.what) {
            case MSG_OIL_LIST_REFRESH:
                // Parses the JSON payload and then copies it into oilList. For example, a reply
                // with three stations leaves oilList at size three and the adapter showing three
                // rows after notifyDataSetChanged.
                httpList = GasStation.getGasStationList(msg.jsonData);
                oilList.clear();
                oilList.addAll(httpList);
                // Also called when the fetch came from onResume rather than a pull; it ends any
                // spinner that is showing.
                srl_oil.finishRefresh();
                oilAdapter.notifyDataSetChanged();

                // Zero stations replaces the list with tips_listEmpty. A later non-empty reply
                // puts lv_oil back, so the swap works in both directions.
                if (oilList.size() == 0) {
                    srl_oil.setRefreshContent(tips_listEmpty);
                } else {
                    srl_oil.setRefreshContent(lv_oil);
                }
                break;
        }

    }

    /**
     * Reads the outer oilList rather than its own copy, so every change to that list must be
     * followed by a notify call.
     */
    private class GasStationAdapter extends RecyclerView.Adapter<GasStationAdapter.DefineViewHolder> {

        @Override
        public DefineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oil, parent,false);
            return new DefineViewHolder(v);
        }

        @Override
        public void onBindViewHolder(DefineViewHolder holder, int position) {
            // Captured as final so the click listeners below act on the station bound at this
            // position. Listeners are set again on each bind because holders are recycled across
            // rows.
            final GasStation item = oilList.get(position);

            holder.tv_name.setText(item.Name);
            holder.tv_oil.setText(item.getOilListString());
            holder.tv_distance.setText(StringUtils.formatDistance(item.Distance));
            holder.tv_address.setText(item.Address);

            holder.btn_daohang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            holder.btn_zhifu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent zhifuintent = new Intent(AddOilListActivity.this, ZhiFuActivity.class);
                    // The payment screen receives the station's ID and gun_number under "gasid"
                    // and "gunnumber", then is handed to checkLogin like the map screen.
                    zhifuintent.putExtra("gasid", item.ID);
                    zhifuintent.putExtra("gunnumber", item.gun_number);
                    loginUser.checkLogin(AddOilListActivity.this, zhifuintent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return oilList.size();
        }

        class DefineViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_name;
            public TextView tv_oil;
            public TextView tv_distance;
            public TextView tv_address;

            public TextView btn_daohang;
            public TextView btn_zhifu;


            /**
             * Looks up the row's views once per inflated item, so binding only sets text and
             * listeners.
             */
            public DefineViewHolder(View view) {
                super(view);
                tv_name = view.findViewById(R.id.txt_oilname);
                tv_oil = view.findViewById(R.id.tv_oil);
                tv_distance = view.findViewById(R.id.tv_distance);
                tv_address = view.findViewById(R.id.tv_address);

                btn_daohang = view.findViewById(R.id.btn_daohang);
                btn_zhifu = view.findViewById(R.id.btn_zhifu);
            }
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // A pull requests a fresh fix. The pull then ends either through updateUI after the
        // station reply or through finishRefresh(false) on a failed fix.
        mlocationClient.startLocation();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        LogUtil.d("onLocationChanged");
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                // The coordinates are written to loginUser before the request, so the request and
                // anything else reading loginUser use this fix.
                loginUser.UserLatitude = aMapLocation.getLatitude();
                loginUser.UserLongitude = aMapLocation.getLongitude();
                HttpUtils.getIntance().GetGasStation(loginUser.Token, loginUser.UserLatitude, loginUser.UserLongitude, new CommonStringCallback(handler, MSG_OIL_LIST_REFRESH));
            } else {
                // A nonzero error code means there is no usable fix, and nothing is fetched; a pull
                // ends in its failed state.
                LogUtil.e("定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
                srl_oil.finishRefresh(false);
            }
        } else {
            // A null location is handled like a failed fix: no request is made and the refresh
            // ends as failed.
            srl_oil.finishRefresh(false);
        }
    }
}
