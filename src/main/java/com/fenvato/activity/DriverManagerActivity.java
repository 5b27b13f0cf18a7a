/*
 * Shows the logged-in user's drivers as a paged list with pull-to-refresh and load-more, and lets
 * the user add, edit, deregister or phone a driver. Each request goes through HttpUtils with a
 * CommonStringCallback that carries a message code. The reply comes back through the base class
 * handler into updateUI, which switches on that code. driverList is the one list the adapter
 * reads: a refresh replaces it and a load-more appends to it, while pageIndex tracks the last page
 * received.
 */
package com.fenvato.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import com.fenvato.utils.AndPermissionUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.DriverItem;
import com.fenvato.vo.JsonMsg;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.wl.jhm.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 司机管理
 */
@ContentView(R.layout.activity_driver_manager)
public class DriverManagerActivity extends BaseActivity implements OnRefreshLoadMoreListener {

    /**
     * Rows asked for per request; paging starts at page index 0.
     */
    protected static final int PAGE_SIZE = 10;

    protected static final int MSG_DRIVER_LIST_REFRESH = 1;
    protected static final int MSG_DRIVER_LIST_LOAD_MORE = 2;
    protected static final int MSG_DRIVER_DELETE = 5;


    @ViewInject(R.id.lv_driver)
    private RecyclerView lv_driver;

    @ViewInject(R.id.srl_driver)
    private SmartRefreshLayout srl_driver;

    private DriverAdapter driverAdapter;
    /**
     * driverList is the adapter's only data and is created once in onCreate; httpList just holds
     * the most recently parsed page until it is copied into driverList.
     */
    private List<DriverItem> driverList, httpList;

    /**
     * Last page merged into driverList. Every refresh path resets it to 0, and only a load-more
     * reply advances it.
     */
    private int pageIndex;

    /**
     * Placeholder shown as the refresh layout's content while driverList is empty; lv_driver is
     * swapped back in once rows exist.
     */
    private TextView tips_listEmpty;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        srl_driver.setOnRefreshLoadMoreListener(this);

        // The list must exist before the adapter is attached, because getItemCount reads
        // driverList as soon as the RecyclerView lays out.
        driverList= new ArrayList<>();
        lv_driver.setLayoutManager(new LinearLayoutManager(this));
        driverAdapter = new DriverAdapter();

        lv_driver.addItemDecoration(new SpacesItemDecoration(10));
        lv_driver.setAdapter(driverAdapter);
        tips_listEmpty =new TextView(this);
        // Size and position are copied from lv_driver as they are when onCreate runs; the view is
        // only used through setRefreshContent in updateUI.
        tips_listEmpty.setWidth(lv_driver.getWidth());
        tips_listEmpty.setHeight(lv_driver.getHeight());
        tips_listEmpty.setX(lv_driver.getX());
        tips_listEmpty.setY(lv_driver.getY());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您当前没有司机，请添加！");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading page 0 on every resume makes drivers added or edited in screens opened from
        // here appear when the user returns.
        pageIndex=0;
        HttpUtils.getIntance().getFullDriverList(pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_DRIVER_LIST_REFRESH));
    }
    @Override
    protected void onRestart() {
        super.onRestart();

        // onResume follows onRestart, so a return from the stopped state sends this page-0 request
        // as well as the one in onResume.
        pageIndex=0;
        HttpUtils.getIntance().getFullDriverList(pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_DRIVER_LIST_REFRESH));
    }

    @Event(R.id.rl_title_back)
    private void onBackClick(View view) {
        this.finish();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Requests the page after pageIndex without changing pageIndex, which moves only when the
        // reply arrives. For example, right after a refresh pageIndex is 0, so this asks for page
        // 1 and the reply sets pageIndex to 1.
        HttpUtils.getIntance().getFullDriverList(pageIndex+1, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_DRIVER_LIST_LOAD_MORE));
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageIndex=0;
        HttpUtils.getIntance().getFullDriverList(pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_DRIVER_LIST_REFRESH));
    }

    @Event(R.id.tv_add_driver)
    private void onAddDriverClick(View view) {
        // Only a CertificationStatus of exactly 1 may add drivers; any other value shows a toast
        // and the dialog never opens.
        if (loginUser.CertificationStatus != 1) {
            Toast.makeText(this, "无法添加司机，请您先实名认证", Toast.LENGTH_SHORT).show();
            return;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // show() is called first because AlertDialog installs its own layout when first shown,
        // which would replace a content view set earlier.
        alertDialog.show();
        alertDialog.setCancelable(false);  //点击空白处不能消失

        Window window = alertDialog.getWindow();

        if (window != null) {
            window.setContentView(R.layout.update_manage_dialog);
            //设置位置
            window.setGravity(Gravity.CENTER);
            TextView tvContent = window.findViewById(R.id.tv_content);
            final TextView btnCancel = window.findViewById(R.id.dialog_btn_cancel);
            final TextView btnSure = window.findViewById(R.id.dialog_btn_sure);
            final TextView btnNo = window.findViewById(R.id.dialog_btn_no);

            // Sure opens AddDriverPictureActivity and cancel opens AddDriverActivitynew, both
            // through loginUser.checkLogin; no only closes the dialog.
            btnSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginUser.checkLogin(DriverManagerActivity.this,
                            new Intent(DriverManagerActivity.this, AddDriverPictureActivity.class));
                    alertDialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginUser.checkLogin(DriverManagerActivity.this,
                            new Intent(DriverManagerActivity.this,
                            AddDriverActivitynew.class));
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

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);

        switch (msg.what) {
            case MSG_DRIVER_LIST_REFRESH:
                // A refresh reply replaces the whole list, so pages loaded earlier are dropped.
                httpList =DriverItem.parseList(msg.jsonData);
                Log.e("driverlist: ",msg.jsonData.toString());
                driverList.clear();
                driverList.addAll(httpList);
                srl_driver.finishRefresh();
                driverAdapter.notifyDataSetChanged();
                // An empty result shows the placeholder; a non-empty one puts lv_driver back, so
                // the list returns after a later non-empty reply.
                if(driverList.size ()==0){
                    srl_driver.setRefreshContent(tips_listEmpty);
                }else{
                    srl_driver.setRefreshContent(lv_driver);
                }
                break;
            case MSG_DRIVER_LIST_LOAD_MORE:
                httpList = DriverItem.parseList(msg.jsonData);
                // Rows are appended as received, and pageIndex advances even for an empty page.
                // For example, 10 rows shown plus a 10-row page 1 gives 20 rows and pageIndex 1.
                driverList.addAll(httpList);
                pageIndex++;
                srl_driver.finishLoadMore();
                driverAdapter.notifyDataSetChanged();
                if(driverList.size ()==0){
                    srl_driver.setRefreshContent(tips_listEmpty);
                }else{
                    srl_driver.setRefreshContent(lv_driver);
                }
                break;
            case MSG_DRIVER_DELETE:
                // A successful delete reloads from page 0 rather than removing the row locally,
                // then closes the base class loading dialog.
                pageIndex=0;
                HttpUtils.getIntance().getFullDriverList(pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_DRIVER_LIST_REFRESH));
                loadingDialog.dismiss();
                Toast.makeText(this, "撤销成功", Toast.LENGTH_SHORT).show();
                break;

        }
    }

    private class DriverAdapter extends RecyclerView.Adapter<DriverAdapter.DefineViewHolder> {
        private Context context;

        @Override
        public DefineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_driver, parent, false);
            return new DefineViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DefineViewHolder holder, final int position) {
            // Holders are never recycled. The red or orange background and the visible edit button
            // set for one driver therefore cannot carry over to another row, because no branch
            // below resets them.
            holder.setIsRecyclable(false);
            final DriverItem item = driverList.get(position);
            holder.iv_authen.setVisibility(item.CertificationStatus != 1 ? View.INVISIBLE : View.VISIBLE);
            holder.tv_name.setText("姓名：" + item.UserName);
            holder.tv_mobile.setText("手机号" + item.Mobile);
            Log.e("YYY--",item.LisenceTimeEnds+"");
            Log.e("YYG---",item.LisenceTimeEnd+"");
            holder.tv_end_time.setText(item.LisenceTimeEnd);

            // LisenceTimeEnd must be non-null and is compared as text. The expired text turns the
            // row red and shows the status and edit button; any other value hides the status text.
            if(item.LisenceTimeEnd.equals("驾驶证已到期禁止拉货")){
                holder.tv_end_time.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(Color.RED);
                holder.tv_xiugai_car.setVisibility(View.VISIBLE);

            }else if(item.LisenceTimeEnd.equals("还没到期")){
                holder.tv_end_time.setVisibility(View.GONE);
            }else {
                holder.tv_end_time.setVisibility(View.GONE);
            }
            // Any nonzero LisenceTimeEnds below 31, negatives included, shows the days-left
            // notice, an orange row and the edit button. For example, 15 shows it, while 0 or 31
            // hides it. This check runs after the expiry check, so a row matching both ends up
            // orange.
            if(item.LisenceTimeEnds != 0 && item.LisenceTimeEnds < 31) {
                holder.tv_end_times.setText("驾驶证:"+ item.LisenceTimeEnds + "天后到期");
                holder.tv_end_times.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(0xFFFFA500);
                holder.tv_xiugai_car.setVisibility(View.VISIBLE);
            }else {
                holder.tv_end_times.setVisibility(View.GONE);
            }

            // The whole DriverItem goes in the driverItem extra, so DriverItem must be
            // Serializable or Parcelable.
            holder.tv_xiugai_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DriverManagerActivity.this,ModifyDriverActivity.class);
                    intent.putExtra("driverItem",item);
                    startActivity(intent);
                }
            });
            // tv_modify opens a deregister confirmation. Position 0 is the single confirm entry
            // and is the only choice that sends driverDelete; its reply arrives as
            // MSG_DRIVER_DELETE.
            holder.tv_modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("  delete_driver ", item.ID + "");
                    new AlertView("温馨提示", "您确定要注销该司机？", "取消", new String[]{"确定"}, null, DriverManagerActivity.this, AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position == 0) {
                                Log.e("  delete_driverClick ", item.ID + "");
                                HttpUtils.getIntance().driverDelete(item.ID, item.Mobile, loginUser.Token, new CommonStringCallback(handler, MSG_DRIVER_DELETE));
                            }
                        }
                    }).show();
                }
            });

            holder.iv_tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new AlertView("您确定拨打电话？", item.Mobile, "取消",
                            new String[]{"确定"},
                            null,
                            DriverManagerActivity.this,
                            AlertView.Style.Alert,
                            new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    if (position == 0) {
                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                        Uri data = Uri.parse("tel:" + item.Mobile);
                                        intent.setData(data);
                                        // Without CALL_PHONE, the call is abandoned after a toast
                                        // and a permission request with code 0, so the user must
                                        // tap the phone icon again once it is granted.
                                        if (ActivityCompat.checkSelfPermission(
                                                DriverManagerActivity.this,
                                                Manifest.permission.CALL_PHONE
                                        ) != PackageManager.PERMISSION_GRANTED) {
                                            Toast.makeText(DriverManagerActivity.this, "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
                                            AndPermissionUtils.requestAndPermissions(DriverManagerActivity.this,
                                                    DriverManagerActivity.this, 0,
                                                    AndPermissionUtils.GROUP_PHONE);
                                            return;
                                        }
                                        startActivity(intent);
                                    }

                                }
                            }).show();
                }
            });

        }


        @Override
        public int getItemCount() {
            return driverList.size();
        }

        class DefineViewHolder extends RecyclerView.ViewHolder {
            public ImageView iv_header,iv_authen, iv_tel;
            public TextView tv_name, tv_modify,tv_mobile,tv_end_time,tv_xiugai_car, tv_end_times;

            public DefineViewHolder(View itemView) {
                super(itemView);
                tv_end_time =itemView.findViewById(R.id.tv_end_time);
                tv_xiugai_car =itemView.findViewById(R.id.tv_xiugai_car);
                tv_end_times=itemView.findViewById(R.id.tv_end_times);
                tv_modify=itemView.findViewById(R.id.tv_modify);
                iv_header=itemView.findViewById(R.id.iv_header);
                iv_authen = itemView.findViewById(R.id.iv_authen);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_mobile=itemView.findViewById(R.id.tv_mobile);
                iv_tel=itemView.findViewById(R.id.iv_tel);
            }
        }
    }
}
