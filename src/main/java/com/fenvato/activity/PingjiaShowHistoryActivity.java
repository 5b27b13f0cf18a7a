/*
 * Lists every rating record passed in from PingJiaShowActivity and opens PingjiaAllActivity for
 * the record that is tapped. It reads the PingJiaItem from the intent extra "pingJiadata" and
 * binds its records with the nested PingjiaRecycleyAdapter, which adds the evaluation time and a
 * click listener to the rows. A tap puts the record's id in a Bundle nested under "id", the shape
 * PingjiaAllActivity unpacks.
 */
package com.fenvato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvato.vo.PingJiaItem;
import com.wl.jhm.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pingjia_show_history)
public class PingjiaShowHistoryActivity extends BaseActivity {
    @ViewInject(R.id.btn_back)
    private RecyclerView btn_back;
    @ViewInject(R.id.history_recyc)
    private RecyclerView history_recyc;
    public OnItemClickListener onItemClickListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent =getIntent();
        // Requires the extra "pingJiadata" holding a PingJiaItem; without it getSerializableExtra
        // returns null and the next line fails.
        PingJiaItem pingJiadata = (PingJiaItem)intent.getSerializableExtra("pingJiadata");
        List<PingJiaItem.RetDataBean> dataList = pingJiadata.getRet_data();
        history_recyc.setLayoutManager(new LinearLayoutManager(this));
        // Inside this class the simple name resolves to the nested adapter, not the package-level
        // one, so rows here get times and clicks.
        PingjiaRecycleyAdapter  pingjiaRecycleyAdapter = new PingjiaRecycleyAdapter(this,dataList);
        history_recyc.setAdapter(pingjiaRecycleyAdapter);
        // The listener is read at click time, so setting it after setAdapter still covers every
        // row.
        pingjiaRecycleyAdapter.setOnItemClickListener(new PingjiaRecycleyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PingJiaItem.RetDataBean data, int postion) {
                   Intent  intent = new Intent(PingjiaShowHistoryActivity.this,PingjiaAllActivity.class);
                    Bundle bundle = new Bundle();
                     // The record id goes into an inner Bundle under "id", and that Bundle under
                     // "id" in the intent, matching what PingjiaAllActivity reads.
                     bundle.putInt("id",data.getId());
                intent.putExtra("id",bundle);
                 startActivity(intent);
            }
        });

    }
    @Event(R.id.rb_back)
    private  void onBackClick(View v){
        finish();
    }
    public  void  setOnItemClickListener(OnItemClickListener  onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }
    public  interface OnItemClickListener{
        void onItemClick(PingJiaItem.RetDataBean data,int postion);
    }
    /**
     * Same binding as the package-level adapter, plus the evaluation time and a per-row click that
     * reports the record and its position.
     */
    public static class PingjiaRecycleyAdapter extends RecyclerView.Adapter<PingjiaRecycleyAdapter.PingjiaHolder> {

        private Context baseContext;
        private List<PingJiaItem.RetDataBean> ret_data = new ArrayList<>();
        private OnItemClickListener  onItemClickListener;
        /**
         * A null argument leaves the list empty, so no rows and no clicks.
         */
        public PingjiaRecycleyAdapter(Context baseContext, List<PingJiaItem.RetDataBean> ret_data) {
            if (ret_data == null || baseContext == null) {
                return;
            }
            this.ret_data.clear();
            this.baseContext = baseContext;
            this.ret_data.addAll(ret_data);
        }

        @Override
        public PingjiaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(baseContext, R.layout.item_pingjia, null);
            return new PingjiaHolder(view);
        }

        @Override
        public void onBindViewHolder(PingjiaHolder holder, final  int position) {
            holder.pingJia_id.setText(position+1+"");
            holder.pingjia_person.setText(ret_data.get(position).getUsername()+"");
            holder.pingJia_waybill.setText(ret_data.get(position).getWaybill_id()+"");
            holder.pingjia_time.setText(ret_data.get(position).getEvaluate_time());
            holder.pingjia_all.setText(ret_data.get(position).getEvaluate_content());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before setOnItemClickListener is called do nothing.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(ret_data.get(position), position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return ret_data.size();
        }
        public  interface OnItemClickListener{
            void onItemClick(PingJiaItem.RetDataBean data,int postion);
        }
        public  void  setOnItemClickListener(OnItemClickListener  onItemClickListener){
            this.onItemClickListener = onItemClickListener;

        }
        public class PingjiaHolder extends RecyclerView.ViewHolder{
            TextView pingJia_id;
            TextView pingJia_waybill;
            TextView  pingjia_person;
            TextView  pingjia_all;
            TextView  pingjia_time;
            public PingjiaHolder(View itemView) {
                super(itemView);
                pingJia_id = itemView.findViewById(R.id.item_pingjia_id);
                pingJia_waybill = itemView.findViewById(R.id.item_pingjia_waybill);
                pingjia_person = itemView.findViewById(R.id.item_pingjia_person);
                pingjia_all = itemView.findViewById(R.id.item_pingjia_all);
                pingjia_time = itemView.findViewById(R.id.item_pingjia_time);
            }
        }
    }
}
