/*
 * Shows a paged list of goods records fetched from the server in pages of 10, filtered by the
 * origin and destination address selectors, with pull-to-refresh and load-more. onResume,
 * onRefresh, onLoadMore and both selector callbacks send the same getGoodsList request, each with
 * a message code. Replies come back through CommonStringCallback into updateUI, which fills
 * goodsList and moves pageIndex. Users with role 1 or 3 search by their own mobile and see the add
 * button; other roles search with an empty mobile. The inner adapter reads goodsList directly, and
 * its row buttons either start a waybill or post on/off requests.
 */
package com.fenvato.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.NiceAddressSelector;
import com.fenvato.usercontrol.SpacesItemDecoration;
import com.fenvato.utils.CommonStringCallback;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.wl.jhm.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

@org.xutils.view.annotation.ContentView(com.wl.jhm.R.layout.fragment_goods_manager)
public class GoodsManagerFragment extends BaseFragment implements OnRefreshLoadMoreListener,AdapterView.OnItemClickListener {

    @org.xutils.view.annotation.ViewInject(com.wl.jhm.R.id.srl_goods)
    private com.scwang.smartrefresh.layout.SmartRefreshLayout srl_goods;

    @org.xutils.view.annotation.ViewInject(com.wl.jhm.R.id.nas_from)
    private NiceAddressSelector nas_from;
    @org.xutils.view.annotation.ViewInject(com.wl.jhm.R.id.nas_to)
    private NiceAddressSelector nas_to;

    @org.xutils.view.annotation.ViewInject(com.wl.jhm.R.id.lv_goods)
    private RecyclerView lv_goods;

    @org.xutils.view.annotation.ViewInject(com.wl.jhm.R.id.btn_add_good)
    private TextView btn_add_good;

    /**
     * goodsList is what the adapter renders; httpList only holds the most recently parsed reply.
     */
    private List<com.fenvato.vo.GoodsItem> goodsList,httpList;
    /**
     * Placeholder swapped in for lv_goods by updateUI whenever goodsList ends up empty.
     */
    private TextView tips_listEmpty;

    /**
     * Zero-based index of the last page merged into goodsList. For example, after a refresh it is
     * 0, load-more asks for page 1, and only that reply sets it to 1, so the next load-more asks
     * for page 2.
     */
    private int pageIndex;
    /**
     * Request codes handed to CommonStringCallback and read back as msg.what in updateUI to choose
     * how the reply is applied.
     */
    protected static final int MSG_GOODS_LIST_REFRESH = 1;
    protected static final int MSG_GOODS_LIST_LOAD_MORE = 2;
    protected static final int MSG_GOODS_ON = 3;
    protected static final int MSG_GOODS_OFF = 4;

    protected static final int PAGE_SIZE = 10;

    private GoodsAdapter goodsAdapter;

    /**
     * Set on every onResume and reused by refresh and load-more, so all pages of one listing share
     * the same filter.
     */
    private String searchMobile;
    private int searchStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("==============onCreateView================>");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.d("==============onViewCreated================>");
        srl_goods.setOnRefreshLoadMoreListener(this);

        // The list must exist before the adapter is attached, because getItemCount and
        // onBindViewHolder read it directly.
        goodsList = new ArrayList<>();
        lv_goods.setLayoutManager(new LinearLayoutManager(this.getContext()));
        goodsAdapter = new GoodsAdapter();
        lv_goods.addItemDecoration(new SpacesItemDecoration(10));
        lv_goods.setAdapter(goodsAdapter);
        goodsAdapter.setOnItemClickListener(this);

        // Built in code rather than inflated; it copies lv_goods's width, height and position as
        // they are at this moment, then is centred with the empty-list text.
        tips_listEmpty = new TextView(getContext());
        tips_listEmpty.setWidth(lv_goods.getWidth());
        tips_listEmpty.setHeight(lv_goods.getHeight());
        tips_listEmpty.setX(lv_goods.getX());
        tips_listEmpty.setY(lv_goods.getY());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您当前没有货源！");

        // Changing either selector restarts at page 0 with the new address filter; null is passed
        // because onRefresh never reads its argument.
        nas_from.addCallBack(new NiceAddressSelector.NiceAddressSpinnerCallBack() {
            @Override
            public void AddressChanged(String strProvince, String strCity, String strArea) {
                onRefresh(null);
            }
        });

        nas_to.addCallBack(new NiceAddressSelector.NiceAddressSpinnerCallBack() {
            @Override
            public void AddressChanged(String strProvince, String strCity, String strArea) {
                onRefresh(null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // searchStatus is 0 for every role; only the mobile filter and the add button depend on
        // the role.
        if(1 == loginUser.UserRole || 3 == loginUser.UserRole) {
            searchMobile = loginUser.UserMobile;
            searchStatus = 0;
            btn_add_good.setVisibility(View.VISIBLE);
        } else {
            searchMobile = "";
            searchStatus = 0;
            btn_add_good.setVisibility(View.GONE);
        }
        // Each resume reloads the first page, so edits made in a screen opened from here show up
        // on return.
        pageIndex = 0;
        com.fenvato.utils.HttpUtils.getIntance().getGoodsList(searchMobile, searchStatus, pageIndex, PAGE_SIZE,
                nas_from.getProvince(),nas_from.getCity(),nas_from.getArea(), nas_to.getProvince(),nas_to.getCity(),nas_to.getArea(), loginUser.Token, new CommonStringCallback(handler, MSG_GOODS_LIST_REFRESH));
    }

    @org.xutils.view.annotation.Event(value = {com.wl.jhm.R.id.btn_add_good})
    private void onAddGood(View view){
        // Opened without a goodsItem extra, unlike the item-click and update paths, which pass the
        // selected item.
        startActivity(new Intent(getActivity(), com.fenvato.activity.FaBuHuoYuanActivity.class));
    }

    @Override
    public void onLoadMore(@android.support.annotation.NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // Asks for the page after pageIndex but leaves pageIndex alone; updateUI advances it only
        // once the reply is handled.
        com.fenvato.utils.HttpUtils.getIntance().getGoodsList(searchMobile, searchStatus, pageIndex+1, PAGE_SIZE,
                nas_from.getProvince(),nas_from.getCity(),nas_from.getArea(), nas_to.getProvince(),nas_to.getCity(),nas_to.getArea(), loginUser.Token, new CommonStringCallback(handler, MSG_GOODS_LIST_LOAD_MORE));
    }

    @Override
    public void onRefresh(@android.support.annotation.NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        pageIndex = 0;
        com.fenvato.utils.HttpUtils.getIntance().getGoodsList(searchMobile, searchStatus, pageIndex, PAGE_SIZE,
                nas_from.getProvince(),nas_from.getCity(),nas_from.getArea(), nas_to.getProvince(),nas_to.getCity(),nas_to.getArea(), loginUser.Token, new CommonStringCallback(handler, MSG_GOODS_LIST_REFRESH));
    }

    @Override
    protected void updateUI(com.fenvato.vo.JsonMsg msg) {
        super.updateUI(msg);

        // Every reply is parsed, the on/off replies included, but only the two list cases copy
        // httpList into goodsList.
        httpList = com.fenvato.vo.GoodsItem.parseList(msg.jsonData);
        switch (msg.what) {
            case MSG_GOODS_LIST_REFRESH:
                // A refresh replaces the whole list, while load-more appends after the existing
                // rows.
                goodsList.clear();
                goodsList.addAll(httpList);
                Log.e("aaas",msg.jsonData.toString());
                srl_goods.finishRefresh();
                break;
            case MSG_GOODS_LIST_LOAD_MORE:
                goodsList.addAll(httpList);
                pageIndex ++;
                srl_goods.finishLoadMore();
                break;
            // The on/off replies only show a toast ("listed" / "delisted" success); the list is
            // not reloaded, so row contents stay as they were.
            case MSG_GOODS_ON:
                Toast.makeText(getActivity(), "上架成功", Toast.LENGTH_SHORT).show();
                break;
            case MSG_GOODS_OFF:
                Toast.makeText(getActivity(), "下架成功", Toast.LENGTH_SHORT).show();
                break;
        }
        // Runs for every message code, so the list and the empty placeholder are re-evaluated even
        // after an on/off reply.
        goodsAdapter.notifyDataSetChanged();
        if (goodsList.size() == 0) {
            srl_goods.setRefreshContent(tips_listEmpty);
        } else {
            srl_goods.setRefreshContent(lv_goods);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes from the holder's getAdapterPosition, so it indexes the same goodsList
        // the adapter draws.
        final com.fenvato.vo.GoodsItem item = goodsList.get(position);
            android.content.Intent intent = new android.content.Intent(getActivity(), com.fenvato.activity.FaBuHuoYuanActivity.class);
            intent.putExtra("goodsItem", item);
            // The intent is handed to loginUser.checkLogin instead of being started here.
            loginUser.checkLogin(getActivity(), intent);
    }

    /**
     * Has no list of its own: count and row content follow whatever updateUI last left in
     * goodsList.
     */
    private class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.DefineViewHolder> {
        private AdapterView.OnItemClickListener mListener;
        @NonNull
        @Override
        public DefineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, parent, false);
            return new DefineViewHolder(view,mListener);
        }
        /**
         * Each holder copies the listener when it is created, so this must be set before rows are
         * created; a later call does not reach existing holders.
         */
        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onBindViewHolder(@NonNull final DefineViewHolder holder, int position) {
            final com.fenvato.vo.GoodsItem item = goodsList.get(position);
            //显示货源信息
            Log.e("======tem",item.goods_name+"===="+item.id);
            // The consignor field shows the record id followed by "号货物" (goods number).
            holder.item_consignor.setText(item.id+"号货物");
            holder.item_name.setText(item.goods_name);
            holder.item_status.setText("剩余" + item.remain_car_num + "车");

            holder.item_type.setText("类型：" + item.goods_type);
            holder.item_weight.setText("重量：" + item.goods_weight + "（吨）");
            holder.item_volume.setText("体积：" + item.goods_volume + "（方）");
            holder.item_price.setText("运费单价：" + item.price + "（元）");
            holder.item_desc.setText("货物描述：" + item.goods_desc);
            holder.item_from.setText("装货地址：" + item.getAddress(1));
            // load_time is in seconds; the long literal makes the multiplication to milliseconds
            // run in long, so a value such as 1,600,000,000 becomes 1,600,000,000,000 without
            // overflowing int.
            holder.item_time.setText("装货时间：" + com.fenvato.utils.TimeUtils.getTime(item.load_time * 1000L));
            holder.item_to.setText("目的地址：" + item.getAddress(2));
            // Rows for users without role 1 or 3 get the waybill button while cars remain. Every
            // other row gets the edit panel, including rows shown to those users once
            // remain_car_num reaches 0.
            if(loginUser.UserRole != 1 && loginUser.UserRole != 3
                    && item.remain_car_num > 0) {
                holder.ll_modifyorder.setVisibility(View.GONE);
                holder.btn_waybilladd.setVisibility(View.VISIBLE);
                holder.btn_waybilladd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the goods id is passed, under the key "goods_id".
                        Intent intent = new Intent(getActivity(),com.fenvato.activity.AddWaybillActivitynew.class);
                        intent.putExtra("goods_id",item.id);
                        startActivity(intent);
                    }
                });
            } else {
                holder.btn_waybilladd.setVisibility(View.GONE);
                holder.ll_modifyorder.setVisibility(View.VISIBLE);
                holder.btn_putaway.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("testuser","id="+item.id);
                        // Sends 0 as the status with MSG_GOODS_ON; the sold-out button below sends
                        // -1 with MSG_GOODS_OFF.
                        com.fenvato.utils.HttpUtils.getIntance().getGoodsOnOff(0,item.id,loginUser.Token,new CommonStringCallback(handler,MSG_GOODS_ON));
                    }
                });
                holder.btn_sold_out.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("testuser-----xiajia","id="+item.id);
                        com.fenvato.utils.HttpUtils.getIntance().getGoodsOnOff(-1,item.id,loginUser.Token,new CommonStringCallback(handler,MSG_GOODS_OFF));
                    }
                });
                holder.btn_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same target as a whole-row click, but started directly rather than
                        // through checkLogin.
                        Intent intent = new Intent(getActivity(),com.fenvato.activity.FaBuHuoYuanActivity.class);
                        intent.putExtra("goodsItem",item);
                        startActivity(intent);
                    }
                });
            }
        }
        @Override
        public int getItemCount() {
            return goodsList.size();
        }
        /**
         * Looks up every row view once and keeps the item-click listener it was created with.
         */
        class DefineViewHolder extends RecyclerView.ViewHolder{
            public android.widget.LinearLayout ll_modifyorder;
            public TextView item_id;
            public TextView item_name;
            public TextView item_status;
            public TextView item_type;
            public TextView item_weight;
            public TextView item_volume;
            public TextView item_price;
            public TextView item_desc;
            public TextView item_from;
            public TextView item_to;
            public TextView item_time;
            public  TextView btn_waybilladd;
            public  TextView item_consignor;
            public  TextView btn_putaway;
            public  TextView btn_sold_out;
            public  TextView btn_update;
            private final AdapterView.OnItemClickListener mListener;
            public DefineViewHolder(View view,AdapterView.OnItemClickListener listener){
                super(view);
                this.mListener=listener;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes a null parent and the current adapter position; onItemClick reads
                        // only the position to find the item in goodsList.
                        mListener.onItemClick(null, v, getAdapterPosition(), getItemId());
                    }
                });
                item_id = view.findViewById(R.id.item_goods_id);
                item_name = view.findViewById(R.id.item_goods_name);
                item_status = view.findViewById(R.id.item_goods_status);
                item_type = view.findViewById(R.id.item_goods_type);
                item_weight = view.findViewById(R.id.item_goods_weight);
                item_volume = view.findViewById(R.id.item_goods_volume);
                item_price = view.findViewById(R.id.item_goods_price);
                item_desc = view.findViewById(R.id.item_goods_desc);
                item_from = view.findViewById(R.id.item_goods_from);
                item_time = view.findViewById(R.id.item_goods_time);
                item_to = view.findViewById(R.id.item_goods_to);
                btn_waybilladd = view.findViewById(R.id.btn_waybilladd);
                item_consignor = view.findViewById(R.id.item_consignor);
                btn_putaway = view.findViewById(R.id.btn_putaway);
                btn_sold_out = view.findViewById(R.id.btn_sold_out);
                btn_update = view.findViewById(R.id.btn_update);
                ll_modifyorder = view.findViewById(R.id.ll_modifyorder);
            }
        }
    }
}
