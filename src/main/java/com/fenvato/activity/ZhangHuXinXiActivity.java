/*
 * Shows the user's account details: onCreate fetches user info once, and on the DISPLAY_ON_SCREEN
 * response updateUI parses it and initPage writes name, role, balance, score, driver and
 * certification status.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.UserInfo;
import com.wl.jhm.R;

import org.xutils.view.annotation.Event;

public class ZhangHuXinXiActivity extends BaseActivity {

    private static final int DISPLAY_ON_SCREEN = 0;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set by hand because this class has no @ContentView annotation, unlike the other two
        // screens.
        setContentView(R.layout.activity_zhang_hu_xin_xi);
        HttpUtils.getIntance().getUserInfo(loginUser.Token,
                new CommonStringCallback(handler, DISPLAY_ON_SCREEN));
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        switch (msg.what) {
            case DISPLAY_ON_SCREEN:
                userInfo = UserInfo.parseUserInfo(msg.jsonData);
                // initPage reads userInfo, so it must run after the parse above.
                initPage();
                break;
            default:
                break;
        }
    }

    /**
     * Looks each view up on every call; nothing refetches on resume, so the values stay as first
     * loaded.
     */
    private void initPage() {
        ((TextView) findViewById(R.id.tv_zhanghuxinxi_xingming)).setText(userInfo.username);// 姓名
        ((TextView) findViewById(R.id.tv_zhanghuxinxi_juese)).setText(userInfo.getUserRole());// 角色
        ((TextView) findViewById(R.id.tv_zhanghuxinxi_yue)).setText(String
                .valueOf(userInfo.account_banlance));
        ((TextView) findViewById(R.id.tv_zhanghuxinxi_jifen)).setText(String
                .valueOf(userInfo.score));
        ((TextView) findViewById(R.id.tv_zhanghuxinxi_issiji)).setText(userInfo.getIsDriver());
        ((TextView) findViewById(R.id.tv_zhanghuxinxi_isrenzheng)).setText(userInfo
                .getIsCertification());
    }

    @Event(R.id.iv_back)
    private void onBackClick(View view) {
        finish();
    }
}
