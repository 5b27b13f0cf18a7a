/*
 * Lists vehicles fetched with the user's token, page by page, in a pull-to-refresh RecyclerView,
 * and lets the user add, modify or cancel a vehicle. Each server call goes through HttpUtils with
 * a CommonStringCallback tagged by one of the MSG_ codes, and updateUI handles the reply by
 * msg.what. A refresh fetches page 0 and replaces vehicleList, and it runs on resume, on pull-down
 * and after a delete. Load-more fetches the next page and appends it. vehicleList is shared by the
 * activity and the inner adapter, so each change to it is followed by notifyDataSetChanged.
 */
package com.fenvato.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.alertview.AlertView;
import com.obvato.alertview.OnItemClickListener;
import com.fenvato.usercontrol.SpacesItemDecoration;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.VehicleItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.wl.jhm.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_vehicle_manager)
public class VehicleManagerActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    /**
     * Message codes passed to CommonStringCallback; updateUI uses msg.what to tell a page-0
     * reload, an appended page and a finished delete apart.
     */
    protected static final int MSG_VEHICLE_LIST_REFRESH = 1;
    protected static final int MSG_VEHICLE_LIST_LOAD_MORE = 2;
    protected static final int MSG_CAR_DELETE = 3;

    /**
     * Rows requested per page; each request asks for one page index with this many rows.
     */
    protected static final int PAGE_SIZE = 10;


    @ViewInject(R.id.srl_vehicle)
    private SmartRefreshLayout srl_vehicle;
    @ViewInject(R.id.lv_vehicle)
    private RecyclerView lv_vehicle;

    /**
     * Built in code rather than injected; updateUI swaps it in as the refresh layout's content
     * when vehicleList is empty, and swaps lv_vehicle back once rows exist.
     */
    private TextView tips_listEmpty;

    private VehicleAdapter vehicleAdapter;
    /**
     * Rows shown by the adapter, which reads this list directly; a refresh clears and refills it,
     * a load-more appends to it.
     */
    private List<VehicleItem> vehicleList;
    /**
     * The last page parsed from a reply, kept only until it is copied into vehicleList.
     */
    private List<VehicleItem> httpList;

    /**
     * Index of the last page merged into vehicleList. It moves forward only when a load-more reply
     * arrives, so each load-more asks for pageIndex + 1. Example: after a refresh it is 0,
     * load-more requests page 1, and the reply sets it to 1.
     */
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity itself receives both the pull-down and the pull-up gesture.
        srl_vehicle.setOnRefreshLoadMoreListener(this);

        vehicleList = new ArrayList<>();

        lv_vehicle.setLayoutManager(new LinearLayoutManager(this));
        vehicleAdapter = new VehicleAdapter();
        lv_vehicle.addItemDecoration(new SpacesItemDecoration(10));
        lv_vehicle.setAdapter(vehicleAdapter);

        // Placeholder shown instead of the list when there are no vehicles; its text asks the user
        // to add one.
        tips_listEmpty = new TextView(VehicleManagerActivity.this);
        tips_listEmpty.setWidth(lv_vehicle.getWidth());
        tips_listEmpty.setHeight(lv_vehicle.getHeight());
        tips_listEmpty.setX(lv_vehicle.getX());
        tips_listEmpty.setY(lv_vehicle.getY());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您当前没有车辆，请添加！");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 0 each time the screen returns to the foreground, so changes made on
        // screens opened from here appear on return.
        pageIndex = 0;
        HttpUtils.getIntance().getFullVehicleList(pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_VEHICLE_LIST_REFRESH));
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // pageIndex is left unchanged here; updateUI advances it only when the page arrives.
        HttpUtils.getIntance().getFullVehicleList(pageIndex + 1, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_VEHICLE_LIST_LOAD_MORE));
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resets paging so the reply replaces the list rather than extending it.
        pageIndex = 0;
        HttpUtils.getIntance().getFullVehicleList(pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_VEHICLE_LIST_REFRESH));
    }

    @Event(R.id.tv_add_vehicle)
    private void onAddVehicleClick(View sender) {
        // Adding needs CertificationStatus 1; any other value only shows a toast asking for
        // real-name verification first.
        if (loginUser.CertificationStatus != 1) {
            Toast.makeText(this, "无法添加车辆，请您先实名认证", Toast.LENGTH_SHORT).show();
        } else {
            // The custom layout is set on the window after show(), since AlertDialog builds its
            // own content when it is first shown. setCancelable(false) leaves the three buttons as
            // the only way to close it.
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.show();
            alertDialog.setCancelable(false);
            Window window = alertDialog.getWindow();
            if(window != null) {
                window.setContentView(R.layout.update_manage_dialog);//设置弹出框加载的布局
                window.setGravity(Gravity.CENTER);//设置弹出框的对齐方式
                TextView tvContent = window.findViewById(R.id.tv_content);
                TextView btnCancel = window.findViewById(R.id.dialog_btn_cancel);
                TextView btnSure = window.findViewById(R.id.dialog_btn_sure);
                TextView btnNo = window.findViewById(R.id.dialog_btn_no);
                // Two routes to add a vehicle: the sure button opens AddVehiclePictureActivity and
                // the cancel button opens AddVehicleActivitynew, each through
                // loginUser.checkLogin. The no button only closes the dialog.
                btnSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginUser.checkLogin(VehicleManagerActivity.this, new Intent(VehicleManagerActivity.this, AddVehiclePictureActivity.class));
                        alertDialog.dismiss();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginUser.checkLogin(VehicleManagerActivity.this, new Intent(VehicleManagerActivity.this, AddVehicleActivitynew.class));
                        alertDialog.dismiss();
                    }
                });
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        }
    }

    @Event(R.id.tv_back)
    private void onBackClick(View v) {
        finish();
    }

    /**
     * UI页面事件处理
     *
     * @param msg
     */
    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        // super.updateUI runs first for every message; codes not listed here fall through this
        // switch untouched.
        switch (msg.what) {
            case MSG_VEHICLE_LIST_REFRESH:
                httpList = VehicleItem.parseList(msg.jsonData);
                Log.e("====Car====", msg.jsonData.toString());
                // Refresh: the page-0 result replaces the whole list. The spinner is then stopped,
                // and the content is swapped for the empty tip when nothing came back.
                vehicleList.clear();
                vehicleList.addAll(httpList);
                srl_vehicle.finishRefresh();
                vehicleAdapter.notifyDataSetChanged();
                if (vehicleList.size() == 0) {
                    srl_vehicle.setRefreshContent(tips_listEmpty);
                } else {
                    srl_vehicle.setRefreshContent(lv_vehicle);
                }
                break;
            case MSG_VEHICLE_LIST_LOAD_MORE:
                httpList = VehicleItem.parseList(msg.jsonData);
                // Load-more: the page is appended, and only now is pageIndex advanced. An empty
                // page still advances it; for example, with 10 rows from page 0, an empty page 1
                // leaves 10 rows and pageIndex 1.
                vehicleList.addAll(httpList);
                pageIndex++;
                srl_vehicle.finishLoadMore();
                vehicleAdapter.notifyDataSetChanged();
                if (vehicleList.size() == 0) {
                    srl_vehicle.setRefreshContent(tips_listEmpty);
                } else {
                    srl_vehicle.setRefreshContent(lv_vehicle);
                }
                break;
            case MSG_CAR_DELETE:
                // A successful cancel reloads from page 0 instead of removing the row locally,
                // then closes the loading dialog inherited from BaseActivity.
                pageIndex = 0;
                HttpUtils.getIntance().getFullVehicleList(pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_VEHICLE_LIST_REFRESH));
                loadingDialog.dismiss();
                Toast.makeText(VehicleManagerActivity.this, "撤销成功", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Adapter over vehicleList; each row shows plate, type and length, maximum load, certification
     * badge and licence warnings, plus buttons to modify or cancel the vehicle.
     */
    private class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.DefineViewHolder> {

        @Override
        public DefineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle, parent, false);
            return new DefineViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DefineViewHolder holder, int position) {
            // Holders are kept out of the recycle pool. The red or orange background and the
            // buttons made visible below are never reset, so this keeps them from carrying over to
            // another vehicle's row.
            holder.setIsRecyclable(false);
            final VehicleItem item = vehicleList.get(position);
            Log.e("onBindViewHolder: ", item.toString());
            holder.iv_authen.setVisibility(item.CertificationStatus == 1 ? View.VISIBLE : View.INVISIBLE);
            holder.tv_plate_number.setText(item.PlateNumber);
            // The type text comes from item.getCarTypeStr(CarType); length is shown in metres and
            // MaxCapacity in kilograms.
            holder.tv_car_info.setText("车型：" + item.getCarTypeStr(item.CarType) +"/"+ item.CarLength + "米");
            holder.tv_max_capacity.setText("最大载重" + item.MaxCapacity + "千克");
            holder.tv_end_time.setText(item.LisenceTimeEnd);
            Log.e("YAG====", item.LisenceTimeEnd+"");
            // LisenceTimeEnd holds a status text, not a date. The expired text shows the notice,
            // paints the row red and reveals the modify button, while any other text hides the
            // notice.
            if (item.LisenceTimeEnd .equals("行驶证已到期禁止拉货")){
                holder.tv_end_time.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(Color.RED);
                holder.tv_xiugai_car.setVisibility(View.VISIBLE);
            }else if(item.LisenceTimeEnd.equals("还没到期")){
                holder.tv_end_time.setVisibility(View.GONE);

            }else {
                holder.tv_end_time.setVisibility(View.GONE);
            }
            // LisenceTimeEnds is a day count; any non-zero value below 31, negatives included,
            // raises a warning. Example: 12 shows "行驶证:12天后到期" on an orange (0xFFFFA500) row with
            // the modify button. This check runs after the expiry check, so orange replaces red
            // when both apply, and 0 or 31 and above hide the warning.
            if (item.LisenceTimeEnds!=0&&item.LisenceTimeEnds<31){
                holder.tv_end_times.setText("行驶证:"+item.LisenceTimeEnds+"天后到期");
                holder.tv_end_times.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(0xFFFFA500);
                holder.tv_xiugai_car.setVisibility(View.VISIBLE);
            }else {
                holder.tv_end_times.setVisibility(View.GONE);

            }
            // The listener captures this row's item and passes it whole under the key VehicleItem
            // to ModifyVehicleActivity.
            holder.tv_xiugai_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VehicleManagerActivity.this, ModifyVehicleActivity.class);
                    intent.putExtra("VehicleItem", item);
                    startActivity(intent);
                }
            });
            // This button asks for confirmation and then deletes the vehicle on the server.
            holder.tv_modify_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("delete_car: ", item.ID + "");
                    AlertView alert = new AlertView("温馨提示", "您确定要注销该车辆？", "取消",
                            new String[]{"确定"}, null, VehicleManagerActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Position 0 sends CarDelete for this row's ID; the reply comes back
                            // to updateUI as MSG_CAR_DELETE.
                            if (position == 0) {
                                Log.e("delete_carClick: ", item.ID + "");
                                HttpUtils.getIntance().CarDelete(item.ID, loginUser.Token, new CommonStringCallback(handler, MSG_CAR_DELETE));
                            }
                        }
                    });
                    alert.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count follows updateUI's edits at once;
            // notifyDataSetChanged makes the view catch up.
            return vehicleList.size();
        }

        /**
         * Looks up the row's views once when the holder is created, so binding only sets values.
         */
        class DefineViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_end_time,tv_xiugai_car,tv_end_times, tv_modify_car, tv_check;
            public ImageView iv_header;
            public ImageView iv_authen;
            public TextView tv_car_info;
            public TextView tv_plate_number;
            public TextView tv_max_capacity;

            public DefineViewHolder(View itemView) {
                super(itemView);
                tv_end_time = itemView.findViewById(R.id.tv_end_time);
                tv_xiugai_car = itemView.findViewById(R.id.tv_xiugai_car);
                tv_end_times = itemView.findViewById(R.id.tv_end_times);
                tv_modify_car = itemView.findViewById(R.id.tv_modify_car);
                tv_check = itemView.findViewById(R.id.tv_check);
                iv_header = itemView.findViewById(R.id.iv_header);
                iv_authen = itemView.findViewById(R.id.iv_authen);
                tv_car_info = itemView.findViewById(R.id.tv_car_info);
                tv_plate_number = itemView.findViewById(R.id.tv_plate_number);
                tv_max_capacity = itemView.findViewById(R.id.tv_max_capacity);
            }
        }
    }

}
