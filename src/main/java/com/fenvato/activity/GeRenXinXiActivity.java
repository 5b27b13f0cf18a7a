/*
 * Shows the logged-in user's profile and lets the user replace the front and back ID-card photos,
 * then submits the names of the uploaded files. onCreate registers the two image slots in
 * imageHashMap under request codes 8 and 9 and requests the profile, which updateUI parses and
 * hands to displayUserInfo. Each slot's picked image is watermarked with the time and the user's
 * address, compressed, and stored as that slot's picPath. Submitting uploads every slot with its
 * key as the reply tag, and each reply records an upload name. Once every slot has a name,
 * submitPicNames sends them, and the reply tagged 10 closes the screen.
 */
package com.fenvato.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvato.usercontrol.PhotoViewDialog;
import com.fenvato.utils.BitmapUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.ImagePickItem;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.User;
import com.fenvato.vo.UserInfo;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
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

@ContentView(R.layout.activity_ge_ren_xin_xi)
public class GeRenXinXiActivity extends BaseActivity {

    private UserInfo userInfo;
    private Drawable yingyezhizhao;
    private Drawable shouquanweituoshu;
    private ImageView iv_pic;
    private Dialog picView;

    private static final int DISPLAY_ON_SCREEN = 0;
    private static final int PIC_BUSINESS_LICENSE = 1;
    private static final int PIC_COMMISSION = 2;

    private static final int PIC_GRSF_Z_CODE = 8;
    private static final int PIC_GRSF_F_CODE = 9;

    /**
     * Maps a request code to its image slot: the ImageView to fill, the compressed file path, and
     * the name returned by the upload. The same key serves as the picker request code and as the
     * upload reply tag.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;

    @ViewInject(R.id.geren_sfz_zheng_img)
    ImageView geren_sfz_zheng_img;//身份证正面
    @ViewInject(R.id.geren_sfz_fan_img)
    ImageView geren_sfz_fan_img;//身份证反面

    private PhotoViewDialog photoViewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoViewDialog = new PhotoViewDialog(this);
        // Only these two slots are registered, so the upload and submit steps below handle just
        // the front and back pictures.
        imageHashMap = new HashMap<>();
        imageHashMap.put(PIC_GRSF_Z_CODE, new ImagePickItem(geren_sfz_zheng_img));
        imageHashMap.put(PIC_GRSF_F_CODE, new ImagePickItem(geren_sfz_fan_img));
        // The reply comes back to updateUI tagged DISPLAY_ON_SCREEN, which is 0.
        HttpUtils.getIntance().getUserInfo(loginUser.Token, new CommonStringCallback(handler, DISPLAY_ON_SCREEN));
    }

    private void displayUserInfo() {
        TextView tv;
        tv = (TextView) findViewById(R.id.tv_gerenxinxi_xingming);
        tv.setText(userInfo.username);
        tv = (TextView) findViewById(R.id.tv_gerenxinxi_dianhua);
        tv.setText(userInfo.mobile);
        // The blank check keeps charAt from running on an empty number.
        if (!StringUtils.isBlank(userInfo.idcard_number)) {
            tv = (TextView) findViewById(R.id.tv_gerenxinxi_shenfenzhenghao);
            // Keeps only the first and last characters around 16 asterisks, so every number shows
            // as 18 characters. For example, A12345678 becomes A****************8.
            tv.setText(userInfo.idcard_number.charAt(0) + "****************" + userInfo.idcard_number.charAt(userInfo.idcard_number.length() - 1));
        }
        tv = (TextView) findViewById(R.id.tv_gerenxinxi_zhuzhi);
        tv.setText(userInfo.user_address);
        tv = (TextView) findViewById(R.id.tv_gerenxinxi_yinhang);
        tv.setText(userInfo.company_bank);
        tv = (TextView) findViewById(R.id.tv_gerenxinxi_yinhangkahao);
        tv.setText(userInfo.bank_account_number);
        tv = (TextView) findViewById(R.id.tv_gerenxinxi_jinjilianxiren);
        tv.setText(userInfo.emergency_contact);
        tv = (TextView) findViewById(R.id.tv_gerenxinxi_jinjilianxirendianhua);
        tv.setText(userInfo.emergency_mobile);
        tv = (TextView) findViewById(R.id.tv_gerenxinxi_juese);
        tv.setText(userInfo.getUserRole());

        String certified = userInfo.getIsCertification();

        // The 否 branch colours the status red and shows the isshow_lv block. The 是 branch colours
        // it black and hides the block. Any other value leaves both as the layout set them.
        if (certified == "否") {
            tv = (TextView) findViewById(R.id.tv_gerenxinxi_isrenzheng);
            tv.setTextColor(Color.RED);
            LinearLayout liner = (LinearLayout) findViewById(R.id.isshow_lv);
            liner.setVisibility(View.VISIBLE);

        } else if (certified == "是") {

            tv = (TextView) findViewById(R.id.tv_gerenxinxi_isrenzheng);
            tv.setTextColor(Color.BLACK);
            LinearLayout liner = (LinearLayout) findViewById(R.id.isshow_lv);
            liner.setVisibility(View.GONE);
        }

        tv = (TextView) findViewById(R.id.tv_gerenxinxi_isrenzheng);
        tv.setText(userInfo.getIsCertification());
        // Company details are filled in only for ROLE_COM_CONSIGNOR and ROLE_COM_HOULIER. Every
        // other role hides the whole company block.
        if (userInfo.role != User.ROLE_COM_CONSIGNOR && userInfo.role != User.ROLE_COM_HOULIER) {
            findViewById(R.id.ll_gerenxinxi_gongsi).setVisibility(View.GONE);
        } else {
            tv = (TextView) findViewById(R.id.tv_gerenxinxi_gongsi);
            tv.setText(userInfo.company);
            tv = (TextView) findViewById(R.id.tv_gerenxinxi_gongsidianhua);
            tv.setText(userInfo.company_phone);
            tv = (TextView) findViewById(R.id.tv_gerenxinxi_gongsidizhi);
            tv.setText(userInfo.company_address);
            tv = (TextView) findViewById(R.id.tv_gerenxinxi_shehuitongyixinyongdaima);
            tv.setText(userInfo.unified_credit_code);
        }
    }

    @Event(R.id.back)
    private void onBackClick(View v) {
        this.finish();
    }

    @Event(R.id.lv_geren_daishenhezhengjian)
    private void geRenShenFenClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        // The request code doubles as the imageHashMap key that onActivityResult uses to choose
        // the slot.
        startActivityForResult(intent, PIC_GRSF_Z_CODE);
    }

    @Event(R.id.lv_geren_daishenhe_fan)
    private void geRenShenFenFanClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_GRSF_F_CODE);
    }

    /**
     * 点击大图
     *
     * @param view
     */
    @Event(R.id.geren_sfz_zheng_img)
    private void shenFenZhengImgClick(View view) {
        // Opens the slot's compressed file, so the large view shows the last successful
        // compression rather than the raw pick.
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_GRSF_Z_CODE).picPath);
        photoViewDialog.show(drawable);
    }

    /**
     * 点击大图
     *
     * @param view
     */
    @Event(R.id.geren_sfz_fan_img)
    private void shenFenFanImgClick(View view) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_GRSF_F_CODE).picPath);
        photoViewDialog.show(drawable);
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // The picker's selection is read when resultCode is 1004, from the extra_result_items
        // list. Only its first image is used.
        if (resultCode == 1004 && data != null) {
            ArrayList<ImageItem> images;
            images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            LogUtil.d("image path:" + images.get(0).path);
            // The watermark text is the current time followed by the login user's address.
            String picTxt = TimeUtils.getCurrentTimeInString() + " " + loginUser.UserAddress;
            String cameraPath = images.get(0).path;
            Bitmap bitmapNew = BitmapFactory.decodeFile(cameraPath);
            bitmapNew = BitmapUtils.drawTextToLeftBottom(this, bitmapNew, picTxt, 20, Color.RED, 10, 20);
            // The stamped copy is what gets compressed and uploaded; an undecodable file goes as it is.
            String stampedPath = new File(StorageUtils.getCacheDirectory(this), requestCode + "_" + System.currentTimeMillis() + "_water.jpg").getPath();
            // The cache file name carries the request code and the current time, so each pick gets
            // its own file. cameraPath switches to that file only when saving succeeds.
            if (BitmapUtils.saveAsJPG(bitmapNew, stampedPath)) {
                cameraPath = stampedPath;
            }

            // Only request codes registered in imageHashMap go on to compression; any other code
            // stops after the stamping step.
            if (imageHashMap.get(requestCode) != null) {
                // Compression runs asynchronously, and picPath changes only in onSuccess. A submit
                // made before it finishes uploads the slot's previous file, and an error leaves
                // the old path in place.
                Luban.with(this)
                        .load(cameraPath)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                // requestCode is declared final so this listener can use it to
                                // find the slot whose path and view it updates.
                                imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                                ImageLoader.getInstance().displayImage("file://" + imageHashMap.get(requestCode).picPath,
                                        imageHashMap.get(requestCode).showImage);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }
                        }).launch();
            }
        }
    }

    @Event(R.id.tv_geren_submit)
    private void geRenUpdate(View view) {
        // The dialog stays up until the reply tagged 10 is handled.
        loadingDialog.show("提交中。。。");
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            // Names are cleared before sending, so submitPicNames waits for this round's responses
            // instead of reusing names from an earlier submit.
            entry.getValue().picUploadName = "";
            // Each slot is uploaded in its own request, and each reply reaches updateUI under that
            // slot's key.
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey()));
            Log.e("reUpdateUserInfo  ", entry.getKey() + "");
        }
    }


    @Override
    protected void updateUI(JsonMsg jsonMsg) {
        super.updateUI(jsonMsg);
        switch (jsonMsg.what) {
            case PIC_BUSINESS_LICENSE:
                yingyezhizhao = Drawable.createFromPath(userInfo.pic_business_license);
                break;
            case PIC_COMMISSION:
                shouquanweituoshu = Drawable.createFromPath(userInfo.pic_commission);
                break;
            case PIC_GRSF_Z_CODE:
            case PIC_GRSF_F_CODE:
                // optString returns an empty string when ret_data is absent. That keeps this slot
                // blank, so submitPicNames keeps waiting.
                imageHashMap.get(jsonMsg.what).picUploadName = jsonMsg.jsonData.optString("ret_data");
                submitPicNames();
                break;

            case DISPLAY_ON_SCREEN:
                userInfo = UserInfo.parseUserInfo(jsonMsg.jsonData);
                Log.e("===UserInfo", userInfo.getIsCertification());
                displayUserInfo();
                break;
            // 10 is the what given to the reUpdateUserInfo callback in submitPicNames.
            case 10:
                // Closes the screen once the profile-update reply arrives, without reading its
                // content.
                loadingDialog.dismiss();
                Toast.makeText(GeRenXinXiActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    /**
     * 照片全部上传后提交照片名
     */
    private void submitPicNames() {
        // With two slots, the first upload reply finds the other name blank and returns. The
        // second reply finds both names set and sends them.
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            if (StringUtils.isBlank(entry.getValue().picUploadName)) {
                return;
            }
        }
        // Sends the login user's ID, token and role string along with the front and back names,
        // tagged 10 for updateUI.
        HttpUtils.getIntance().reUpdateUserInfo(loginUser.ID, loginUser.Token, loginUser.getUserRoleString(), imageHashMap.get(PIC_GRSF_Z_CODE).picUploadName, imageHashMap.get(PIC_GRSF_F_CODE).picUploadName, new CommonStringCallback(handler, 10));
    }

    @Event(R.id.tv_yingyezhizhao)
    private void onYingYeZhiZhaoClick(View view) {

    }

    @Event(R.id.tv_shouquanweituoshu)
    private void onShouQuanWeiTuoShuClick(View view) {
    }
}
