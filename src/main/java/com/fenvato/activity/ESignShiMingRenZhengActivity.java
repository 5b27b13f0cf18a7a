/*
 * Runs a face liveness check and compares the captured photo with the name and ID number passed in
 * by the caller, finishing with RESULT_OK when the match is close enough. onCreate reads the
 * "username" and "cardnumber" extras. Tapping tv_interactive launches the liveness screen through
 * CDPDataApi, and onActivityResult either keeps the returned bitmap in mActiveBitmap or turns the
 * failure code into a toast. The next button needs that bitmap before it sends all three values to
 * the image-compare API, and the JSON reply decides whether the activity closes.
 */
package com.fenvato.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvato.utils.AndPermissionUtils;
import com.fenvato.vo.ImageCompareModel;
import com.wl.jhm.R;

import java.text.DecimalFormat;

import library.cdpdata.com.cdplibrary.CDPDataApi;
import library.cdpdata.com.cdplibrary.bean.BaseModel;
import library.cdpdata.com.cdplibrary.call.CallBackListener;
import library.cdpdata.com.cdplibrary.util.GsonUtils;
import library.cdpdata.com.cdplibrary.util.IntentUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_esign_shi_ming_ren_zheng)
public class ESignShiMingRenZhengActivity extends BaseActivity {

    /**
     * Read from the launching Intent's extras. Both stay null if the caller omits them, and they
     * go to the compare call as they are.
     */
    private String realUserName;
    private String realCardNumber;

    /**
     * Set only by a successful liveness result. The compare button refuses to run while it is
     * null.
     */
    private Bitmap mActiveBitmap;

    @ViewInject(R.id.iv_interactive)
    ImageView mIvInteractive;

    @ViewInject(R.id.tv_interactive)
    TextView mTvInteractive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        realUserName = getIntent().getStringExtra("username");
        realCardNumber = getIntent().getStringExtra("cardnumber");

        AndPermissionUtils.requestAndPermissions(this, this, 1, 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo is read through IntentUtils, not from data, and the request code is not
        // checked, so any OK result replaces the current photo.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = IntentUtils.getBimmapFromPath();
            mIvInteractive.setImageBitmap(bitmap);
            // The captured photo takes the place of the tv_interactive prompt, which is also the
            // view that starts the check.
            mTvInteractive.setVisibility(View.GONE);
            mActiveBitmap = bitmap;
        } else {
            // RESULT_OK is -1 on Android, so every other code, including 0 for a cancelled screen,
            // goes to the message lookup.
            showErrorMessage(resultCode);
        }
    }

    @Event(R.id.tv_interactive)
    private void onInterActiveClick(View view) {
        LogUtil.d("onInterActiveClick");
        CDPDataApi.getInstance().startInteractiveActivity(ESignShiMingRenZhengActivity.this, getApplicationContext());
    }

    @Event(R.id.btn_next)
    private void onCompareClick(View view) {


        if(mActiveBitmap==null){
            Toast.makeText(this,"请上传本人活体检测照片",Toast.LENGTH_SHORT).show();
        }else{
            loadingDialog.show("对比中...");
            CDPDataApi.getInstance().callImageCompareGroupApi(realUserName, realCardNumber, mActiveBitmap, 1, new CallBackListener() {
                @Override
                public void onSuccess(String json) {
                    loadingDialog.dismiss();
                    // The reply is parsed into a BaseModel whose data holds an ImageCompareModel.
                    // When data is null, the server's msg is shown instead of a score.
                    BaseModel resultModel = GsonUtils.getInstance().fromJson(json, ImageCompareModel.class);
                    LogUtil.d("对比结果：" + json);
                    if (resultModel.data != null) {
                        // The toast shows two decimals, but the 0.8 test uses the raw score. For
                        // example, 0.796 displays as 0.80 yet is below 0.8, so the screen stays
                        // open.
                        DecimalFormat df = new DecimalFormat("######0.00");
                        Toast.makeText(ESignShiMingRenZhengActivity.this, "匹配相似度：" + df.format(((ImageCompareModel) resultModel.data).score), Toast.LENGTH_SHORT).show();
                        // Only a score of at least 0.8 reports success to the caller. A lower
                        // score leaves just the toast, and the user can try again.
                        if (((ImageCompareModel) resultModel.data).score >= 0.8) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } else {
                        Toast.makeText(ESignShiMingRenZhengActivity.this, resultModel.msg, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(String error) {
                    // A failure dismisses the dialog and only logs the error; no toast is shown.
                    loadingDialog.dismiss();
                    LogUtil.d(error);
                }
            });
        }
    }

    @Event(R.id.back)
    private void onBack(View view) {
        finish();
    }

    // Maps the liveness-detection result code to an error message
    private void showErrorMessage(int resultCode) {
        // -1 marks an unmapped code. Codes missing from the switch, such as 1, 13, 15 or 21, show
        // nothing.
        int messageId = -1;
        switch (resultCode) {
            case 0:
                messageId = R.string.txt_error_canceled;
                break;
            case 2:
                messageId = R.string.txt_error_permission;
                break;
            case 3:
                messageId = R.string.txt_error_camera;
                break;
            case 4:
                messageId = R.string.txt_error_license_not_found;
                break;
            case 5:
                messageId = R.string.txt_error_state;
                break;
            case 6:
                messageId = R.string.txt_error_license_expire;
                break;
            case 7:
                messageId = R.string.txt_error_license_package_name;
                break;
            case 8:
            // Codes 8, 17 and 18 share one licence message.
            case 17:
            case 18:
                messageId = R.string.txt_error_license;
                break;
            case 9:
                messageId = R.string.txt_error_timeout;
                break;
            case 10:
                messageId = R.string.txt_error_model;
                break;
            case 11:
                messageId = R.string.txt_error_model_not_found;
                break;
            case 12:
                messageId = R.string.error_api_key_secret;
                break;
            case 14:
                messageId = R.string.error_server;
                break;
            case 16:
                messageId = R.string.txt_error_action_over;
                break;
            case 19:
                messageId = R.string.txt_error_face_cover_detecting;
                break;
            case 20:
                messageId = R.string.txt_error_server_timeout;
                break;
            case 22:
                messageId = R.string.invalid_arguments;
                break;
            case 23:
                messageId = R.string.txt_error_action_fail;
                break;
        }
        if (messageId > -1) {
            Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
        }
    }
}
