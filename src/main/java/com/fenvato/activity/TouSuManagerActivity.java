/*
 * Lists the signed-in user's complaints in a RecyclerView. onCreate requests the list with
 * loginUser.Token, then sets up a linear layout, an item spacing of 10 and an empty adapter. When
 * the reply reaches updateUI under MSG_TOUSU_LIST, TouSuItem.parseList turns its JSON into items.
 * These are appended to the adapter, which binds each item's fields to a row inflated from
 * item_tousu. A tip link opens the consult screen through loginUser.checkLogin.
 */
package com.fenvato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvato.usercontrol.SpacesItemDecoration;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.TouSuItem;
import com.wl.jhm.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_tou_su_manager)
public class TouSuManagerActivity extends BaseActivity {

    @ViewInject(R.id.rv_item)
    private RecyclerView rv_item;

    /**
     * Holds the most recently parsed reply; the adapter copies the items into its own list.
     */
    private List<TouSuItem> httpList;

    private TouSuItem touSuItem;

    private

    TouSuAdapter touSuAdapter;

    /**
     * Tag for the list request; updateUI compares jsonMsg.what against it.
     */
    private static final int MSG_TOUSU_LIST=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HttpUtils.getIntance().getTouSuList(loginUser.Token,new CommonStringCallback(handler,MSG_TOUSU_LIST));

        rv_item.setLayoutManager(new LinearLayoutManager(this));
        rv_item.addItemDecoration(new SpacesItemDecoration(10));
        touSuAdapter = new TouSuAdapter();
        rv_item.setAdapter(touSuAdapter);

    }

    @Event(R.id.super_head_back)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.tv_complaint_tip)
    private void onConsultClick(View v) {
        loginUser.checkLogin(this, new Intent(this, ConsultActivity.class));
    }


    @Override
    protected void updateUI(JsonMsg jsonMsg) {
        super.updateUI(jsonMsg);
        if (jsonMsg.what==MSG_TOUSU_LIST){
             httpList=TouSuItem.parseList(jsonMsg.jsonData);

             Log.e("MSG_TOUSU_LIST  ",""+httpList);

             Log.e("MSG_TOUSU_Json ",""+jsonMsg.jsonData);

             // Passes the activity as the context, which the adapter needs before it can inflate
             // rows.
             touSuAdapter.setData(this,httpList);
        }
    }

    //投诉适配器
    public class TouSuAdapter extends RecyclerView.Adapter<TouSuAdapter.TouSuHolder>{

        /**
         * Set only in setData. RecyclerView calls onCreateViewHolder only once getItemCount is
         * above zero, which also takes a setData call, so rows are never inflated while this is
         * unset.
         */
        private Context context;

        private List<TouSuItem> touSuList=new ArrayList<>();

        //添加数据 刷新适配器
        public void setData(Context context, List<TouSuItem> list){
            this.context=context;
            touSuList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public TouSuHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflates with a null parent, so the row's layout params come from RecyclerView
            // defaults rather than the root attributes in item_tousu.
            View view=View.inflate(context, R.layout.item_tousu,null);
            TouSuHolder touSuHolder=new TouSuHolder(view);
            return touSuHolder;
        }

        @Override
        public void onBindViewHolder(TouSuHolder touSuHolder, int position) {
           // 被投诉人
            touSuHolder.item_tousu_per.setText(touSuList.get(position).BeComplained);

            //投诉人
            touSuHolder.item_tousu_username.setText(touSuList.get(position).UserName);

            //投诉状态
            touSuHolder.item_tousu_stutas.setText(touSuList.get(position).Complaint_state);
            Log.e("haha   ",""+touSuList.get(position).Complaint_state);

            //投诉结果
            touSuHolder.item_tousu_result.setText(touSuList.get(position).ResultDeal);

            Log.e("hahahha   ",touSuList.get(position).ResultDeal+"---------");

            //投诉时间
            touSuHolder.item_tousu_time.setText(touSuList.get(position).CreateTime);

            //投诉类型
            touSuHolder.item_tousu_type.setText(touSuList.get(position).Type);

            //投诉内容
            touSuHolder.item_tousu_content.setText(""+ touSuList.get(position).ComplaintContent);
        }

        @Override
        public int getItemCount() {
            // The size of the accumulated list, so it stays 0 until the first setData.
            return touSuList.size();
        }

        /**
         * Caches the seven TextViews of one item_tousu row, so binding does not search the view
         * tree each time.
         */
        public class TouSuHolder extends RecyclerView.ViewHolder{

            private TextView item_tousu_per;
            private TextView item_tousu_username;
            private TextView item_tousu_stutas;
            private TextView item_tousu_type;
            private TextView item_tousu_time;
            private TextView item_tousu_content;
            private TextView item_tousu_result;

            public TouSuHolder(View itemView) {
                super(itemView);

                item_tousu_per=itemView.findViewById(R.id.item_tousu_per);
                item_tousu_username=itemView.findViewById(R.id.item_tousu_username);
                item_tousu_stutas=itemView.findViewById(R.id.item_tousu_stutas);
                item_tousu_type=itemView.findViewById(R.id.item_tousu_type);
                item_tousu_time=itemView.findViewById(R.id.item_tousu_time);
                item_tousu_content=itemView.findViewById(R.id.item_tousu_content);
                item_tousu_result=itemView.findViewById(R.id.item_tousu_result);
            }
        }
    }
}
