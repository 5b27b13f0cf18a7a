/*
 * Base for the app's screens. onCreate injects layout, views and click events through xUtils,
 * takes the logged-in User from the application and creates the loading dialog. Subclasses must
 * call super.onCreate before they use loginUser, loadingDialog or injected views. Network replies
 * arrive as Messages on handler: a negative what carries error text, otherwise obj is a JSON reply
 * whose ret_status picks the route. Only successful replies reach updateUI, with the request code
 * and the data object.
 */
package com.fenvato.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.obvato.LoadingDialog;
import com.fenvato.HBWLApplication;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class BaseActivity extends AppCompatActivity {
    protected User loginUser;
    protected LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        loginUser = ((HBWLApplication) x.app()).getLoginUser();
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Built when the field is initialised, before onCreate, so subclasses can pass it to
     * CommonStringCallback.
     */
    protected Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            JsonMsg rspData;
            // A negative what is treated as an error: obj's text is shown and logged, and no JSON
            // is parsed.
            if(msg.what<0) {
                if(loadingDialog!=null) loadingDialog.dismiss();
                Toast.makeText(BaseActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                Log.e("====Error",msg.obj.toString());
                return false;
            }
            try {
                JSONObject jsonObject=new JSONObject(msg.obj.toString());
                Log.e("ret_status   ",msg.obj.toString()+"");
                int status=jsonObject.getInt("ret_status");
                String errMsg=jsonObject.getString("ret_msg");
                Log.e("ret_status   ",status+"");
                JSONObject json=jsonObject.optJSONObject("ret_data");
                // When ret_data is missing or not an object, the whole reply becomes jsonData, so
                // updateUI still gets ret_status and ret_msg.
                if(json==null) json=jsonObject;
                // Only status 1 reaches updateUI. Status 901 or 1303 logs out and reruns the login
                // check. Any other status shows ret_msg. A parse failure closes the loading
                // dialog and says the operation failed.
                if(status==1){
                    rspData=new JsonMsg();
                    rspData.what=msg.what;
                    rspData.jsonData=json;
                    updateUI(rspData);
                    Log.e("====ok",msg.obj.toString());
                }else if(status==901||status==1303){
                    loginUser.logout();
                    loginUser.checkLogin(BaseActivity.this,new Intent(BaseActivity.this,MainActivity.class));
                }else{
                    if(loadingDialog!=null) loadingDialog.dismiss();
                    Toast.makeText(BaseActivity.this,errMsg,Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                if(loadingDialog!=null) loadingDialog.dismiss();
                Toast.makeText(BaseActivity.this,"操作失败",Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }


            return false;
        }
    });

    /**
     * Empty hook; subclasses override it and test rspData.what, which holds the request code the
     * call was made with.
     */
    protected void updateUI(JsonMsg rspData){

    }

    /**
     * Returns this package's versionName, or null if the lookup throws NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
