/*
 * Collects a driver's name, phone number and five document photos, then registers the driver in
 * two rounds of network calls. Each add button opens the image picker with a slot constant as its
 * request code. onActivityResult compresses the first chosen image and records its path in two
 * places: the slot's ImagePickItem and a matching path field. onCommit checks the inputs and then
 * uploads every slot's file, using the slot constant as the callback code. updateUI stores each
 * returned upload name and calls doAddDriver, which sends the registration only when all five
 * names are present; the reply, tagged MSG_ADD_DRIVER, closes the screen.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.activity_add_driver_picture)
public class AddDriverPictureActivity extends BaseActivity {

    /**
     * The five PIC_ values serve as picker request codes, as keys of imageHashMap and as message
     * codes of the upload callbacks. MSG_ADD_DRIVER must stay distinct from them (7 against 1 to
     * 5), or updateUI would treat the registration reply as an upload.
     */
    public static final int PIC_DRIVER_LIC_POSITIVE = 1;
    public static final int PIC_DRIVER_LIC_NEGATIVE = 2;
    public static final int PIC_QUA_CERTIFICATE = 3;
    public static final int PIC_IDCARD_POSITIVE = 4;
    public static final int PIC_IDCARD_NEGATIVE = 5;
    public static final int MSG_ADD_DRIVER = 7;

    /**
     * Compressed file paths per slot, set in onActivityResult. onCommit checks these fields, not
     * imageHashMap, to decide whether every photo has been added.
     */
    private String licenseCardPositivePicPath;
    private String licenseCardNegativePicPath;
    private String licenseCardQuaCertificatePicPath;
    private String IDCardPositivePicPath;
    private String IDCardNegativePicPath;

    private PhotoViewDialog photoViewDialog;
    /**
     * Per slot key, this map holds the preview view, the compressed local path (picPath) and the
     * server name returned by the upload (picUploadName).
     */
    private HashMap<Integer, ImagePickItem> imageHashMap; //存放照片地址的

    @ViewInject(R.id.ee_usermobile)
    private EnhancedEditText ee_usermobile;
    @ViewInject(R.id.ee_username)
    private EnhancedEditText ee_username;
    @ViewInject(R.id.iv_preview_jiashizheng_pos)
    private ImageView iv_preview_jiashizheng_pos;
    @ViewInject(R.id.iv_preview_jiashizheng_neg)
    private ImageView iv_preview_jiashizheng_neg;
    @ViewInject(R.id.iv_preview_idcard_positive)
    private ImageView iv_preview_idcard_positive;
    @ViewInject(R.id.iv_preview_idcard_negative)
    private ImageView iv_preview_idcard_negative;
    @ViewInject(R.id.iv_preview_qua_certificate)
    private ImageView iv_preview_qua_certificate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photoViewDialog = new PhotoViewDialog(AddDriverPictureActivity.this);

        // The injected preview views are read here, after super.onCreate, so they must already be
        // bound by then. Each ImagePickItem keeps its view so the compressed picture can be shown
        // in it later.
        imageHashMap = new HashMap<Integer, ImagePickItem>();
        imageHashMap.put(PIC_DRIVER_LIC_POSITIVE, new ImagePickItem(iv_preview_jiashizheng_pos));
        imageHashMap.put(PIC_DRIVER_LIC_NEGATIVE, new ImagePickItem(iv_preview_jiashizheng_neg));
        imageHashMap.put(PIC_QUA_CERTIFICATE, new ImagePickItem(iv_preview_qua_certificate));
        imageHashMap.put(PIC_IDCARD_POSITIVE, new ImagePickItem(iv_preview_idcard_positive));
        imageHashMap.put(PIC_IDCARD_NEGATIVE, new ImagePickItem(iv_preview_idcard_negative));
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 1004: result code of the image picker carrying the selected items
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {

                // Only images.get(0) is used, so any further selected images are ignored.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                final String filePath = images.get(0).path;
                LogUtil.d("image path:" + filePath);

                // The map lookup admits only the five slot request codes; any other request code
                // skips compression entirely.
                if (imageHashMap.get(requestCode) != null) {
                    // Luban compresses asynchronously, so the slot is updated only when onSuccess
                    // fires. An error leaves the slot's earlier path, or none, in place.
                    Luban.with(this)
                            .load(filePath)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {
                                    LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                    // Writes the compressed path into the map entry that is used
                                    // for upload and preview, then shows the picture in that
                                    // entry's view.
                                    imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                                    ImageLoader.getInstance().displayImage("file://" + imageHashMap.get(requestCode).picPath, imageHashMap.get(requestCode).showImage);
                                    // Mirrors the same path into the slot field that onCommit
                                    // validates. For example, request code 3 sets
                                    // licenseCardQuaCertificatePicPath and redraws
                                    // iv_preview_qua_certificate.
                                    switch (requestCode) {
                                        case PIC_DRIVER_LIC_POSITIVE:
                                            licenseCardPositivePicPath = file.getAbsolutePath();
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
                            }).launch();


                }
            }
        }
    }


    /**
     * Called after every upload reply. It returns early while any slot's picUploadName is still
     * blank, so the registration goes out once, after the last of the five uploads answers, in
     * whatever order they arrive. For replies in order 3, 1, 5, 2, 4, the first four calls return
     * and the fifth sends.
     */
    private void doAddDriver() {
        for (HashMap.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            if (StringUtils.isBlank(entry.getValue().picUploadName)) {
                return;
            }
        }
        // Sends the token, name, phone and the five server names in a fixed argument order; the
        // reply comes back to updateUI under MSG_ADD_DRIVER.
        HttpUtils.getIntance().addDriverPicture(loginUser.Token, ee_username.getText().toString(), ee_usermobile.getText().toString(), imageHashMap.get(PIC_DRIVER_LIC_POSITIVE).picUploadName, imageHashMap.get(PIC_DRIVER_LIC_NEGATIVE).picUploadName, imageHashMap.get(PIC_IDCARD_POSITIVE).picUploadName, imageHashMap.get(PIC_IDCARD_NEGATIVE).picUploadName, imageHashMap.get(PIC_QUA_CERTIFICATE).picUploadName, new CommonStringCallback(handler, MSG_ADD_DRIVER));
    }

    @Override
    protected void updateUI(JsonMsg jsonMsg) {
        super.updateUI(jsonMsg);
        // Upload replies arrive tagged with their slot key, because onCommit built each callback
        // with entry.getKey().
        switch (jsonMsg.what) {
            case PIC_DRIVER_LIC_POSITIVE:
            case PIC_DRIVER_LIC_NEGATIVE:
            case PIC_QUA_CERTIFICATE:
            case PIC_IDCARD_POSITIVE:
            case PIC_IDCARD_NEGATIVE:
                // The server's name for the uploaded file is read from ret_data. If that key is
                // missing, optString yields an empty string, so doAddDriver keeps returning
                // without registering.
                imageHashMap.get(jsonMsg.what).picUploadName = jsonMsg.jsonData.optString("ret_data");
                LogUtil.e("-------TAG--------" + jsonMsg.jsonData.toString());
                doAddDriver();
                break;
            case MSG_ADD_DRIVER:
                // Closes the dialog opened by onCommit before leaving the screen.
                loadingDialog.dismiss();
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                this.finish();
                break;
        }
    }

    @Event(R.id.btn_commit)
    private void onCommit(View v) {
        // Checks run in screen order and stop at the first missing item, so each tap shows at most
        // one toast.
        if (StringUtils.isBlank(ee_username.getText().toString())) {
            Toast.makeText(this, "请填写司机姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_usermobile.getText().toString())) {
            Toast.makeText(this, "请填写司机电话", Toast.LENGTH_SHORT).show();
            return;
        }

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

        loadingDialog.show("提交中...");

        // Every slot's picUploadName is cleared before its upload starts, so names left from an
        // earlier submission cannot satisfy doAddDriver's all-present check. All five uploads are
        // then started together, each reply tagged with its slot key.
        for (HashMap.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            entry.getValue().picUploadName = "";
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey()));
            Log.e("picUploadName   ", entry.getValue().picPath);
            Log.e("picUploadName   +key", entry.getKey().toString());
        }
    }

    @Event(R.id.iv_preview_jiashizheng_pos)
    private void onPreviewJiaShiZhengPosClick(View v) {
        // Decodes the compressed file stored by onActivityResult and shows it enlarged in the
        // shared dialog.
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


    /**
     * Each pick passes its slot's PIC_ constant as the request code, so onActivityResult knows
     * which slot the picture belongs to.
     */
    @Event(R.id.btn_add_jiashizheng_positive)
    private void onPicJiaShiZhengPosClick(View v) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_DRIVER_LIC_POSITIVE);
    }

    @Event(R.id.btn_add_jiashizheng_negative)
    private void onPicJiaShiZhengNegClick(View v) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_DRIVER_LIC_NEGATIVE);
    }


    @Event(R.id.btn_add_qua_certificate)
    private void onQuaCertificateClick(View v) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_QUA_CERTIFICATE);
    }

    @Event(R.id.btn_addidpos)
    private void onIdPosClick(View v) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_IDCARD_POSITIVE);
    }


    @Event(R.id.btn_addidneg)
    private void onIdNegClick(View v) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_IDCARD_NEGATIVE);
    }


    @Event(R.id.layout_back)
    private void onBackClick(View v) {

        this.finish();
    }

}
