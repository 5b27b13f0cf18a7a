/*
 * Displays one of four agreement texts chosen by the integer "agreementType" intent extra, filling
 * the header, the body and, for some types, party, date and address rows. Types 0 and 1 show only
 * a header and body. Types 2 and 3 also fill party A from the "jiafang" extra, and type 3 adds
 * today's date and a fixed address. The header back button finishes the activity.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvato.utils.TimeUtils;
import com.wl.jhm.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register_agreement)
public class RegisterAgreementActivity extends BaseActivity {
    @ViewInject(R.id.register_agreement_title)
    private TextView agreement_title;
    @ViewInject(R.id.agreement_title)
    private TextView title;
    @ViewInject(R.id.tv_agreement)
    private TextView agreement;
    @ViewInject(R.id.jiafang)
    private TextView jiafang;
    @ViewInject(R.id.jiafang_address)
    private TextView jiafang_address;
    @ViewInject(R.id.jiafang_id)
    private TextView jiafang_id;
    @ViewInject(R.id.yifang)
    private TextView yifang;
    @ViewInject(R.id.yifang_address)
    private TextView yifang_address;
    @ViewInject(R.id.yifang_id)
    private TextView yifang_id;
    @ViewInject(R.id.ll_jiafang)
    private LinearLayout ll_jiafang;
    @ViewInject(R.id.ll_jiafang_address)
    private LinearLayout ll_jiafang_address;
    @ViewInject(R.id.ll_jiafang_id)
    private LinearLayout ll_jiafang_id;
    @ViewInject(R.id.ll_yifang)
    private LinearLayout ll_yifang;
    @ViewInject(R.id.ll_yifang_address)
    private LinearLayout ll_yifang_address;
    @ViewInject(R.id.ll_yifang_id)
    private LinearLayout ll_yifang_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra defaults to 0, so a launch without it shows the service agreement; any
        // value outside 0–3 goes to default and leaves the layout as inflated.
        int agreementType = intent.getIntExtra("agreementType", 0);
        switch (agreementType) {
            case 0:
                agreement_title.setText(R.string.activity_service_agreement);
                // Hides the inner title and both party rows because these texts name no
                // contracting parties.
                title.setVisibility(View.GONE);
                ll_jiafang.setVisibility(View.GONE);
                ll_yifang.setVisibility(View.GONE);
                agreement.setText(R.string.content_service_agreement);
                break;
            case 1:
                agreement_title.setText(R.string.activity_trading_rules);
                title.setVisibility(View.GONE);
                ll_jiafang.setVisibility(View.GONE);
                ll_yifang.setVisibility(View.GONE);
                agreement.setText(R.string.content_trading_rules);
                break;
            // Both party names come from extras here; if the caller supplied no "jiafang" or
            // "yifang", getStringExtra returns null for it.
            case 2:
                agreement_title.setText("《代开增值税专用发票协议》");
                title.setText("《代开增值税专用发票协议》");
                jiafang.setText(intent.getStringExtra("jiafang"));
                yifang.setText(intent.getStringExtra("yifang"));
                agreement.setText(R.string.content_vat_agreement);
                break;
            // Unlike type 2, party B comes from a string resource rather than an extra, so only
            // "jiafang" is read from the intent.
            case 3:
                agreement_title.setText(R.string.wuliuyunshuhetong);
                title.setText(R.string.wuliuyunshuhetong);
                jiafang.setText(intent.getStringExtra("jiafang"));
                yifang.setText(R.string.hb);


                // The date and address rows are looked up with findViewById instead of injected
                // fields, and they are made visible only in this case.
                View ll_time=findViewById(R.id.ll_time);
                ll_time.setVisibility(View.VISIBLE);
                // Stamps the current date, formatted with TimeUtils.DATE_FORMAT_DATE, each time
                // the screen is created; no date is taken from the intent.
                final String today=TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE);
                TextView time=(TextView)findViewById(R.id.time);
                time.setText(today);

                View ll_address=findViewById(R.id.ll_address);
                ll_address.setVisibility(View.VISIBLE);
                TextView address=(TextView)findViewById(R.id.address);
                address.setText(R.string.hb_address);


                agreement.setText(R.string.wuliuyunshuhetong_content);
                break;
            default:
                break;
        }
    }

    @Event(R.id.super_head_back)
    private void onBackClick(View view) {
        finish();
    }
}
