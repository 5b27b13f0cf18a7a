/*
 * Lets the user replace the license validity dates and both license photos of the DriverItem
 * passed in under driverItem. Each photo is picked with ImageGridActivity, compressed with Luban
 * and recorded in imageHashMap under its request code. On submit the dates and both photos are
 * checked, then every photo is uploaded using its map key as the message code. Each upload reply
 * stores the returned name. Only when every entry has a name does doModifyDriver send
 * reUploadDriverInfo, and that reply closes the screen.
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
import com.fenvato.vo.DriverItem;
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

import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.activity_modify_driver)
public class ModifyDriverActivity extends BaseActivity {
    @ViewInject(R.id.iv_preview_jiashizheng_pos)
    private ImageView iv_preview_jiashizheng_pos;
    @ViewInject(R.id.iv_preview_jiashizheng_neg)
    private ImageView iv_preview_jiashizheng_neg;
    /**
     * Must differ from PIC_DRIVER_LIC_POSITIVE and PIC_DRIVER_LIC_NEGATIVE, because those also
     * serve as handler message codes in updateUI.
     */
    protected static final int MSG_DRIVER_MODIFY = 0x01;
    @ViewInject(R.id.ee_begin_date)
    private EnhancedEditText ee_begin_date;
    @ViewInject(R.id.ee_end_date)
    private EnhancedEditText ee_end_date;

    /**
     * Keyed by the picture codes, which double as picker request codes and upload message codes.
     * One key therefore ties together a preview view, its compressed local path and its upload
     * name.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;
    private DriverItem driverItem;

    private String licenseCardPositivePicPath;
    private String licenseCardNegativePicPath;

    /**
     * These values are startActivityForResult request codes, imageHashMap keys and upload message
     * codes at the same time.
     */
    public static final int PIC_DRIVER_LIC_NEGATIVE = 3;
    public static final int PIC_DRIVER_LIC_POSITIVE = 2;
    private PhotoViewDialog photoViewDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoViewDialog = new PhotoViewDialog(this);

        // Both entries are created up front, so doModifyDriver waits for exactly these two
        // uploads.
        imageHashMap = new HashMap<>();
        imageHashMap.put(PIC_DRIVER_LIC_POSITIVE, new ImagePickItem(iv_preview_jiashizheng_pos));
        imageHashMap.put(PIC_DRIVER_LIC_NEGATIVE, new ImagePickItem(iv_preview_jiashizheng_neg));

        // doModifyDriver reads driverItem.ID, so this extra must be present before submitting.
        driverItem = (DriverItem) getIntent().getSerializableExtra("driverItem");
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only a picker result carrying items is handled, and only the first selected image is
        // used.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                final String srcPicPath = images.get(0).path;
                LogUtil.d("image path:" + srcPicPath);

                // Request codes that are not keys of imageHashMap are ignored.
                if (imageHashMap.get(requestCode) != null) {
                    Luban.with(this)
                            .load(srcPicPath)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {
                                    LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                    // The compressed file's path, not the picked source path, is
                                    // what later gets uploaded and previewed.
                                    imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                                    ImageLoader.getInstance().displayImage("file://" +  imageHashMap.get(requestCode).picPath, imageHashMap.get(requestCode).showImage);
                                    switch (requestCode) {
                                        case PIC_DRIVER_LIC_POSITIVE: {
                                            // onCommit checks this separate path field to decide
                                            // whether the front photo was picked.
                                            licenseCardPositivePicPath = file.getAbsolutePath();
                                            Log.e("PIC_LIC_POSITIVE   ", licenseCardPositivePicPath );
                                            ImageLoader.getInstance().displayImage("file://" + licenseCardPositivePicPath, iv_preview_jiashizheng_pos);
                                        }
                                        break;
                                        case PIC_DRIVER_LIC_NEGATIVE: {
                                            licenseCardNegativePicPath = file.getAbsolutePath();
                                            Log.e("PIC_LIC_NEGATIVE   ", licenseCardNegativePicPath);
                                            ImageLoader.getInstance().displayImage("file://" + licenseCardNegativePicPath, iv_preview_jiashizheng_neg);
                                        }
                                        break;
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On failure nothing is assigned, so any earlier compressed
                                    // path for this photo is kept.
                                    Toast.makeText(ModifyDriverActivity.this, "图片处理失败，请重新选择", Toast.LENGTH_SHORT).show();
                                }
                            }).launch();
                }
            }
        }
    }


    private void doModifyDriver() {
        // Called after each upload reply. It returns until every entry has a non-blank upload
        // name, so with two photos the first reply returns early and the second sends the request.
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            if (StringUtils.isBlank(entry.getValue().picUploadName)) {
                return;
            }
        }
        Log.e("reUploadDriverInfo", "" + driverItem.ID);
        // The reply to this request comes back as MSG_DRIVER_MODIFY.
        HttpUtils.getIntance().reUploadDriverInfo(driverItem.ID,
                 loginUser.Token,
                 ee_begin_date.getText().toString(),
                 ee_end_date.getText().toString(),
                imageHashMap.get(PIC_DRIVER_LIC_POSITIVE).picUploadName,
               imageHashMap.get(PIC_DRIVER_LIC_NEGATIVE).picUploadName,
                new CommonStringCallback(handler, MSG_DRIVER_MODIFY));
    }

    @Event(R.id.btn_back)
    private void onBackClick(View view) {
        finish();
    }


    @Event(R.id.btn_add)
    private void onCommit(View view) {
        // The checks run in order and stop at the first failure, each with its own toast.
        if (StringUtils.isBlank(ee_begin_date.getText().toString())) {
            Toast.makeText(this, "请填写驾驶证有效起始日期", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_end_date.getText().toString())) {
            Toast.makeText(this, "请填写驾驶证有效截止日期", Toast.LENGTH_SHORT).show();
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
        // The loading dialog stays up until the MSG_DRIVER_MODIFY reply dismisses it.
        loadingDialog.show("提交中。。。");
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            // Clearing the name first stops doModifyDriver from sending a name left over from an
            // earlier submit before this upload has replied.
            entry.getValue().picUploadName = "";
            // The map key is passed as the message code, so updateUI knows which photo each reply
            // belongs to.
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath,
                    new CommonStringCallback(handler, entry.getKey()));
            Log.e("picUploadName   ", entry.getValue().picPath);
            Log.e("picUploadName   +key", entry.getKey()+"");
        }
    }

    @Event(R.id.iv_preview_jiashizheng_pos)
    private void onPreviewJiaShiZhengPosClick(View view) {
        // Shows the front photo's stored compressed file in the dialog.
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_DRIVER_LIC_POSITIVE).picPath);
        photoViewDialog.show(d);
    }
    @Event(R.id.iv_preview_jiashizheng_neg)
    private void onPreviewJiaShiZhengNegClick(View view) {
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_DRIVER_LIC_NEGATIVE).picPath);
        photoViewDialog.show(d);
    }

    //驾驶证正面照附件
    @Event(R.id.btn_pic_jiashizheng_pos)
    private void onPicJiaShiZhengPosClick(View view) {
        // The request code selects which imageHashMap entry onActivityResult fills.
        startActivityForResult(new Intent(this, ImageGridActivity.class), PIC_DRIVER_LIC_POSITIVE);
    }

    //驾驶证背面照附件
    @Event(R.id.btn_pic_jiashizheng_neg)
    private void onPicJiaShiZhengNegClick(View view) {
        startActivityForResult(new Intent(this, ImageGridActivity.class), PIC_DRIVER_LIC_NEGATIVE);
    }

    @Override
    protected void updateUI(JsonMsg jmsg) {
        super.updateUI(jmsg);

        switch (jmsg.what) {
            case MSG_DRIVER_MODIFY:
                // Success is announced as soon as this reply arrives; its body is not inspected.
                loadingDialog.dismiss();
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                this.finish();
                break;
            case PIC_DRIVER_LIC_POSITIVE:
            case PIC_DRIVER_LIC_NEGATIVE:
                // The server's ret_data string becomes this photo's upload name. optString yields
                // an empty string if ret_data is absent.
                imageHashMap.get(jmsg.what).picUploadName = jmsg.jsonData.optString("ret_data");
                LogUtil.e("-------TAG--------" + jmsg.jsonData.toString());
                doModifyDriver();
                break;

        }
    }
}
