/*
 * Shows the full detail of a single rating: the overall and four part scores, the rated user's
 * name and phone, and the comment text. onCreate takes the rating id from a Bundle nested under
 * "id", requests it with pinJiaAll and callback value 0, and updateUI parses the reply with Gson
 * into a PingJiaAllitem for init.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obvato.SimpleRatingBar;
import com.google.gson.Gson;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.PingJiaAllitem;
import com.wl.jhm.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pingjia_all)
public class PingjiaAllActivity extends BaseActivity {
    @ViewInject(R.id.all)
    SimpleRatingBar all;
    @ViewInject(R.id.Satisfaction_all)
    SimpleRatingBar Satisfaction_all;
    @ViewInject(R.id.Safety_all)
    SimpleRatingBar Safety_all;
    @ViewInject(R.id.effectiveness_all)
    SimpleRatingBar effectiveness_all;
    @ViewInject(R.id.quality_all)
    SimpleRatingBar quality_all;
    @ViewInject(R.id.pingjiaall_content)
    TextView  pingjiaall_content;
    @ViewInject(R.id.tv_pingjia_phone)
    TextView tv_pingjia_phone;
    @ViewInject(R.id.tv_pingjia_name)
    TextView tv_pingjia_name;

    /**
     * Copies each field of the parsed item into its own view; the scores are already whole
     * numbers.
     */
    private void init(PingJiaAllitem data) {

        int  average_score=data.getAverage_score();//综合评分
        String evaluate_content=data.getEvaluate_content();//评价
        String evaluate_user_bei_name=data.getEvaluate_user_bei_name();//被评论用户姓名
        long  evaluate_user_bei_phone=data.getEvaluate_user_bei_phone();//被评论用户手机号
        int  complete_score=data.getComplete_score();//安全性
        int  manner_score=data.getManner_score();//品质
        int  satisfaction_score=data.getSatisfaction_score();//满意度
        int  speed_score=data.getSpeed_score();//时效性

        // Converting an int through Double.valueOf and intValue gives back the same int, so each
        // bar shows the score unchanged.
        all.setRating(Double.valueOf(average_score).intValue());
        effectiveness_all.setRating(Double.valueOf(speed_score).intValue());
        Safety_all.setRating(Double.valueOf(complete_score).intValue());
        quality_all.setRating(Double.valueOf(manner_score).intValue());
        Satisfaction_all.setRating(Double.valueOf(satisfaction_score).intValue());
        tv_pingjia_name.setText(evaluate_user_bei_name);
        // The phone is held as a long and turned into text by concatenation.
        tv_pingjia_phone.setText(evaluate_user_bei_phone+"");
        pingjiaall_content.setText(evaluate_content);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The caller must put a Bundle under "id" with an int under "id", as
        // PingjiaShowHistoryActivity does; Bundle.getInt returns 0 when that key is absent.
        Bundle idBundle = intent.getBundleExtra("id");
        final int ratingId = idBundle.getInt("id");
        // Uses the same endpoint as PingJiaShowActivity, but sends the rating id in place of a
        // user id.
        HttpUtils.getIntance().pinJiaAll(loginUser.Token,ratingId+"",new CommonStringCallback(handler,0));

    }
    @Event(R.id.rb_back)
    private void  onBack(View view){
         finish();

    }
    @Override
    protected void updateUI(JsonMsg jsonmsg) {
        super.updateUI(jsonmsg);
        switch (jsonmsg.what) {
            // Without a break this is the last case, so nothing falls through.
            case 0:
                Log.e("pingjiaAllData",jsonmsg.jsonData.toString());
                PingJiaAllitem allData = new Gson().fromJson(jsonmsg.jsonData.toString(), PingJiaAllitem.class);
                init(allData);
        }
    }
}
