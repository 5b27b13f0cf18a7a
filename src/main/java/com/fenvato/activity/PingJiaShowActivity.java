/*
 * Loads every rating record for the logged-in user and shows the average score, the number of
 * records, the first record's detail scores and the full list. The request is sent in onCreate,
 * and updateUI parses the reply with Gson into a PingJiaItem. A non-empty list goes to init; a
 * missing or empty list shows the empty view and hides the ratings block. The history button
 * passes the whole PingJiaItem on to PingjiaShowHistoryActivity.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvato.SimpleRatingBar;
import com.google.gson.Gson;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.PingJiaItem;
import com.wl.jhm.R;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ping_jia_show)
public class PingJiaShowActivity extends BaseActivity {
    /**
     * Passed to the request callback and matched again in updateUI to pick out this reply.
     */
    private static final int MSG_PIN_JIA_AVERAGE = 0;

    @ViewInject(R.id.rv_pingjia)
    private RecyclerView rv_pingjia;
    @ViewInject(R.id.ratingBar_average)
    private SimpleRatingBar ratingBar_average;
    @ViewInject(R.id.show_historical)
    private TextView tv_show_historical;
    @ViewInject(R.id.is_show)
    TextView tv_empty;
    @ViewInject(R.id.show_ll)
    LinearLayout ll_ratings;
    @ViewInject(R.id.tv_pingjia_average)
    private TextView tv_pingjia_average;
    @ViewInject(R.id.tv_pingjia_numer)
    private TextView tv_pingjia_numer;

    @ViewInject(R.id.tv_all_pingjia)
    private TextView tv_all_pingjia;

    @ViewInject(R.id.ratingBar_all)
    private SimpleRatingBar ratingBar_all;

    @ViewInject(R.id.Satisfaction)
    private SimpleRatingBar Satisfaction;
    @ViewInject(R.id.Safety)
    private SimpleRatingBar Safety;
    @ViewInject(R.id.effectiveness)
    private SimpleRatingBar effectiveness;
    @ViewInject(R.id.quality)
    private SimpleRatingBar quality;
    private double avg_score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The logged-in user's ID is sent as text; the reply reaches updateUI through the handler.
        HttpUtils.getIntance().pinJiaAll(loginUser.Token, loginUser.ID + "", new CommonStringCallback(handler, MSG_PIN_JIA_AVERAGE));

    }

    /**
     * Expects a non-empty record list, which updateUI checks before calling, because the first
     * record is read directly.
     */
    private void init(final PingJiaItem pingJiaData) {
        avg_score = pingJiaData.getAvg_score();
        Log.e("avg_score", pingJiaData.getAvg_score() + "");
        // intValue truncates, so an average of 4.7 fills 4 stars while the text beside it shows
        // 4.7.
        ratingBar_average.setRating(Double.valueOf(avg_score).intValue());
        tv_pingjia_average.setText(avg_score + "");
        List<PingJiaItem.RetDataBean> dataList = pingJiaData.getRet_data();
        // The count is the number of records returned, for example 3 records give "3次".
        tv_pingjia_numer.setText(dataList.size() + "次");
        // The four detail bars and the overall bar show the first record's scores, not averages
        // over all records.
        PingJiaItem.RetDataBean retDataBean = dataList.get(0);

        ratingBar_all.setRating(Double.valueOf(retDataBean.getScore()).intValue());
        effectiveness.setRating(Double.valueOf(retDataBean.getSpeed_score()).intValue());//时效性
        Safety.setRating(Double.valueOf(retDataBean.getComplete_score()).intValue());//安全性
        quality.setRating(Double.valueOf(retDataBean.getManner_score()).intValue());//品质
        Satisfaction.setRating(Double.valueOf(retDataBean.getSatisfaction_score()).intValue());//满意

        rv_pingjia.setLayoutManager(new LinearLayoutManager(this));
        rv_pingjia.setAdapter(new PingjiaRecycleyAdapter(this, dataList));

        tv_show_historical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(PingJiaShowActivity.this,PingjiaShowHistoryActivity.class);
                // PingjiaShowHistoryActivity reads this back with getSerializableExtra under the
                // same key.
                intent.putExtra("pingJiadata",pingJiaData);
                Log.e("pingJiaItem",pingJiaData.getRet_data()+"");
                startActivity(intent);
            }
        });
    }


    @Event(R.id.rb_back)
    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void updateUI(JsonMsg jsonmsg) {
        super.updateUI(jsonmsg);
        switch (jsonmsg.what) {
            case MSG_PIN_JIA_AVERAGE:
                Log.e("datas", jsonmsg.jsonData.toString());
                PingJiaItem pingJiaItem = new Gson().fromJson(jsonmsg.jsonData.toString(), PingJiaItem.class);

                // Any exception while filling the views is printed and dropped, leaving the views
                // as laid out.
                try {
                    // This check is what keeps dataList.get(0) in init from failing on an empty
                    // list.
                    if (pingJiaItem.getRet_data() != null&&pingJiaItem.getRet_data().size()>0) {
                        init(pingJiaItem);
                    } else {
                        tv_empty.setVisibility(View.VISIBLE);
                        ll_ratings.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
