/*
 * Collects a new driver's details and four document photos, checks that nothing is blank, then
 * uploads the photos. Each photo slot is an ImagePickItem in imageHashMap under an int key. That
 * key is the image picker's request code, the lookup when the picked file comes back, and the tag
 * given to the upload callback, so updateUI can match each server reply to its slot. Picking fills
 * picPath with a compressed copy and shows it in the slot's preview. Committing clears each
 * picUploadName and starts one upload per slot; each reply stores the returned name and calls
 * doAddDriver.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvato.NiceSpinner;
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

import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.activity_add_driver)
public class AddDriverActivity extends BaseActivity {
    /**
     * Keys 4, 5, 6 and 8 name the photo slots and double as request codes and upload message ids;
     * 7 differs from all of them, so the add-driver reply takes its own branch in updateUI.
     */
    public static final int PIC_DRIVER_LIC_POSITIVE = 4;
    public static final int PIC_DRIVER_LIC_NEGATIVE = 5;
    public static final int PIC_QUA_CERTIFICATE = 6;
    public static final int MSG_ADD_DRIVER = 7;
    public static final int PIC_ID_CARD = 8;
    @ViewInject(R.id.ee_username)
    private EnhancedEditText ee_username;
    @ViewInject(R.id.ee_mobile)
    private EnhancedEditText ee_usermobile;
    @ViewInject(R.id.ns_sex)
    private NiceSpinner ns_sex;
    @ViewInject(R.id.ee_car_type)
    private EnhancedEditText ee_car_type;
    @ViewInject(R.id.ee_idcard_number)
    private EnhancedEditText ee_idcard_number;
    @ViewInject(R.id.ee_driver_lisence_num)
    private EnhancedEditText ee_driver_lisence_num;
    @ViewInject(R.id.ee_begin_date)
    private EnhancedEditText ee_begin_date;
    @ViewInject(R.id.ee_end_date)
    private EnhancedEditText ee_end_date;
    @ViewInject(R.id.ee_transport_lisence_num)
    private EnhancedEditText ee_transport_lisence_num;
    @ViewInject(R.id.ee_driver_license_authority)
    private EnhancedEditText ee_driver_license_authority;
    @ViewInject(R.id.ee_road_trans_license_num)
    private EnhancedEditText ee_road_trans_license_num;
    @ViewInject(R.id.iv_preview_jiashizheng_pos)
    private ImageView iv_preview_jiashizheng_pos;
    @ViewInject(R.id.iv_preview_jiashizheng_neg)
    private ImageView iv_preview_jiashizheng_neg;
    @ViewInject(R.id.iv_preview_qua_certificate)
    private ImageView iv_preview_qua_certificate;
    @ViewInject(R.id.iv_preview_id_card)
    private ImageView iv_preview_id_card;
    /**
     * One entry per photo slot: picPath holds the local compressed file, and picUploadName holds
     * the name the server returned, blank until that slot's upload reply arrives.
     */
    private HashMap<Integer,ImagePickItem>imageHashMap;
    private PhotoViewDialog photoViewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoViewDialog=new PhotoViewDialog(this);
        // Every later get by key assumes these four entries exist; a key missing here would make
        // get return null and the field access throw.
        imageHashMap=new HashMap<>();
        imageHashMap.put(PIC_DRIVER_LIC_POSITIVE,new ImagePickItem(iv_preview_jiashizheng_pos));
        imageHashMap.put(PIC_DRIVER_LIC_NEGATIVE,new ImagePickItem(iv_preview_jiashizheng_neg));
        imageHashMap.put(PIC_QUA_CERTIFICATE,new ImagePickItem(iv_preview_qua_certificate));
        imageHashMap.put(PIC_ID_CARD,new ImagePickItem(iv_preview_id_card));

        // Sex choices for the spinner: male and female.
        ArrayList<String> spinnerData=new ArrayList<>();
        spinnerData.add("男");
        spinnerData.add("女");
        ns_sex.setDataList(spinnerData);
    }
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 1004: image picker returned selected items
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if(data!=null) {
                // Only the first picked image is used; the request code, which is the slot key
                // given to startActivityForResult, selects the slot.
                ArrayList<ImageItem>images= (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                String picPath = images.get(0).path;//原始图片
                LogUtil.d("image path:" + picPath);
                // Request codes with no slot are ignored, so only the four picker launches below
                // lead to compression.
                if (imageHashMap.get(requestCode) != null) {
                    // Compression runs asynchronously; requestCode is final so the listener can
                    // capture it and write into the same slot when it finishes.
                    Luban.with(this).load(picPath).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            LogUtil.d("compressed image size is :" + FileUtil
                                    .getFileOrDirSize(file));
                            // The slot keeps the compressed file's path, not the original, so the
                            // preview dialog and the upload both use the compressed copy.
                            imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                            ImageLoader.getInstance().displayImage("file://" +imageHashMap.get(requestCode).picPath, imageHashMap.get(requestCode).showImage);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    }).launch();
                }
            }
        }
    }
    private void doAddDriver(){
       // Walks the slots and leaves the loop at the first one whose upload name is still blank,
       // meaning its reply has not come back in this commit.
       for(Map.Entry<Integer,ImagePickItem>entry:imageHashMap.entrySet()){
            if(StringUtils.isBlank(entry.getValue().picUploadName)){
                break;
            }
        }
    }
    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        // Message ids here reuse the slot keys passed to CommonStringCallback in onCommit, so a
        // reply tagged 5 lands in the back-of-licence slot.
        switch (msg.what){
            case MSG_ADD_DRIVER:
                // Closes the dialog that onCommit showed before this screen finishes.
                loadingDialog.dismiss();
                Toast.makeText(this,"添加成功",Toast.LENGTH_SHORT).show();
                finish();
                break;
            case PIC_DRIVER_LIC_POSITIVE:
            case PIC_DRIVER_LIC_NEGATIVE:
            case PIC_QUA_CERTIFICATE:
            case PIC_ID_CARD:
                //获取上传的图片文件名
                imageHashMap.get(msg.what).picUploadName=msg.jsonData.optString("ret_data");
                Log.e("addItemDate",msg.jsonData.optString("ret_data"));
                doAddDriver();
                break;
        }
    }
    @Event(R.id.tv_back)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.tv_add_driver)
    private void onCommit(View view) {
        // Checks run in form order and stop at the first blank field, with a toast naming it;
        // nothing is uploaded until all seven fields and all four photos are present.
        if(StringUtils.isBlank(ee_username.getText().toString())){
            Toast.makeText(this,"请填写司机姓名",Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(ee_usermobile.getText().toString())){
            Toast.makeText(this,"请填写司机手机",Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(ns_sex.getText().toString())){
            Toast.makeText(this,"请填写司机性别",Toast.LENGTH_SHORT).show();
            return;
        }

        if(StringUtils.isBlank(ee_car_type.getText().toString())){
            Toast.makeText(this,"请填写准驾车型",Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(ee_idcard_number.getText().toString())){
            Toast.makeText(this,"请填写司机身份证号",Toast.LENGTH_SHORT).show();
            return;
        }

        if(StringUtils.isBlank(ee_begin_date.getText().toString())){
            Toast.makeText(this,"请填写司机驾驶证有效起始日期",Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(ee_end_date.getText().toString())){
            Toast.makeText(this,"请填写司机驾驶证有效截止日期",Toast.LENGTH_SHORT).show();
            return;
        }
        // Photo checks use picPath, which is set only when compression succeeds, so an image still
        // being compressed counts as missing.
        if(StringUtils.isBlank(imageHashMap.get(PIC_DRIVER_LIC_POSITIVE).picPath)){
            Toast.makeText(this,"请添加驾驶证正面照图片",Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(imageHashMap.get(PIC_DRIVER_LIC_NEGATIVE).picPath)){
            Toast.makeText(this,"请添加驾驶证背面照图片",Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(imageHashMap.get(PIC_QUA_CERTIFICATE).picPath)){
            Toast.makeText(this,"请添加从业资格证图片",Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(imageHashMap.get(PIC_ID_CARD).picPath)){
            Toast.makeText(this,"请添加身份证正面图片",Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show("提交中。。。");
        // Upload names are cleared first so a name left from an earlier commit can't count as this
        // commit's result; then one upload starts per slot, tagged with its key.
        for(Map.Entry<Integer,ImagePickItem> entry:imageHashMap.entrySet()){
            entry.getValue().picUploadName="";
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath,new CommonStringCallback(handler, entry.getKey()));
        }
    }

    @Event(R.id.tv_preview_jiashizheng_pos)
    private void onPreviewJiaShiZhengPosClick(View view) {
        // Decodes the slot's local compressed file into a drawable for the full-size dialog.
        Drawable drawable= Drawable.createFromPath(imageHashMap.get(PIC_DRIVER_LIC_POSITIVE).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.tv_preview_jiashizheng_neg)
    private void onPreviewJiaShiZhengNegClick(View view) {
        Drawable drawable= Drawable.createFromPath(imageHashMap.get(PIC_DRIVER_LIC_NEGATIVE).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.tv_preview_qua_certificate)
    private void onPreviewQuaCertificateClick(View view) {
        Drawable drawable= Drawable.createFromPath(imageHashMap.get(PIC_QUA_CERTIFICATE).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.tv_preview_id_card)
    private void onPreviewIDCardClick(View view) {
        Drawable drawable= Drawable.createFromPath(imageHashMap.get(PIC_ID_CARD).picPath);
        photoViewDialog.show(drawable);
    }
    @Event(R.id.tv_pic_jiashizheng_pos)
    private void onPicJiaShiZhengPosClick(View view) {
        // The slot key is the request code, which onActivityResult uses to choose the slot that
        // receives the image.
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_DRIVER_LIC_POSITIVE);
    }
    @Event(R.id.tv_pic_jiashizheng_neg)
    private void onPicJiaShiZhengNegClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_DRIVER_LIC_NEGATIVE);
    }
    @Event(R.id.tv_pic_qua_certificate)
    private void onQuaCertificateClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_QUA_CERTIFICATE);
    }
    @Event(R.id.tv_pic_id_card)
    private void onIdCardClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_ID_CARD);
    }
}
