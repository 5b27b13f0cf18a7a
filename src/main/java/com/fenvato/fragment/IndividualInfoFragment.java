/*
 * Collects the front and back images of an ID card, reads them with OCR to fill the form, then
 * runs a liveness check and face comparison before uploading both images. Each side is picked in
 * the image grid, compressed with Luban, previewed and passed to dealOcrHandler. The handler calls
 * CDPDataApi OCR and fills the name, number, address or expiry fields. deal() checks the form and
 * starts the liveness activity, whose result triggers a face comparison against the typed name and
 * number. A passing score uploads both images, and updateUI stores each server URL until
 * nextStepIfPicsUploaded moves the host activity on.
 */
package com.fenvato.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvato.activity.AuthenticationActivity;
import com.fenvato.usercontrol.PhotoViewDialog;
import com.fenvato.utils.AndPermissionUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.ImageCompareModel;
import com.fenvato.vo.JsonMsg;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.wl.jhm.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import library.cdpdata.com.cdplibrary.CDPDataApi;
import library.cdpdata.com.cdplibrary.bean.BaseModel;
import library.cdpdata.com.cdplibrary.call.CallBackListener;
import library.cdpdata.com.cdplibrary.util.Constant;
import library.cdpdata.com.cdplibrary.util.GsonUtils;
import library.cdpdata.com.cdplibrary.util.IntentUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.fragment_individual_info)
public class IndividualInfoFragment extends BaseFragment {

    //身份证正面照的本地地址
    private String idCardPositivePicPath;
    //身份证反面照的本地地址
    private String idCardNegativePicPath;
    //身份证正面照的服务端地址
    private String idCardPositivePic;
    //身份证反面照的服务端地址
    private String idCardNegativePic;
    /**
     * Never gets its own upload; updateUI copies the front image's server URL into it.
     */
    private String idCardHandheldPic;
    /**
     * These two values are both the image picker request codes and the `what` codes of the upload
     * callbacks, so onActivityResult and updateUI share one switch vocabulary.
     */
    public final static int PIC_IDCARD_POSITIVE = 1;
    public final static int PIC_IDCARD_NEGATIVE = 2;
    /**
     * Used only as the message code sent to dealOcrHandler; the handler ignores it and reads
     * pickedSide instead.
     */
    public final static int PIC_IDCARD_OCR = 3;

    /**
     * Front OCR writes name, number and address, and back OCR writes ee_end_time; nothing in this
     * class writes the two emergency fields.
     */
    @ViewInject(R.id.ee_username)
    private TextView ee_username;
    @ViewInject(R.id.ee_idcard_number)
    private TextView ee_idcard_number;
    @ViewInject(R.id.ee_user_address)
    private TextView ee_user_address;
    @ViewInject(R.id.ee_emergency_contact)
    private TextView ee_emergency_contact;


    @ViewInject(R.id.ee_emergency_mobile)
    private TextView ee_emergency_mobile;

    @ViewInject(R.id.iv_preview_idcard_negative)
    private ImageView iv_preview_idcard_negative;
    @ViewInject(R.id.iv_preview_idcard_positive)
    private ImageView iv_preview_idcard_positive;
    @ViewInject(R.id.ee_end_time)
    private TextView ee_end_time;

    /**
     * Created in onViewCreated, so the preview click handlers rely on the view having been created
     * first.
     */
    private PhotoViewDialog photoViewDialog;

    /**
     * Snapshots of the name and number taken when the liveness result arrives, and sent to the
     * face comparison.
     */
    private String realUserName;
    private String realCardNumber;
    /**
     * Sent by deal() when it starts the liveness activity; onActivityResult checks it only when
     * the result code is not 1004.
     */
    public static final int REQUEST_REAL_RESULT = 8;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resetting here means a recreated view starts with empty values.
        realUserName = "";
        realCardNumber = "";
        photoViewDialog = new PhotoViewDialog(getActivity());

    }

    @Event(R.id.iv_preview_idcard_positive)
    private void onPreviewIDCardPositiveClick(View view) {
        // Shows the compressed local file, not the uploaded copy.
        Drawable drawable = Drawable.createFromPath(idCardPositivePicPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_preview_idcard_negative)
    private void onPreviewIDCardNegativeClick(View view) {
        Drawable drawable = Drawable.createFromPath(idCardNegativePicPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.ll_pic_idcard_positive)
    private void onIDCardPositiveClick(View view) {
        AndPermissionUtils.requestAndPermissions(getActivity(), getActivity(), 1, 1);
        Intent intent = new Intent(getActivity(), ImageGridActivity.class);

        // The chosen image comes back in onActivityResult with PIC_IDCARD_POSITIVE as the request
        // code.
        startActivityForResult(intent, PIC_IDCARD_POSITIVE);
    }

    @Event(R.id.ll_pic_idcard_negative)
    private void onPicIDCardNegativeClick(View view) {
        AndPermissionUtils.requestAndPermissions(getActivity(), getActivity(), 1, 1);
        Intent intent = new Intent(getActivity(), ImageGridActivity.class);

        startActivityForResult(intent, PIC_IDCARD_NEGATIVE);
    }

    /**
     * 0 until the first image is compressed, then 1 for front or 2 for back. It is shared by the
     * compression callback, the OCR handler and the OCR reply, so the most recent pick decides
     * which fields a reply fills.
     */
    private int pickedSide = 0;

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1004: 图片选择器返回选中图片
        if (resultCode == 1004) {
            if (data != null) {

                // Only the first picked item is used; any further selections are ignored.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                String path = images.get(0).path;
                LogUtil.d("image path:" + path);
                // Compression runs asynchronously and reports back through the listener below, so
                // the paths and previews change only after it succeeds.
                Luban.with(getContext())
                        .load(path)
                        .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                switch (requestCode) {
                                    case PIC_IDCARD_POSITIVE:
                                        // The compressed file's path replaces the picked one, so
                                        // the preview, OCR, deal() checks and later upload all use
                                        // the compressed copy.
                                        idCardPositivePicPath = file.getAbsolutePath();
                                        dealOcrHandler.sendEmptyMessage(PIC_IDCARD_OCR);
                                        // pickedSide tells the OCR handler which image to read and
                                        // which fields to fill. It must be set before that message
                                        // is handled, and it is read again when the OCR result
                                        // arrives.
                                        pickedSide = 1;
                                        ImageLoader.getInstance().displayImage("file://" + idCardPositivePicPath, iv_preview_idcard_positive);
                                        break;
                                    case PIC_IDCARD_NEGATIVE:
                                        pickedSide = 2;
                                        idCardNegativePicPath = file.getAbsolutePath();
                                        dealOcrHandler.sendEmptyMessage(PIC_IDCARD_OCR);
                                        ImageLoader.getInstance().displayImage("file://" + idCardNegativePicPath, iv_preview_idcard_negative);
                                        break;
                                }
                            }

                            // A failed compression leaves the earlier path, if any, in place and
                            // starts no OCR.
                            @Override
                            public void onError(Throwable e) {
                            }
                        }).launch();    //启动压缩

            }
        } else if (requestCode == REQUEST_REAL_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                // The name and number are read from the form, which may have been edited after
                // OCR.
                realUserName = getUserName();
                realCardNumber = getIdCardNum();
                Bitmap bitmap = IntentUtils.getBimmapFromPath();
                // On the success path this dialog stays open through both uploads and is dismissed
                // in nextStepIfPicsUploaded.
                loadingDialog.show("对比中...");
                CDPDataApi.getInstance().callImageCompareGroupApi(realUserName, realCardNumber, bitmap, 1, new CallBackListener() {
                    @Override
                    public void onSuccess(String result) {

                        // Parsed into a BaseModel whose data is null when the service returns no
                        // comparison result; msg then carries the reason.
                        BaseModel<ImageCompareModel> baseModel = GsonUtils.getInstance().fromJson(result, ImageCompareModel.class);

                        LogUtil.d("对比结果：" + result);
                        if (baseModel.data != null) {
                            //大于80分则通过
                            if (baseModel.data.score >= 0.8) {
                                // Both server URLs are cleared before uploading, so nextStepIfPicsUploaded can
                                // only proceed once both uploads from this round have returned.
                                idCardNegativePic = idCardPositivePic = "";
                                // updateUI switches on PIC_IDCARD_POSITIVE and PIC_IDCARD_NEGATIVE
                                // to store each returned URL.
                                HttpUtils.getIntance().uploadFile(idCardPositivePicPath, new CommonStringCallback(handler, PIC_IDCARD_POSITIVE));
                                HttpUtils.getIntance().uploadFile(idCardNegativePicPath, new CommonStringCallback(handler, PIC_IDCARD_NEGATIVE));
                            } else {
                                loadingDialog.dismiss();
                                // The pattern keeps two decimals, so a score of 0.5 is shown as
                                // "0.50".
                                DecimalFormat df = new DecimalFormat("######0.00");
                                Toast.makeText(getActivity(), "匹配相似度：" + df.format(baseModel.data.score), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(getActivity(), baseModel.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        loadingDialog.dismiss();
                        LogUtil.d(result);
                    }
                });
            } else {
                // Any liveness result other than RESULT_OK is turned into a toast by
                // showErrorMessage.
                showErrorMessage(resultCode);
            }
        }
    }

    /**
     * Built when the fragment is constructed, so it posts to that thread's looper, and the OCR
     * request starts only after the compression callback returns.
     */
    private Handler dealOcrHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Every path below must dismiss this dialog: the IOException branch, the OCR success
            // reply and the OCR failure reply each do so.
            loadingDialog.show("身份证识别中...");
            Bitmap bitmap = null;
            try {
                // Reads the image for the side in pickedSide; with any other value the bitmap
                // stays null and no OCR call is made.
                if (pickedSide == 1) {
                    bitmap = IntentUtils.getBitmapFormUri(getActivity(), Uri.fromFile(new File(idCardPositivePicPath)));
                } else if (pickedSide == 2) {
                    bitmap = IntentUtils.getBitmapFormUri(getActivity(), Uri.fromFile(new File(idCardNegativePicPath)));
                }
            } catch (IOException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }
            if (bitmap != null) {
                CDPDataApi.getInstance().callCardOcrGroupApi(bitmap, new CallBackListener() {
                    @Override
                    public void onSuccess(String result) {
                        loadingDialog.dismiss();
                        LogUtil.d("ocr result is " + result);
                        JSONObject reply = null;
                        try {
                            reply = new JSONObject(result);
                            // Fields are filled only when the reply code is "10000"; any other
                            // code shows the reply's message instead.
                            if (reply.getString("code").equals("10000")) {
                                if (pickedSide == 1) {
                                    JSONObject data = reply.getJSONObject("data");
                                    ee_username.setText(data.getString("name"));
                                    ee_idcard_number.setText(data.getString("idcard"));
                                    ee_user_address.setText(data.getString("address"));
                                } else if (pickedSide == 2) {
                                    JSONObject data = reply.getJSONObject("data");
                                    String timelimit = data.getString("timelimit");
                                    // The timelimit string must be at least 10 characters here.
                                    // For example "2015.03.20-长期" gives ".03.20" from characters 4
                                    // to 9, so the field shows "9999.03.20".
                                    if (timelimit.contains("长期")) {
                                        ee_end_time.setText("9999" + timelimit.substring(4, 10));
                                    } else {
                                        // Keeps everything from character 11, so
                                        // "2015.03.20-2035.03.20" becomes "2035.03.20"; the string
                                        // must be at least 11 characters long.
                                        ee_end_time.setText(timelimit.substring(11, timelimit.length()));
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), reply.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorCode) {
                        loadingDialog.dismiss();
                        Toast.makeText(getActivity(), "ocr failed is " + errorCode, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here.
            return false;
        }
    });

    /**
     * Maps the liveness activity's result code to a string resource and toasts it; unknown codes
     * leave res at -1 and show nothing.
     */
    private void showErrorMessage(int resultCode) {
        int res = -1;
        switch (resultCode) {
            case 22:
                res = R.string.invalid_arguments;
                break;
            case 14:
                res = R.string.error_server;
                break;
            case 12:
                res = R.string.error_api_key_secret;
                break;
            case 4:
                res = R.string.txt_error_license_not_found;
                break;
            case 3:
                res = R.string.txt_error_camera;
                break;
            case 9:
                res = R.string.txt_error_timeout;
                break;
            case 6:
                res = R.string.txt_error_license_expire;
                break;
            case 10:
                res = R.string.txt_error_model;
                break;
            case 0:
                res = R.string.txt_error_canceled;
                break;
            case 11:
                res = R.string.txt_error_model_not_found;
                break;
            case 2:
                res = R.string.txt_error_permission;
                break;
            case 19:
                res = R.string.txt_error_face_cover_detecting;
                break;
            case 23:
                res = R.string.txt_error_action_fail;
                break;
            case 7:
                res = R.string.txt_error_license_package_name;
                break;
            case 16:
                res = R.string.txt_error_action_over;
                break;
            case 8:
            // These three codes share one message.
            case 17:
            case 18:
                res = R.string.txt_error_license;
                break;
            case 5:
                res = R.string.txt_error_state;
                break;
            case 20:
                res = R.string.txt_error_server_timeout;
                break;
            default:
                break;
        }
        // String resource ids are positive, so -1 marks the case where no code matched.
        if (res > -1) {
            Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void updateUI(JsonMsg json) {
        super.updateUI(json);
        switch (json.what) {
            case PIC_IDCARD_POSITIVE:
                // The handheld URL is set to the same server URL as the front image, so
                // nextStepIfPicsUploaded's third check passes as soon as the front upload returns.
                idCardHandheldPic = idCardPositivePic = json.jsonData.optString("ret_data");

                nextStepIfPicsUploaded();
                break;
            case PIC_IDCARD_NEGATIVE:
                // If ret_data is blank, the URL stays blank and nextStepIfPicsUploaded does not
                // advance, leaving the loading dialog showing.
                idCardNegativePic = json.jsonData.optString("ret_data");
                nextStepIfPicsUploaded();
                break;
        }
    }

    /**
     * 判断是否已经上传所有的图片，全部上传后进入下一步
     */
    public void nextStepIfPicsUploaded() {
        // All three server URLs must be non-blank. Since the handheld URL mirrors the front URL,
        // this is true once both uploads have stored a URL. The host activity must be an
        // AuthenticationActivity, because of the cast below.
        if (!StringUtils.isBlank(idCardPositivePic) && !StringUtils.isBlank(idCardNegativePic) && !StringUtils.isBlank(idCardHandheldPic)) {
            loadingDialog.dismiss();
            ((AuthenticationActivity) getActivity()).doStep(0);
        }
    }

    /**
     * This and the next two getters return the current field text, whether it came from OCR or was
     * typed.
     */
    public String getUserName() {
        return ee_username.getText().toString();
    }

    public String getIdCardNum() {
        return ee_idcard_number.getText().toString();
    }

    public String getUserAddr() {
        return ee_user_address.getText().toString();
    }

    public String getEmerContact() {
        // An empty field is sent as "无".
        return StringUtils.isBlank(ee_emergency_contact.getText().toString()) ? "无" : ee_emergency_contact.getText().toString();
    }

    public String getEmerMobile() {
        // Same rule as getEmerContact.
        return StringUtils.isBlank(ee_emergency_mobile.getText().toString()) ? "无" : ee_emergency_mobile.getText().toString();
    }

    /**
     * Server URL of the front image; it stays blank until its upload reply arrives.
     */
    public String getIdCardPositivePic() {
        return idCardPositivePic;
    }

    public String getIdCardNegativePic() {
        return idCardNegativePic;
    }

    public String getIdCardHandheldPic() {
        return idCardHandheldPic;
    }

    /**
     * Holds whatever the back-side OCR wrote, or an empty string if it never ran.
     */
    public String getEndTime() {
        return ee_end_time.getText().toString();
    }

    /**
     * Checks the name, front image, back image and ID number in that order and stops at the first
     * missing one with a toast. It returns true only after starting the liveness check; the upload
     * path continues in onActivityResult.
     */
    public boolean deal() {
        if (StringUtils.isBlank(ee_username.getText().toString())) {
            Toast.makeText(getActivity(), "请填写用户姓名", Toast.LENGTH_SHORT).show();
            return false;
        } else if (StringUtils.isBlank(idCardPositivePicPath)) {
            Toast.makeText(getActivity(), "请添加身份证正面照图片", Toast.LENGTH_SHORT).show();
            return false;
        } else if (StringUtils.isBlank(idCardNegativePicPath)) {
            Toast.makeText(getActivity(), "请添加身份证背面照图片", Toast.LENGTH_SHORT).show();
            return false;
        } else if (StringUtils.isBlank(ee_idcard_number.getText().toString())) {
            Toast.makeText(getActivity(), "请填写身份证号", Toast.LENGTH_SHORT).show();
            return false;
        }
        Intent realIntent = new Intent(getActivity(), MotionLivenessActivity.class);
        LogUtil.d("data key " + Constant.APIKEYKEY);
        realIntent.putExtra(Constant.APIKEYKEY, "YOUR_API_KEY");
        realIntent.putExtra(Constant.APISECRETKEY, "YOUR_API_SECRET");

        realIntent.putExtra("extra_difficulty", 2);
        realIntent.putExtra("extra_voice", true);
        realIntent.putExtra("extra_sequences", new int[]{0});
        // The result returns with REQUEST_REAL_RESULT, which starts the face comparison and, on
        // success, the uploads.
        startActivityForResult(realIntent, REQUEST_REAL_RESULT);
        return true;
    }
}
