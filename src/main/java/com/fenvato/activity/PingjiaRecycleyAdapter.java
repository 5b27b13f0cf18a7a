/*
 * Adapter that shows rating records in item_pingjia rows, each with a 1-based number, the rater's
 * username, the waybill id and the comment text. The constructor copies the given list into its
 * own list, so later changes to the caller's list are not shown. It is used by PingJiaShowActivity
 * for the summary list.
 */
package com.fenvato.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvato.vo.PingJiaItem;
import com.wl.jhm.R;

import java.util.ArrayList;
import java.util.List;

class PingjiaRecycleyAdapter extends RecyclerView.Adapter<PingjiaRecycleyAdapter.PingjiaHolder>{

    private Context baseContext;
    private List<PingJiaItem.RetDataBean> ret_data = new ArrayList<>();
    /**
     * If either argument is null the adapter stays empty with no context; getItemCount then
     * returns 0, so no row is ever created with the null context.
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
        // Inflated without a parent, so the root view's layout params from the XML are not
        // applied.
        View view = View.inflate(baseContext, R.layout.item_pingjia, null);
        return new PingjiaHolder(view);
    }

    @Override
    public void onBindViewHolder(PingjiaHolder holder, int position) {
        // Rows are numbered from 1, so position 0 shows "1".
        holder.pingJia_id.setText(position+1+"");
        // Concatenating with "" turns any value, null included, into text for setText.
        holder.pingjia_person.setText(ret_data.get(position).getUsername()+"");
        holder.pingJia_waybill.setText(ret_data.get(position).getWaybill_id()+"");
        holder.pingjia_all.setText(ret_data.get(position).getEvaluate_content());
    }

    @Override
    public int getItemCount() {
        return ret_data.size();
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
