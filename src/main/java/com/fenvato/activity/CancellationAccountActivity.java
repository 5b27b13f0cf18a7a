/*
 * Asks the server to close the current account when btnCancel is pressed. On the success reply it
 * logs the user out and opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, which finishes any
 * activities above an existing LoginActivity in the task.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvato.HBWLApplication;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.wl.jhm.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_cancellation_account)
public class CancellationAccountActivity extends BaseActivity {

    private final static int MSG_LOG_OFF = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Event({R.id.btnCancel})
    private void onCommitClick(View view){
        // No loading dialog is shown; errors come back through BaseActivity's handler as toasts.
        HttpUtils.getIntance().loginOff(loginUser.Token,new CommonStringCallback(handler,MSG_LOG_OFF));
    }

    @Event({2131230834})
    private void onBackClick(View view){
        finish();
    }

    @Override
    protected void updateUI(JsonMsg rspData) {
        super.updateUI(rspData);
        if(rspData.what != MSG_LOG_OFF)
        {
            Toast.makeText(this,"注销失败",Toast.LENGTH_SHORT).show();
        }
        else{
            Log.e("asdxx","okokokok");
            ((HBWLApplication) x.app()).getLoginUser().logout();
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            Toast.makeText(this,"注销成功",Toast.LENGTH_SHORT).show();
        }
    }

}
