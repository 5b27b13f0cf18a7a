/*
 * Registers a shipper account from a phone number, an SMS code and an agreement checkbox. Tapping
 * send-code checks the number, requests a code and disables the button for a two-minute countdown.
 * Tapping register validates the inputs and calls registerTuoYunUser. Replies come back to
 * updateUI through the handler; a registration reply is parsed into loginUser, kept with
 * keepLogin, and the screen closes. A link swaps to the carrier sign-up screen.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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

@ContentView(R.layout.activity_register_huo_zhu)
public class RegisterHuoZhuActivity extends BaseActivity {
    /**
     * Message tags for the two requests, the same values the carrier screen uses; only
     * MSG_REG_USER is acted on in updateUI.
     */
    protected static final int MSG_SEND_CODE = 1;
    protected static final int MSG_REG_USER = 2;

    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.btn_sendcode)
    private TextView btn_sendcode;
    @ViewInject(R.id.registerHuoZhu_agree)
    private CheckBox register_agree;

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
        // startCount runs without waiting for the reply, so the 120-second lock applies whether or
        // not a code is delivered.
        HttpUtils.getIntance().sendCode(mobile, new CommonStringCallback(handler, MSG_SEND_CODE));
        startCount();
    }

    @Event(R.id.tv_service_agreement)
    private void onServiceAgreementClick(View view) {
        Intent intent = new Intent(RegisterHuoZhuActivity.this,
                RegisterAgreementActivity.class);
        intent.putExtra("agreementType", 0);
        startActivity(intent);
    }
    @Event(R.id.tv_privacy_policy)
    private void onPrivacyPolicyClick(View view) {
        Intent intent = new Intent(RegisterHuoZhuActivity.this,
                PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    @Event(R.id.tv_trading_rules)
    private void onTradingRulesClick(View view) {
        Intent intent = new Intent(RegisterHuoZhuActivity.this,
                RegisterAgreementActivity.class);
        intent.putExtra("agreementType", 1);
        startActivity(intent);
    }

    /**
     * Unlike the carrier screen, no identity is sent. Validation runs phone, then code, then
     * agreement, and stops at the first failure.
     */
    @Event(R.id.btn_registerHuoZhu)
    private void onRegisterHuoZhuClick(View view) {
        String mobile = et_mobile.getText().toString();
        String code = et_code.getText().toString();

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

        HttpUtils.getIntance().registerTuoYunUser(mobile, code,
                new CommonStringCallback(handler, MSG_REG_USER));
    }

    @Event(R.id.tv_ccreg)
    private void onRegisterChengYunRenClick(View view) {
        Intent intent = new Intent(RegisterHuoZhuActivity.this,
                RegisterChengYunRenActivity.class);
        startActivity(intent);
        // Finishing here means that pressing back on the carrier screen does not return to this
        // one.
        finish();
    }

    @Override
    protected void updateUI(JsonMsg jsonMsg) {
        super.updateUI(jsonMsg);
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
        // A new timer is created on each call. While it runs, the disabled button takes no clicks,
        // and once it finishes a tap starts a fresh 120000 ms countdown.
        CountDownTimer countDownTimer = new CountDownTimer(2 * 60 * 1000,
                1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // e.g. 59999 ms left shows "59s", because the division truncates.
                btn_sendcode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Restores the button's label and re-enables it so a new code can be requested.
                btn_sendcode.setText("验证码");
                btn_sendcode.setEnabled(true);
            }
        };
        btn_sendcode.setEnabled(false);
        countDownTimer.start();
    }
}
