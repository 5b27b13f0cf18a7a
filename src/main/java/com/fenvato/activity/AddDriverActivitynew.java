/*
 * Collects a driver's details and five document photos, uses OCR on the driving licence front to
 * fill form fields, and submits everything to the server. Each picked photo is compressed with
 * Luban, shown in its preview and stored as a path, both in imageHashMap and in a matching path
 * field. Picking the licence front also starts a three-step chain on dealOcrHandler: upload the
 * file, send the returned "data" value for recognition, then copy the recognised fields into the
 * form. On commit the form is checked, all five photos are uploaded, and updateUI calls
 * doAddDriver after each reply; once every photo has an upload name, doAddDriver sends the add
 * request, and its reply closes the screen.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvato.enhancededittext.EnhancedEditText;
import com.fenvato.usercontrol.PhotoViewDialog;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.ImagePickItem;
import com.fenvato.vo.JsonMsg;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wl.jhm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 *新的司机录入界面，集成ocr
 */
@ContentView(R.layout.activity_add_driver_activitynew)
public class AddDriverActivitynew extends BaseActivity {

    @ViewInject(R.id.ee_username)
    private EnhancedEditText ee_username;
    @ViewInject(R.id.ee_mobile)
    private EnhancedEditText ee_usermobile;
    @ViewInject(R.id.ee_car_type)
    private EnhancedEditText ee_car_type;
    @ViewInject(R.id.ee_driver_license_num)
    private EnhancedEditText ee_driver_license_num;
    @ViewInject(R.id.iv_preview_jiashizheng_neg)
    private ImageView iv_preview_jiashizheng_neg;
    @ViewInject(R.id.iv_preview_jiashizheng_pos)
    private ImageView iv_preview_jiashizheng_pos;
    @ViewInject(R.id.ee_begin_date)
    private EnhancedEditText ee_begin_date;
    @ViewInject(R.id.ee_end_date)
    private EnhancedEditText ee_end_date;
    @ViewInject(R.id.ee_driver_license_authority)
    private EnhancedEditText ee_driver_license_authority;
    @ViewInject(R.id.ee_road_trans_license_num)
    private EnhancedEditText ee_road_trans_license_num;
    @ViewInject(R.id.iv_preview_qua_certificate)
    private ImageView iv_preview_qua_certificate;
    @ViewInject(R.id.ee_from_department)
    private EnhancedEditText ee_from_department;
    @ViewInject(R.id.ee_road_work_certificate_num)
    private EnhancedEditText ee_road_work_certificate_num;
    @ViewInject(R.id.ee_idcard_number)
    private EnhancedEditText ee_idcard_number;
    @ViewInject(R.id.iv_preview_idcard_positive)
    private ImageView iv_preview_idcard_positive;
    @ViewInject(R.id.iv_preview_idcard_negative)
    private ImageView iv_preview_idcard_negative;

    @ViewInject(R.id.ee_address)
    private EnhancedEditText ee_address;

    /**
     * The PIC_ values act as three keys at once: the request code for each pick button, the key
     * into imageHashMap, and the callback tag for each upload in onCommit, which updateUI switches
     * on. A new photo slot needs all three uses.
     */
    public static final int PIC_DRIVER_LIC_POSITIVE = 1;
    public static final int PIC_DRIVER_LIC_NEGATIVE = 2;
    public static final int PIC_QUA_CERTIFICATE = 3;
    public static final int PIC_IDCARD_POSITIVE = 4;
    public static final int PIC_IDCARD_NEGATIVE = 5;

    private PhotoViewDialog photoViewDialog;
    private String licenseCardPositivePic;
    private String licenseCardNegativePic;   //驾驶证背面图片
    private String licenseCardQuaCertificatePic; //从业资格证图片
    /**
     * The five path fields hold the compressed file paths that onCommit checks. They are set in
     * onSuccess together with the matching imageHashMap picPath, so the checks and the uploads see
     * the same file.
     */
    private String licenseCardPositivePicPath;
    private String licenseCardNegativePicPath;   //驾驶证背面图片
    private String licenseCardQuaCertificatePicPath; //从业资格证图片
    private String IDCardPositivePicPath;
    private String IDCardNegativePicPath;

    /**
     * Tag for the add-driver reply in updateUI; its value must stay apart from the PIC_ keys 1 to
     * 5, which share that switch.
     */
    public static final int MSG_ADD_DRIVER = 7;
    /**
     * Holds one entry per photo slot: picPath is the compressed local file and picUploadName is
     * the name the upload reply returns. doAddDriver treats a blank picUploadName as an upload
     * that has not finished.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;

    /**
     * OCR_START, OCR_UPLOAD and OCR_RESULT are the message steps of the dealOcrHandler chain, in
     * that order: each step's request carries the tag of the next step.
     */
    public static final int OCR_START = 11;
    public static final int OCR_UPLOAD = 12;
    public static final int OCR_RESULT = 13;
    public static final int OCR_START_C = 14;
    public static final int OCR_UPLOAD_C = 15;
    public static final int OCR_RESULT_C = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoViewDialog = new PhotoViewDialog(this);
        imageHashMap = new HashMap<>();
        // Each ImagePickItem wraps the preview ImageView for its slot, and onSuccess later uses it
        // as showImage.
        imageHashMap.put(PIC_DRIVER_LIC_POSITIVE, new ImagePickItem(iv_preview_jiashizheng_pos));
        imageHashMap.put(PIC_DRIVER_LIC_NEGATIVE, new ImagePickItem(iv_preview_jiashizheng_neg));
        imageHashMap.put(PIC_QUA_CERTIFICATE, new ImagePickItem(iv_preview_qua_certificate));
        imageHashMap.put(PIC_IDCARD_POSITIVE, new ImagePickItem(iv_preview_idcard_positive));
        imageHashMap.put(PIC_IDCARD_NEGATIVE, new ImagePickItem(iv_preview_idcard_negative));
    }

    @Event(value = R.id.iv_btn_left)
    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // Only the picker's own RESULT_CODE_ITEMS with data counts as a pick, and only the first
        // returned image is used.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            ArrayList<ImageItem> imageList = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            String originalPath = imageList.get(0).path;
            LogUtil.d("image path:" + originalPath);

            // Request codes that are not PIC_ keys find no map entry and are ignored here.
            if (imageHashMap.get(requestCode) != null) {
                // Compression is asynchronous, so requestCode is final and is captured by the
                // callback; the slot's paths stay unchanged until onSuccess runs.
                Luban.with(this)
                        .load(originalPath)                     //传入要压缩的图片
                        .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                // Writing picPath here is what both the preview dialog and the
                                // upload in onCommit read later.
                                imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                                ImageLoader.getInstance().displayImage("file://" + imageHashMap.get(requestCode).picPath, imageHashMap.get(requestCode).showImage);

                                switch (requestCode) {

                                    case PIC_DRIVER_LIC_POSITIVE:
                                        licenseCardPositivePicPath = file.getAbsolutePath();
                                        // Only the licence front starts OCR, and only after
                                        // compression, so the OCR upload sends the compressed
                                        // file.
                                        dealOcrHandler.sendEmptyMessage(OCR_START);
                                        Log.e("PIC_LIC_POSITIVE   ", licenseCardPositivePicPath);
                                        ImageLoader.getInstance().displayImage("file://" + licenseCardPositivePicPath, iv_preview_jiashizheng_pos);
                                        break;
                                    case PIC_DRIVER_LIC_NEGATIVE:
                                        licenseCardNegativePicPath = file.getAbsolutePath();
                                        Log.e("PIC_LIC_NEGATIVE   ", licenseCardNegativePicPath);
                                        ImageLoader.getInstance().displayImage("file://" + licenseCardNegativePicPath, iv_preview_jiashizheng_neg);
                                        break;
                                    case PIC_QUA_CERTIFICATE:
                                        licenseCardQuaCertificatePicPath = file.getAbsolutePath();
                                        Log.e("PIC_QUA_CERTIFICATE   ", licenseCardQuaCertificatePicPath);
                                        ImageLoader.getInstance().displayImage("file://" + licenseCardQuaCertificatePicPath, iv_preview_qua_certificate);
                                        break;
                                    case PIC_IDCARD_POSITIVE:
                                        IDCardPositivePicPath = file.getAbsolutePath();
                                        Log.e("PIC_IDCARD_POSITIVE   ", IDCardPositivePicPath);
                                        ImageLoader.getInstance().displayImage("file://" + IDCardPositivePicPath, iv_preview_idcard_positive);
                                        break;
                                    case PIC_IDCARD_NEGATIVE:
                                        IDCardNegativePicPath = file.getAbsolutePath();
                                        Log.e("PIC_IDCARD_NEGATIVE   ", IDCardNegativePicPath);
                                        ImageLoader.getInstance().displayImage("file://" + IDCardNegativePicPath, iv_preview_idcard_negative);
                                        break;
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                            }
                        }).launch();    //启动压缩
            }
        }

    }

    /**
     * Built with a Callback, so the messages that CommonStringCallback posts for the OCR requests
     * are handled here, with msg.what set to the tag that was passed in.
     */
    private Handler dealOcrHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The dialog is shown on every step of the chain and is dismissed when OCR_RESULT
            // arrives or a step ends the chain early (an upload reply without "data", a failed request).
            loadingDialog.show("驾驶证识别中...");
            switch(message.what){
                case OCR_START:
                    // A blank path sends no request, so the chain stops at this step.
                    if(!StringUtils.isBlank(licenseCardPositivePicPath)){
                        HttpUtils.getIntance().ocrUploadFile(licenseCardPositivePicPath,new CommonStringCallback(dealOcrHandler,OCR_UPLOAD));
                        Log.d("OCR_START",licenseCardPositivePicPath);
                    }
                    break;
                case OCR_UPLOAD:
                    try {
                        JSONObject obj = new JSONObject(message.obj.toString());
                        Log.d("JJJJ   ", message.obj.toString());
                        // The "data" string from the upload reply is passed to the recognition
                        // request. getString throws when the key is missing, and the catch then
                        // closes the dialog.
                        HttpUtils.getIntance().ocrDriverCard(obj.getString("data"),new CommonStringCallback(dealOcrHandler,OCR_RESULT));
                        Log.d("OCR_UPLOAD    ", obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                    }
                    break;
                case OCR_RESULT:
                    loadingDialog.dismiss();
                    try {
                        JSONObject result = new JSONObject(message.obj.toString());
                        Log.d("OCR_RESULT   ",result.toString());
                        // Only code "10000" counts as success; any other code shows the server's
                        // "message", or an empty toast if there is none.
                        String code = result.getString("code");
                        if (code.equals("10000")) {
                            // getString throws on the first missing key, so the fields are filled
                            // in order until that point. For example, if "address" is absent, name
                            // and type are filled while the dates and ID number keep their old
                            // text.
                            JSONObject info = result.getJSONObject("data").getJSONObject("info_Positive");
                            Log.e("xxxx", info.toString());
                            ee_username.setText(info.getString("name"));//司机姓名
                            ee_car_type.setText(info.getString("type"));//准驾车型
                            ee_address.setText(info.getString("address"));//地址
                            ee_begin_date.setText(info.getString("begin_date"));//有效起始日期
                            ee_end_date.setText(info.getString("end_date"));//有效截止日期
                            ee_idcard_number.setText(info.getString("idcard"));
                        } else {

                            Toast.makeText(AddDriverActivitynew.this, result.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("OCR_RESULTError   ",e.getMessage());
                    }
                    break;
                // Network failures reported by CommonStringCallback arrive with this tag, and
                // their obj text is shown as is.
                case CommonStringCallback.MSG_ERROR:
                    loadingDialog.dismiss();
                    Toast.makeText(AddDriverActivitynew.this, message.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }

            // Returning false lets the Handler's own handleMessage run as well; for a plain
            // Handler that method does nothing.
            return false;
        }
    });

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        // Cases 1 to 5 match the tags that onCommit gives each upload, and MSG_ADD_DRIVER matches
        // the tag that doAddDriver uses.
        switch (msg.what) {
            case PIC_DRIVER_LIC_POSITIVE:
            case PIC_DRIVER_LIC_NEGATIVE:
            case PIC_QUA_CERTIFICATE:
            case PIC_IDCARD_POSITIVE:
            case PIC_IDCARD_NEGATIVE:
                // optString gives "" when ret_data is absent, which leaves the slot blank, so
                // doAddDriver keeps waiting.
                imageHashMap.get(msg.what).picUploadName = msg.jsonData.optString("ret_data");
                LogUtil.e("-------TAG--------" + msg.jsonData.toString());
                // Called after every upload reply; it submits only after the last of the five has
                // filled its name.
                doAddDriver();
                break;


            case MSG_ADD_DRIVER:
                loadingDialog.dismiss();
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                // Closes the screen once the add reply reaches this case.
                finish();
                break;
        }
    }


    @Event(value = R.id.btn_commit)
    private void onCommit(View view) {
        // The checks run in a fixed order, and the first blank field shows its toast and stops the
        // commit. The ID number, address and licence-number fields are not required here.
        if (StringUtils.isBlank(ee_username.getText().toString())) {
            Toast.makeText(this, "请填写司机姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_car_type.getText().toString())) {
            Toast.makeText(this, "请填写准驾车型", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_usermobile.getText().toString())) {
            Toast.makeText(this, "请填写司电话", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_from_department.getText().toString())) {
            Toast.makeText(this, "请填写驾驶证签发机关", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_begin_date.getText().toString())) {
            Toast.makeText(this, "请填写驾驶证有效起始日期", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_end_date.getText().toString())) {
            Toast.makeText(this, "请填写驾驶证有效截止日期", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_road_work_certificate_num.getText().toString())) {
            Toast.makeText(this, "请填写从业资格证号", Toast.LENGTH_SHORT).show();
            return;
        }

        // Photo checks read the path fields that onSuccess sets, so a photo counts only after
        // compression has finished.
        if (StringUtils.isBlank(licenseCardPositivePicPath)) {
            Toast.makeText(this, "请添加驾驶证正面照图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(licenseCardNegativePicPath)) {
            Toast.makeText(this, "请添加驾驶证背面照图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(licenseCardQuaCertificatePicPath)) {
            Toast.makeText(this, "请添加从业资格证图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(IDCardPositivePicPath)) {
            Toast.makeText(this, "请添加身份证证正面图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(IDCardNegativePicPath)) {
            Toast.makeText(this, "请添加身份证反面图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog stays open through all uploads; the MSG_ADD_DRIVER case in updateUI dismisses
        // it.
        loadingDialog.show("提交中。。。");
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            // Each name is cleared before its upload starts, so doAddDriver cannot submit with
            // names left from an earlier commit; it waits for five fresh replies.
            entry.getValue().picUploadName = "";
            // The uploads run together and may finish in any order; each reply is tagged with its
            // slot key so that updateUI can store its name.
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey()));
            Log.e("picUploadName   ", entry.getValue().picPath);
            Log.e("picUploadName   +key", entry.getKey().toString());
        }
    }

    /**
     * Submits only once every slot has a non-blank upload name. For example, if replies arrive for
     * slots 3, 1, 5, 2 and 4 in that order, the first four calls return early and the call for
     * slot 4 sends the request.
     */
    private void doAddDriver() {
        // 全部图片上传完成后再提交
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            if (StringUtils.isBlank(entry.getValue().picUploadName)) {
                return;
            }
        }

        // The form text is read now, when the last upload finishes, so edits made after pressing
        // commit are included. The five upload names go in a fixed order: licence front, licence
        // back, ID front, ID back, certificate.
        HttpUtils.getIntance().addDriver(loginUser.Token, ee_username.getText().toString(),
                ee_idcard_number.getText().toString(),
                ee_usermobile.getText().toString(),
                ee_car_type.getText().toString(),
                ee_begin_date.getText().toString(),
                ee_end_date.getText().toString(),
                ee_from_department.getText().toString(),
                ee_road_work_certificate_num.getText().toString(),
                imageHashMap.get(PIC_DRIVER_LIC_POSITIVE).picUploadName,
                imageHashMap.get(PIC_DRIVER_LIC_NEGATIVE).picUploadName,
                imageHashMap.get(PIC_IDCARD_POSITIVE).picUploadName,
                imageHashMap.get(PIC_IDCARD_NEGATIVE).picUploadName,
                imageHashMap.get(PIC_QUA_CERTIFICATE).picUploadName,
                ee_idcard_number.getText().toString(),
                new CommonStringCallback(handler, MSG_ADD_DRIVER));
    }

    @Event(R.id.iv_preview_jiashizheng_pos)
    private void onPreviewJiaShiZhengPosClick(View v) {
        // Builds a fresh Drawable from the compressed file each time the preview is tapped.
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_DRIVER_LIC_POSITIVE).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_preview_jiashizheng_neg)
    private void onPreviewJiaShiZhengNegClick(View v) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_DRIVER_LIC_NEGATIVE).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_preview_qua_certificate)
    private void onPreviewQuaCertificateClick(View v) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_QUA_CERTIFICATE).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_preview_idcard_positive)
    private void onPreviewIdCardPosClick(View v) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_IDCARD_POSITIVE).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_preview_idcard_negative)
    private void onPreviewIdCardNegClick(View v) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_IDCARD_NEGATIVE).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.btn_pick_jiashizheng_pos)
    private void onPicJiaShiZhengPosClick(View v) {
        // The request code picks the slot that onActivityResult fills; the other pick buttons
        // differ only in this code.
        startActivityForResult(new Intent(this, ImageGridActivity.class), PIC_DRIVER_LIC_POSITIVE);
    }

    @Event(R.id.btn_pick_jiashizheng_neg)
    private void onPicJiaShiZhengNegClick(View v) {
        startActivityForResult(new Intent(this, ImageGridActivity.class), PIC_DRIVER_LIC_NEGATIVE);
    }

    @Event(R.id.btn_pick_qua_certificate)
    private void onQuaCertificateClick(View v) {
        startActivityForResult(new Intent(this, ImageGridActivity.class), PIC_QUA_CERTIFICATE);
    }

    @Event(R.id.btn_pick_idcard_positive)
    private void onIdPosClick(View v) {
        startActivityForResult(new Intent(this, ImageGridActivity.class), PIC_IDCARD_POSITIVE);
    }

    @Event(R.id.btn_pick_idcard_negative)
    private void onIdNegClick(View v) {
        startActivityForResult(new Intent(this, ImageGridActivity.class), PIC_IDCARD_NEGATIVE);
    }
}
