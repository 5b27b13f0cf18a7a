/*
 * Checks the typed mobile number and SMS code, then sends them through HttpUtils with a
 * CommonStringCallback bound to the inherited handler. updateUI acts only on the MSG_LOGIN reply:
 * it parses the reply into the shared loginUser, keeps it, and moves on. Sending a code locks the
 * send button for a two-minute countdown. Both the form path and a login kept from an earlier run
 * end in onLoggedIn, which always finishes this activity.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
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

/**
 * Login by mobile number and SMS code. A user still logged in from the last start goes straight on.
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    /**
     * Message codes given to each request's CommonStringCallback and handed back as jsonMsg.what,
     * so updateUI can tell the replies apart; only MSG_LOGIN has its own branch here.
     */
    protected static final int MSG_SEND_CODE = 1;
    protected static final int MSG_LOGIN = 2;

    @ViewInject(R.id.et_mobile)
    private EditText et_mobile;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.btn_sendcode)
    private TextView btn_sendcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A login kept from an earlier run goes straight to onLoggedIn, which finishes this screen
        // before the form is used.
        if (loginUser.isLogin()) {
            onLoggedIn();
        }
    }

    @Event(R.id.btn_sendcode)
    private void onSendCodeClick(View view) {
        String mobile = et_mobile.getText().toString();
        // The number is checked before any request; a bad number shows a toast and sends nothing,
        // so no countdown starts.
        if (!StringUtils.isMobile(mobile)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpUtils.getIntance().sendCode(mobile, new CommonStringCallback(handler, MSG_SEND_CODE));
        // The countdown starts once the request is queued, not when the reply arrives, so the
        // button stays locked for the full two minutes whatever the reply.
        startCount();
    }

    @Event(R.id.btn_login)
    private void onLoginClick(View view) {
        String mobile = et_mobile.getText().toString();
        String code = et_code.getText().toString();
        if (!StringUtils.isMobile(mobile)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only an empty code is caught here; whether the code is right is decided by the server's
        // login reply.
        if (StringUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is dismissed in updateUI's MSG_LOGIN branch.
        loadingDialog.show("登录中...");
        HttpUtils.getIntance().login(mobile, code, new CommonStringCallback(handler, MSG_LOGIN));
    }

    @Event(R.id.tv_register)
    private void onRegisterClick(View view) {
        startActivity(new Intent(this, RegisterHuoZhuActivity.class));
    }

    @Override
    protected void updateUI(JsonMsg jsonMsg) {
        super.updateUI(jsonMsg);
        if (jsonMsg.what == MSG_LOGIN) {
            loadingDialog.dismiss();
            // The order matters: the user is filled from the reply before keepLogin stores it and
            // before onLoggedIn reads InterIntent from the same object.
            loginUser.parseUser(jsonMsg.jsonData);
            loginUser.keepLogin();
            onLoggedIn();
        }
    }

    /** Runs the screen that asked for the login, else opens the main screen. */
    private void onLoggedIn() {
        if (loginUser.InterIntent != null) {
            loginUser.interceptor();
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // Finishing takes the login screen off the back stack, so Back from the next screen does
        // not return here.
        finish();
    }

    public void startCount() {
        // 2 * 60 * 1000 = 120000 ms in steps of 1000 ms; each tick shows the whole seconds left by
        // integer division, e.g. 119400 ms shows as 119s.
        CountDownTimer countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_sendcode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                btn_sendcode.setText("验证码");
                btn_sendcode.setEnabled(true);
            }
        };
        // The button is disabled before the timer starts so a second tap cannot start a second
        // timer; onFinish restores the label and enables it again.
        btn_sendcode.setEnabled(false);
        countDownTimer.start();
    }
}
