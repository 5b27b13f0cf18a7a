/*
 * Shows account balance figures from a user-info request sent on creation and again on every
 * resume; both requests post DISPLAY_ON_SCREEN to the handler. updateUI parses the response into
 * userInfo and writes four amounts. Three entries open ZhangHuChongZhiTiXianActivity with function
 * 1, 2 or 3, passing that parsed userInfo.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.UserInfo;
import com.fenvato.vo.WaybillItem;
import com.wl.jhm.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_zhang_hu_guan_li)
public class ZhangHuGuanLiActivity extends BaseActivity {

    private static final int DISPLAY_ON_SCREEN = 0;
    private static final int MSG_WAYBILL_INFO = 1;
    private UserInfo userInfo;
    private WaybillItem waybillItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume follows onCreate, so the first opening sends this request twice; the later
        // response overwrites the figures.
        HttpUtils.getIntance().getUserInfo(loginUser.Token,
                new CommonStringCallback(handler, DISPLAY_ON_SCREEN));
    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpUtils.getIntance().getUserInfo(loginUser.Token,
                new CommonStringCallback(handler, DISPLAY_ON_SCREEN));
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        switch (msg.what) {
            case DISPLAY_ON_SCREEN:
                userInfo = UserInfo.parseUserInfo(msg.jsonData);
                Log.e("parseUserInfo       ", msg.jsonData.toString());
                // The headline balance is account_banlance plus oil_fee, while the withdrawable
                // figure below shows account_banlance alone.
                String yueFenxi = (String.valueOf(userInfo.account_banlance + userInfo.oil_fee));// 账户余额
                ((TextView) findViewById(R.id.tv_zhanghuyue))
                        .setText(yueFenxi);
                String youfeiFenxi = (String.valueOf(userInfo.oil_fee));//油费
                ((TextView) findViewById(R.id.tv_zhanghuyue_youfei))
                        .setText(youfeiFenxi);
                String guolufeiFenxi = String.valueOf(userInfo.yufuguolufei);
                ((TextView) findViewById(R.id.tv_zhanghuyue_guolufei))
                        .setText(guolufeiFenxi);

                // The same value that withdrawal mode prefills as its amount and available
                // balance.
                String ketixian = String.valueOf(userInfo.account_banlance);
                ((TextView) findViewById(R.id.tv_zhanghuyue_ketixian))
                        .setText(ketixian);
                break;
            default:
                break;
        }
    }

    @Event(R.id.iv_back)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.ll_zhifubao)
    private void onChongZhiClick(View view) {
        // The target reads userInfo fields in onCreate, so these entries rely on a user-info
        // response having arrived first.
        Intent intent = new Intent(this, ZhangHuChongZhiTiXianActivity.class);
        intent.putExtra("function", 1);
        intent.putExtra("userInfo", userInfo);
        startActivity(intent);
    }

    @Event(R.id.ll_yinhangka)
    private void onYinHangKaClick(View view) {
        Intent intent = new Intent(this, ZhangHuChongZhiTiXianActivity.class);
        intent.putExtra("function", 3);
        intent.putExtra("userInfo", userInfo);
        startActivity(intent);
    }

    @Event(R.id.ll_tixian)
    private void onTiXianClick(View view) {
        Intent intent = new Intent(this, ZhangHuChongZhiTiXianActivity.class);
        intent.putExtra("function", 2);
        intent.putExtra("userInfo", userInfo);
        startActivity(intent);
    }
}
