/*
 * Shows the user's gas-up history records as a paged pull-to-refresh list. onResume and pull-down
 * both reload page 0 and replace the list, while pull-up asks for the page after pageIndex and
 * appends it. Each request's CommonStringCallback tags its reply, so updateUI can tell the two
 * kinds apart. gasUpHistoryList is the one list that both updateUI and the inner adapter read.
 * After every change the adapter is notified, and the refresh layout's content switches between
 * the RecyclerView and a TextView holding the empty message.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvato.enhancededittext.EnhancedTextView;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.GasUpHistory;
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

@ContentView(R.layout.activity_gas_up_history)
public class GasUpHistoryActivity extends BaseActivity implements OnRefreshLoadMoreListener {

    /**
     * Number of rows requested per page on every call.
     */
    protected static final int PAGE_SIZE = 10;
    protected static final int MSG_OIL_HISTORY_LIST_REFRESH = 1;
    protected static final int MSG_OIL_HISTORY_LIST_LOAD_MORE = 2;
    /**
     * Zero-based index of the last page merged into the list. Refresh resets it to 0, and only a
     * load-more reply advances it.
     */
    private int pageIndex = 0;

    @ViewInject(R.id.srl_oil_history)
    private SmartRefreshLayout srl_oil_history;
    @ViewInject(R.id.lv_oil_history)
    private RecyclerView lv_oil_history;
    private TextView tips_listEmpty;
    private GasUpHistoryAdapter gasUpHistoryAdapter;
    private List<GasUpHistory> gasUpHistoryList;
    /**
     * Holds the page parsed from the latest reply. Its rows are copied into gasUpHistoryList,
     * which is the list the adapter reads.
     */
    private List<GasUpHistory> httpList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        srl_oil_history.setOnRefreshLoadMoreListener(this);

        gasUpHistoryList = new ArrayList<>();
        lv_oil_history.setLayoutManager(new LinearLayoutManager(this));
        gasUpHistoryAdapter = new GasUpHistoryAdapter();
        lv_oil_history.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        lv_oil_history.setAdapter(gasUpHistoryAdapter);
        //append list empty text
        tips_listEmpty = new TextView(this);
        tips_listEmpty.setWidth(lv_oil_history.getWidth());
        tips_listEmpty.setHeight(lv_oil_history.getHeight());
        tips_listEmpty.setX(lv_oil_history.getX());
        tips_listEmpty.setY(lv_oil_history.getY());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("没有加油记录！");
    }

    @Override
    public void onResume(){
        super.onResume();
        // Because of this reset, returning to the screen always restarts from page 0 and drops any
        // pages loaded before.
        pageIndex = 0;
        HttpUtils.getIntance().GetGasUpHistory(loginUser.Token, 1, pageIndex, PAGE_SIZE, new CommonStringCallback(handler, MSG_OIL_HISTORY_LIST_REFRESH));
    }

    @Event(R.id.back)
    private void onBackClick(View v) {
        this.finish();
    }

    @Override
    protected void updateUI(JsonMsg jsonMsg) {
        super.updateUI(jsonMsg);
        // jsonMsg.what is the tag given to the CommonStringCallback, so refresh replies and
        // load-more replies take different branches.
        switch (jsonMsg.what) {
            case MSG_OIL_HISTORY_LIST_REFRESH: {

                httpList = GasUpHistory.getGasUpHistoryList(jsonMsg.jsonData);
                // Refresh replaces the list's contents rather than the list object, because the
                // adapter reads this same list.
                gasUpHistoryList.clear();
                gasUpHistoryList.addAll(httpList);

                srl_oil_history.finishRefresh();
                gasUpHistoryAdapter.notifyDataSetChanged();

                // An empty first page puts the empty-message view in; a non-empty page puts the
                // RecyclerView back.
                if (gasUpHistoryList.size() == 0) {
                    srl_oil_history.setRefreshContent(tips_listEmpty);
                } else {
                    srl_oil_history.setRefreshContent(lv_oil_history);
                }
            }
            break;
            case MSG_OIL_HISTORY_LIST_LOAD_MORE: {

                httpList = GasUpHistory.getGasUpHistoryList(jsonMsg.jsonData);
                gasUpHistoryList.addAll(httpList);
                // pageIndex moves only when the reply arrives, and an empty page still advances
                // it. Example with 20 rows shown: pageIndex is 1, the next pull asks for page 2,
                // and on reply 30 rows show and pageIndex becomes 2.
                pageIndex++;
                srl_oil_history.finishLoadMore();
                gasUpHistoryAdapter.notifyDataSetChanged();

                if (gasUpHistoryList.size() == 0) {
                    srl_oil_history.setRefreshContent(tips_listEmpty);
                } else {
                    srl_oil_history.setRefreshContent(lv_oil_history);
                }
            }
            break;
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Asks for the page after the last merged one without changing pageIndex. A pull that gets
        // no load-more reply therefore asks for the same page next time.
        HttpUtils.getIntance().GetGasUpHistory(loginUser.Token, 1, pageIndex + 1, PAGE_SIZE, new CommonStringCallback(handler, MSG_OIL_HISTORY_LIST_LOAD_MORE));
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageIndex = 0;
        HttpUtils.getIntance().GetGasUpHistory(loginUser.Token, 1, pageIndex, PAGE_SIZE, new CommonStringCallback(handler, MSG_OIL_HISTORY_LIST_REFRESH));
    }

    private class GasUpHistoryAdapter extends RecyclerView.Adapter<GasUpHistoryAdapter.DefineViewHolder> {

        @Override
        public DefineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gasup_history_item, parent, false);
            return new DefineViewHolder(contentView);
        }

        @Override
        public void onBindViewHolder(DefineViewHolder holder, int position) {
            // Reads the outer activity's list directly. Positions stay in step because every
            // change to that list is followed by notifyDataSetChanged.
            GasUpHistory gasUpHistory = gasUpHistoryList.get(position);
            holder.txt_gas_station.setText(gasUpHistory.GasName);
            holder.txt_pay_money.setText(StringUtils.formatMoneyYuan(gasUpHistory.PayMoney));
            // The pay-type label is set as a prefix ending in a colon, shown ahead of the
            // formatted amount.
            holder.txt_pay_money.setPrefixText(gasUpHistory.getPayType() + ":");
            holder.txt_coupon_return.setText(StringUtils.formatMoneyYuan(gasUpHistory.CouponReturn));
            holder.txt_coupon_use.setText(StringUtils.formatMoneyYuan(gasUpHistory.CouponUse));
            // CreateTime is treated as seconds. The L makes the multiplication long, so
            // 1,600,000,000 becomes 1,600,000,000,000 ms instead of overflowing an int.
            holder.txt_timestamp.setText(TimeUtils.getTime(gasUpHistory.CreateTime * 1000L));

        }

        @Override
        public int getItemCount() {
            return gasUpHistoryList.size();
        }

        class DefineViewHolder extends RecyclerView.ViewHolder {

            public TextView txt_gas_station;
            public EnhancedTextView txt_pay_money;
            public EnhancedTextView txt_coupon_return;
            public EnhancedTextView txt_coupon_use;
            public TextView txt_timestamp;

            public DefineViewHolder(View itemView) {
                super(itemView);
                txt_gas_station = itemView.findViewById(R.id.txt_gas_station);
                txt_pay_money = itemView.findViewById(R.id.txt_pay_money);
                txt_coupon_return = itemView.findViewById(R.id.txt_coupon_return);
                txt_coupon_use = itemView.findViewById(R.id.txt_coupon_use);
                txt_timestamp = itemView.findViewById(R.id.txt_timestamp);
            }
        }
    }

}
