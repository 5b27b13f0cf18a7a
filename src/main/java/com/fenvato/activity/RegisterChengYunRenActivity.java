/*
 * Registers a carrier account from a phone number, an SMS code, a driver-or-company choice and an
 * agreement checkbox. Sending a code checks the number, fires the request and locks the send
 * button for a two-minute countdown. Registering validates the inputs and posts them to the
 * server. Both requests report through the shared handler under the tags below, and updateUI acts
 * only on the registration tag: it saves the returned user, keeps the login and closes. Links open
 * agreement screens by type or switch to the shipper sign-up screen.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.JsonMsg;
import com.wl.jhm.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register_cheng_yun_ren_new)
public class RegisterChengYunRenActivity extends BaseActivity {

    /**
     * These tags are passed to CommonStringCallback so that replies reaching updateUI can be told
     * apart by their what field.
     */
    protected static final int MSG_SEND_CODE = 1;
    protected static final int MSG_REG_USER = 2;

    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.btn_sendcode)
    private TextView btn_sendcode;
    @ViewInject(R.id.registerChengyunren_agree)
    private CheckBox register_agree;

    @ViewInject(R.id.rb_siji)
    RadioButton rb_siji;
    @ViewInject(R.id.rb_qiye)
    RadioButton rb_qiye;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Event(R.id.super_head_back)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.btn_sendcode)
    private void onSendCodeClick(View view) {
        String mobile = et_mobile.getText().toString();
        if (!StringUtils.isMobile(mobile)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The countdown starts right after the request is sent, without waiting for the reply, so
        // the button stays locked whatever the request's outcome.
        HttpUtils.getIntance().sendCode(mobile, new CommonStringCallback(handler, MSG_SEND_CODE));
        startCount();
    }

    @Event(R.id.tv_service_agreement)
    private void onServiceAgreementClick(View view) {
        Intent intent = new Intent(RegisterChengYunRenActivity.this,
                RegisterAgreementActivity.class);
        intent.putExtra("agreementType", 0);
        startActivity(intent);
    }

    @Event(R.id.tv_trading_rules)
    private void onTradingRulesClick(View view) {
        Intent intent = new Intent(RegisterChengYunRenActivity.this,
                RegisterAgreementActivity.class);
        intent.putExtra("agreementType", 1);
        startActivity(intent);
    }

    @Event(R.id.tv_privacy_policy)
    private void onPrivacyPolicyClick(View view) {
        Intent intent = new Intent(RegisterChengYunRenActivity.this,
                PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    @Event(R.id.tv_VAT_agreement)
    private void onVATAgreementClick(View view) {
        Intent intent = new Intent(RegisterChengYunRenActivity.this,
                RegisterAgreementActivity.class);
        // Type 2 is the VAT invoice agreement; only the party A text is supplied, as a generic
        // label for the user about to register.
        intent.putExtra("agreementType", 2);
        intent.putExtra("jiafang", "即将注册为承运人的用户");
        startActivity(intent);
    }

    /**
     * Bound by a numeric view id rather than an R constant, so it fires only while that value
     * matches a view in this layout.
     */
    @Event(2131230882)
    private void onRegisterChengYunRenClick(View view) {
        String mobile = et_mobile.getText().toString();
        String code = et_code.getText().toString();
        // -1：未选择身份   0：司机   1：企业
        int identity =-1;
        // If neither radio button is checked, identity stays -1 and is still sent, since no check
        // below looks at it.
        if (rb_siji.isChecked()) {
            identity = 0;
        } else if (rb_qiye.isChecked()) {
            identity = 1;
        }

        // Checks run in the order phone, then code, then agreement; the first failure shows its
        // toast and returns, so each tap shows at most one message.
        if (!StringUtils.isMobile(mobile)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(code)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!register_agree.isChecked()) {
            Toast.makeText(this,
                    "需要您仔细阅读相关协议，并同意",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        HttpUtils.getIntance().registerChengYunUser(mobile, code,identity,
                new CommonStringCallback(handler, MSG_REG_USER));

    }

    @Event(R.id.tv_hzreg)
    private void onRegisterHuoZhuClick(View view) {
        Intent intent = new Intent(RegisterChengYunRenActivity.this,
                RegisterHuoZhuActivity.class);
        startActivity(intent);
        // Finishes this screen after starting the shipper one, so the two sign-up screens replace
        // each other instead of stacking.
        finish();
    }

    @Override
    protected void updateUI(JsonMsg jsonMsg) {
        super.updateUI(jsonMsg);
        // Send-code replies carry MSG_SEND_CODE and get no handling here beyond the base class.
        if (jsonMsg.what == MSG_REG_USER) {
            Toast.makeText(this, "注册成功！", Toast.LENGTH_SHORT).show();
            loginUser.parseUser(jsonMsg.jsonData);
            loginUser.keepLogin();
            finish();
        }
    }

    /**
     * 开始计时
     */
    public void startCount() {
        CountDownTimer countDownTimer = new CountDownTimer(2 * 60 * 1000,
                1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, e.g. 45300 ms left shows "45s".
                btn_sendcode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Only when the full 120000 ms (2 * 60 * 1000) has elapsed does the button reset
                // its label and become clickable again.
                btn_sendcode.setText("验证码");
                btn_sendcode.setEnabled(true);
            }
        };
        btn_sendcode.setEnabled(false);
        countDownTimer.start();
    }
}
