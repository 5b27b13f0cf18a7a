/*
 * Shows the waybills fetched with loginUser's token in a pull-to-refresh list split across five
 * tabs. Each page response reaches updateUI through the base fragment's handler. There every item
 * goes into the first bucket and is sorted by Status into four more buckets. updateList then
 * copies the selected tab's bucket into waybillList, which the adapter reads. onResume and
 * pull-to-refresh reload page 0 and clear all buckets, while load-more appends the next page.
 * Tapping a row opens a detail screen, and rows with a negative Status can offer a cancel action
 * that reloads the list once the server replies.
 */
package com.fenvato.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.alertview.AlertView;
import com.fenvato.activity.YunDanXiangQingActivity;
import com.fenvato.usercontrol.SpacesItemDecoration;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.WaybillItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.wl.jhm.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_waybill_manage)
public class WaybillManageFragment extends BaseFragment implements View.OnClickListener, OnRefreshLoadMoreListener, AdapterView.OnItemClickListener {
    /**
     * Tab n is made of four index-matched views: container lln, title textn, count numn and
     * underline linen. onClick and setSelectedStatus always pass them together.
     */
    @ViewInject(R.id.waybillManage_ll_0)
    private LinearLayout ll0;
    @ViewInject(R.id.waybillManage_ll_1)
    private LinearLayout ll1;
    @ViewInject(R.id.waybillManage_ll_2)
    private LinearLayout ll2;
    @ViewInject(R.id.waybillManage_ll_3)
    private LinearLayout ll3;
    @ViewInject(R.id.waybillManage_ll_4)
    private LinearLayout ll4;

    @ViewInject(R.id.waybillManage_title_num0)
    private TextView num0;
    @ViewInject(R.id.waybillManage_title_num1)
    private TextView num1;
    @ViewInject(R.id.waybillManage_title_num2)
    private TextView num2;
    @ViewInject(R.id.waybillManage_title_num3)
    private TextView num3;
    @ViewInject(R.id.waybillManage_title_num4)
    private TextView num4;

    @ViewInject(R.id.waybillManage_title_text0)
    private TextView text0;
    @ViewInject(R.id.waybillManage_title_text1)
    private TextView text1;
    @ViewInject(R.id.waybillManage_title_text2)
    private TextView text2;
    @ViewInject(R.id.waybillManage_title_text3)
    private TextView text3;
    @ViewInject(R.id.waybillManage_title_text4)
    private TextView text4;

    @ViewInject(R.id.waybillManage_title_line0)
    private View line0;
    @ViewInject(R.id.waybillManage_title_line1)
    private View line1;
    @ViewInject(R.id.waybillManage_title_line2)
    private View line2;
    @ViewInject(R.id.waybillManage_title_line3)
    private View line3;
    @ViewInject(R.id.waybillManage_title_line4)
    private View line4;

    @ViewInject(R.id.lv_waybill)
    private RecyclerView lv_waybill;
    @ViewInject(R.id.srl_waybill)
    private SmartRefreshLayout srl_waybill;

    /**
     * Built in code and swapped in as the refresh layout's content whenever the visible list is
     * empty.
     */
    private TextView tips_listEmpty;
    /**
     * Backing list of the adapter. It holds a copy of the selected tab's bucket and is rebuilt by
     * updateList, so rows index into it and not into the buckets.
     */
    private List<WaybillItem> waybillList;
    /**
     * The page most recently parsed from a response, kept only long enough to be sorted into the
     * buckets.
     */
    private List<WaybillItem> httpList;
    private WaybillAdapter waybillAdapter;
    /**
     * Bucket 0 holds every loaded item. Bucket 1 holds Status -1 or 0, bucket 2 holds Status 1 or
     * 2, bucket 3 holds Status 3 and bucket 4 holds Status 4. Any other Status appears only in
     * bucket 0.
     */
    private List<WaybillItem> waybillList0, waybillList1, waybillList2, waybillList3, waybillList4;
    /**
     * -1 means no tab is selected, so onClick has nothing to deselect. onViewCreated sets it to 0.
     */
    private int selectedTab = -1;

    /**
     * Request tags handed to CommonStringCallback. They come back as msg.what in updateUI, which
     * uses them to pick how to treat the response.
     */
    protected static final int MSG_WAYBILL_LIST_REFRESH = 1;
    protected static final int MSG_WAYBILL_LIST_LOAD_MORE = 2;
    protected static final int MSG_WAYBILL_CANCEL = 3;
    protected static final int PAGE_SIZE = 10;
    /**
     * Index of the last page merged into the buckets. Load-more asks for the page after it.
     */
    private int pageIndex;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 0 each time the fragment resumes, for example after returning from the
        // detail screen. The reply takes the refresh path, which clears the buckets, so nothing is
        // duplicated.
        pageIndex = 0;
        HttpUtils.getIntance().getWaybillList("", pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_WAYBILL_LIST_REFRESH));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        srl_waybill.setOnRefreshLoadMoreListener(this);
        waybillList = new ArrayList<WaybillItem>();
        lv_waybill.setLayoutManager(new LinearLayoutManager(getContext()));
        waybillAdapter = new WaybillAdapter();
        lv_waybill.addItemDecoration(new SpacesItemDecoration(10));
        lv_waybill.setAdapter(waybillAdapter);
        // The fragment takes row taps through AdapterView's listener type even though the list is
        // a RecyclerView. The holder calls it with a null parent.
        waybillAdapter.setOnItemClickListener(this);

        waybillList0 = new ArrayList<WaybillItem>();
        waybillList1 = new ArrayList<WaybillItem>();
        waybillList2 = new ArrayList<WaybillItem>();
        waybillList3 = new ArrayList<WaybillItem>();
        waybillList4 = new ArrayList<WaybillItem>();

        ll0.setOnClickListener(this);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
        ll4.setOnClickListener(this);

        line0.setVisibility(View.GONE);
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        line4.setVisibility(View.GONE);

        // Tab 0 starts selected, so the first response shows all items.
        selectedTab = 0;
        setSelectedStatus(true, ll0, text0, num0, line0);

        // The empty-list tip copies the list's size and position as they read at this point in the
        // view's life.
        tips_listEmpty = new TextView(getContext());
        tips_listEmpty.setWidth(lv_waybill.getWidth());
        tips_listEmpty.setHeight(lv_waybill.getHeight());
        tips_listEmpty.setX(lv_waybill.getX());
        tips_listEmpty.setY(lv_waybill.getY());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您当前没有符合查询条件的运单！");
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // pageIndex is not advanced here. It only moves when the reply is handled in updateUI, so
        // a reply that never arrives leaves the next load-more asking for the same page.
        HttpUtils.getIntance().getWaybillList("", pageIndex + 1, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_WAYBILL_LIST_LOAD_MORE));
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        pageIndex = 0;
        HttpUtils.getIntance().getWaybillList("", pageIndex, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_WAYBILL_LIST_REFRESH));
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        // Shared state changes only here, on the handler's thread, so the buckets and waybillList
        // are never filled from the network thread.
        switch (msg.what) {
            case MSG_WAYBILL_LIST_REFRESH:
                httpList = WaybillItem.parseList(msg.jsonData);
                Log.e("     asd", msg.jsonData.toString());
                waybillList.clear();

                // A refresh replaces everything, so all buckets are emptied before the new page 0
                // is sorted in.
                waybillList0.clear();
                waybillList1.clear();
                waybillList2.clear();
                waybillList3.clear();
                waybillList4.clear();
                waybillList0.addAll(httpList);
                for (int i = 0; i < httpList.size(); i++) {
                    WaybillItem bill = httpList.get(i);
                    // Example: a page with Status values -1, 2, 3 and 5 puts four items in bucket
                    // 0 and one each in buckets 1, 2 and 3. Bucket 4 gets none, and the Status 5
                    // item shows only under tab 0.
                    switch (bill.Status) {
                        case -1:
                        case 0:
                            waybillList1.add(bill);
                            break;
                        case 1:
                        case 2:
                            waybillList2.add(bill);
                            break;
                        case 3:
                            waybillList3.add(bill);
                            break;
                        case 4:
                            waybillList4.add(bill);
                            break;
                    }
                }
                // The spinner is stopped before updateList redraws the current tab from the
                // rebuilt buckets.
                srl_waybill.finishRefresh();
                updateList(selectedTab);
                break;
            case MSG_WAYBILL_LIST_LOAD_MORE:
                httpList = WaybillItem.parseList(msg.jsonData);
                Log.e("jsonData569", msg.jsonData.toString() + "");
                // Load-more appends without clearing. After two pages of 10, bucket 0 holds 20
                // items.
                waybillList0.addAll(httpList);
                for (int i = 0; i < httpList.size(); i++) {
                    WaybillItem bill = httpList.get(i);
                    switch (bill.Status) {
                        case -1:
                        case 0:
                            waybillList1.add(bill);
                            break;
                        case 1:
                        case 2:
                            waybillList2.add(bill);
                            break;
                        case 3:
                            waybillList3.add(bill);
                            break;
                        case 4:
                            waybillList4.add(bill);
                            break;
                    }
                }
                // Example: with pageIndex 0, load-more requested page 1, so pageIndex becomes 1
                // and the next load-more requests page 2.
                pageIndex++;
                srl_waybill.finishLoadMore();
                updateList(selectedTab);
                break;
            case MSG_WAYBILL_CANCEL:
                loadingDialog.dismiss();
                Toast.makeText(getContext(), "运单取消成功", Toast.LENGTH_SHORT).show();
                // onRefresh ignores its argument, so null is accepted. Reloading page 0 re-sorts
                // the cancelled waybill under its new Status.
                onRefresh(null);
                break;
        }
        // The counts are recomputed after every message. After a cancel they still show the old
        // numbers until the refresh reply arrives.
        num0.setText("(" + waybillList0.size() + ")");
        num1.setText("(" + waybillList1.size() + ")");
        num2.setText("(" + waybillList2.size() + ")");
        num3.setText("(" + waybillList3.size() + ")");
        num4.setText("(" + waybillList4.size() + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes from the adapter, so it indexes waybillList, the selected tab's copy, and
        // not bucket 0.
        final WaybillItem item = waybillList.get(position);
        Intent intent = new Intent(getActivity(), YunDanXiangQingActivity.class);
        intent.putExtra("waybill",item);
        Log.e("YunDanXiangQin    ",item.PlateNumber);
        Log.e("YunDanXiangQin    ",item.CarrierID+"");
        intent.putExtra("waybill_id", item.ID);
        // The intent is handed to loginUser.checkLogin rather than started directly here.
        loginUser.checkLogin(getActivity(), intent);
    }

    /**
     * Asks for confirmation before cancelling. "确定" is the only entry in the button array, and
     * only position 0 sends the cancel request.
     */
    private void waybillCancel(final int waybill_id) {
        AlertView alertView = new AlertView("您确定取消运单？", null, "取消", new String[]{"确定"}, null, getActivity(), AlertView.Style.Alert, new com.obvato.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    // The loading dialog opened here is dismissed in updateUI when the
                    // MSG_WAYBILL_CANCEL reply arrives.
                    loadingDialog.show("取消中...");
                    HttpUtils.getIntance().waybillCancel(waybill_id, loginUser.Token, new CommonStringCallback(handler, MSG_WAYBILL_CANCEL));
                    Log.e("  waybillCancel  ",waybill_id+"");
                }
            }
        });
        alertView.show();

    }

    @Override
    public void onClick(View v) {
        // Deselect the previous tab first, then select the clicked one. A view whose id matches no
        // tab leaves selectedTab unchanged, but that tab stays deselected.
        switch (selectedTab) {
            case -1:
                break;
            case 0:
                setSelectedStatus(false, ll0, text0, num0, line0);
                break;
            case 1:
                setSelectedStatus(false, ll1, text1, num1, line1);
                break;
            case 2:
                setSelectedStatus(false, ll2, text2, num2, line2);
                break;
            case 3:
                setSelectedStatus(false, ll3, text3, num3, line3);
                break;
            case 4:
                setSelectedStatus(false, ll4, text4, num4, line4);
                break;
        }
        switch (v.getId()) {
            case R.id.waybillManage_ll_0:
                selectedTab = 0;
                setSelectedStatus(true, ll0, text0, num0, line0);
                break;
            case R.id.waybillManage_ll_1:
                selectedTab = 1;
                setSelectedStatus(true, ll1, text1, num1, line1);
                break;
            case R.id.waybillManage_ll_2:
                selectedTab = 2;
                setSelectedStatus(true, ll2, text2, num2, line2);
                break;
            case R.id.waybillManage_ll_3:
                selectedTab = 3;
                setSelectedStatus(true, ll3, text3, num3, line3);
                break;
            case R.id.waybillManage_ll_4:
                selectedTab = 4;
                setSelectedStatus(true, ll4, text4, num4, line4);
                break;
        }
        updateList(selectedTab);
    }

    /**
     * An index outside 0 to 4 leaves waybillList empty, which shows the empty tip.
     */
    private void updateList(int index) {
        waybillList.clear();
        switch (index) {
            case 0:
                waybillList.addAll(waybillList0);
                break;
            case 1:
                waybillList.addAll(waybillList1);
                break;
            case 2:
                waybillList.addAll(waybillList2);
                break;
            case 3:
                waybillList.addAll(waybillList3);
                break;
            case 4:
                waybillList.addAll(waybillList4);
                break;
        }
        // The adapter is notified before the content is swapped, so the list holds the new rows
        // when it is shown again.
        waybillAdapter.notifyDataSetChanged();
        // The refresh layout's content is switched between the tip and the list. Pull-to-refresh
        // therefore stays available even with no rows.
        if (waybillList.size() == 0) {
            srl_waybill.setRefreshContent(tips_listEmpty);
        } else {
            srl_waybill.setRefreshContent(lv_waybill);
        }
    }

    /**
     * The selected flag drives the views' selected-state styling, and the underline is shown only
     * for the selected tab.
     */
    private void setSelectedStatus(boolean isSelected, View viewLineaLayout, View viewText, View viewNumber, View viewLine) {
        if (isSelected) {
            viewLineaLayout.setSelected(true);
            viewText.setSelected(true);
            viewNumber.setSelected(true);
            viewLine.setVisibility(View.VISIBLE);
        } else {
            viewLineaLayout.setSelected(false);
            viewText.setSelected(false);
            viewNumber.setSelected(false);
            viewLine.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the outer waybillList directly, so every change to that list must be followed by
     * notifyDataSetChanged, as updateList does.
     */
    private class WaybillAdapter extends RecyclerView.Adapter<WaybillAdapter.DefineViewHolder> {
        private AdapterView.OnItemClickListener mListener;

        @Override
        public DefineViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            Context context = viewGroup.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_waybill, viewGroup, false);
            // Each holder keeps the listener set at the time it is created. Holders created before
            // setOnItemClickListener would keep null and ignore taps.
            return new DefineViewHolder(view, mListener);
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onBindViewHolder(WaybillAdapter.DefineViewHolder defineViewHolder, int position) {
            final WaybillItem item = waybillList.get(position);
            defineViewHolder.tv_owner.setText(item.OwnerName + "/" + item.GoodsName);
            defineViewHolder.tv_price.setText("报 价:" + item.QuotePrice);
            // The cancel button shows only for a negative Status when loginUser allows cancelling.
            // The else branch hides it again, because a recycled holder may still be visible from
            // an earlier row. The click listener is reset on each bind so it captures this row's
            // ID.
            if (item.Status < 0 && loginUser.canCancelWaybill()) {
                defineViewHolder.btn_cancel.setVisibility(View.VISIBLE);
                defineViewHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        waybillCancel(item.ID);
                    }
                });
            } else {
                defineViewHolder.btn_cancel.setVisibility(View.GONE);
            }
            defineViewHolder.tv_carrier.setText("承运人：" + item.CarrierName);
            defineViewHolder.tv_driver.setText("司    机：" + item.DriverName);
            defineViewHolder.tv_status.setText(item.getStatusString());


            // CreateTime is treated as seconds. The 1000L makes the product a long, so large
            // values do not overflow an int; for example, 1500 becomes 1,500,000 milliseconds.
            defineViewHolder.tv_yundan_time.setText(TimeUtils.getTime(item.CreateTime * 1000L));
            defineViewHolder.tv_car_id.setText("货物号：" + item.GoodsID);
            // Example: GoodsID 12 and ID 345 give "运单号：TY-12-345".
            defineViewHolder.tv_yundan_title.setText("运单号：TY-" + item.GoodsID + "-" + item.ID);


            defineViewHolder.tv_car_plate.setText("车牌号：" + item.PlateNumber);

        }

        @Override
        public int getItemCount() {
            return waybillList.size();
        }

        class DefineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView iv_header;
            public ImageView iv_tel;
            public TextView tv_owner;
            public TextView tv_car_id;
            public TextView tv_price;
            public TextView btn_cancel;
            public TextView tv_carrier;
            public TextView tv_driver;
            public TextView tv_status;
            public TextView tv_yundan_time;
            public TextView tv_yundan_title;
            public TextView tv_car_plate;
            private final AdapterView.OnItemClickListener mListener;

            public DefineViewHolder(View itemView, AdapterView.OnItemClickListener listener) {
                super(itemView);
                this.mListener = listener;
                // The whole row is the click target. The cancel button has its own listener, set
                // in onBindViewHolder.
                itemView.setOnClickListener(this);
                iv_header = itemView.findViewById(R.id.iv_header);
                iv_tel = itemView.findViewById(R.id.iv_tel);
                tv_owner = itemView.findViewById(R.id.tv_owner);
                tv_car_id = itemView.findViewById(R.id.tv_car_id);
                tv_price = itemView.findViewById(R.id.tv_price);
                btn_cancel = itemView.findViewById(R.id.btn_cancel);
                tv_carrier = itemView.findViewById(R.id.tv_carrier);
                tv_driver = itemView.findViewById(R.id.tv_driver);
                tv_status = itemView.findViewById(R.id.tv_status);
                tv_yundan_time = itemView.findViewById(R.id.tv_yundan_time);//运单的时间
                tv_yundan_title = itemView.findViewById(R.id.tv_yundan_title);//运单的标题
                tv_car_plate = itemView.findViewById(R.id.tv_car_plate);//运单的车牌号
            }

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // getAdapterPosition is negative when the row is no longer bound to a valid
                    // position, for example right after a data change. Such taps are dropped
                    // rather than indexing waybillList.
                    final int position = getAdapterPosition();
                    if (position >= 0) {
                        // The adapter has no stable IDs, so the id passed on carries no meaning.
                        // onItemClick reads only position.
                        mListener.onItemClick(null, v, position, getItemId());
                    }
                }
            }
        }
    }

}
