/*
 * A settings screen whose rows open the privacy policy and the user agreement through
 * loginUser.checkLogin and show a push-preference dialog; the header back button closes it.
 */
package com.fenvato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.wl.jhm.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Bound by a numeric view id rather than an R constant; it fires only if that value matches a
     * view in activity_setting.
     */
    @Event(2131230878)
    private void onPrivacyPolicyClick(View view) {
        // The target intent is handed to loginUser.checkLogin instead of being started directly
        // with startActivity.
        loginUser.checkLogin(this, new Intent(this, PrivacyPolicyActivity.class));
    }

    @Event(R.id.tv_user_agreement)
    private void onUserAgreementClick(View view) {
        loginUser.checkLogin(this, new Intent(this, YongHuXieYiActivity.class));
    }

    @Event(R.id.tv_tuisong)
    private void onTuiSongClick(View view) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("个性化推送");
        builder1.setMessage("请选择个性化推送设置?");
        // Either choice shows its toast and then finishes the activity, so the settings screen
        // closes once the dialog is answered; this method writes no preference.
        builder1.setPositiveButton("开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //开启
                Toast.makeText(SettingActivity.this, "开启成功！", Toast.LENGTH_SHORT).show();
                SettingActivity.this.finish();
            }
        });
        builder1.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //关闭
                Toast.makeText(SettingActivity.this, "关闭成功！", Toast.LENGTH_SHORT).show();
                SettingActivity.this.finish();
            }
        });
        builder1.show();

    }

    @Event(R.id.super_head_back)
    private void onBackClick(View view) {
        finish();
    }
}
