/*
 * Lets the user replace five driver document photos, enlarge them and upload them. Each PIC_*
 * value serves three roles: it is the imageHashMap key, the image picker request code and the
 * upload reply message code. That one number follows a photo from the tap through to the server
 * reply. A picked photo is compressed with Luban, stored as a local path in its ImagePickItem and
 * previewed; submit uploads each stored path, and each reply writes the server file name back into
 * the same item.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvato.usercontrol.PhotoViewDialog;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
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

@ContentView(R.layout.activity_driver_xiang_qing)
public class DriverXiangQingActivity extends BaseActivity {
    @ViewInject(R.id.tv_sj_xiangqing_name)
    TextView tv_sj_xiangqing_name;
    @ViewInject(R.id.tv_sijixiangqing_idcard_number)
    TextView tv_sijixiangqing_idcard_number;
    @ViewInject(R.id.tv_sijixiangqing_congyezigezheng)
    TextView tv_sijixiangqing_congyezigezheng;
    @ViewInject(R.id.tv_sijixiangqing_tel)
    TextView tv_sijixiangqing_tel;
    @ViewInject(R.id.tv_sijixiangqing_beizhu)
    TextView tv_sijixiangqing_beizhu;
    @ViewInject(R.id.tv_sijixiangqing_zhuangtai)
    TextView tv_sijixiangqing_zhuangtai;
    @ViewInject(R.id.tv_sijixiangqing_sh_time)
    TextView tv_sijixiangqing_sh_time;
    @ViewInject(R.id.tv_sijixiangqing_jiashizheng)
    TextView tv_sijixiangqing_jiashizheng;
    @ViewInject(R.id.tv_sijixiangqing_isfengjin)
    TextView tv_sijixiangqing_isfengjin;

    @ViewInject(R.id.iv_preview_idcrad_zheng)
    ImageView iv_preview_idcrad_zheng;
    @ViewInject(R.id.iv_preview_idcrad_fan)
    ImageView iv_preview_idcrad_fan;
    @ViewInject(R.id.iv_preview_jiashi_zheng)
    ImageView iv_preview_jiashi_zheng;
    @ViewInject(R.id.iv_preview_jiashi_fan)
    ImageView iv_preview_jiashi_fan;

    @ViewInject(R.id.iv_preview_congyezige)
    ImageView iv_preview_congyezige;
    //身份证
    public static final int PIC_SHENFEN_ZHENG = 1;
    public static final int PIC_SHENFEN_FAN = 2;

    //驾驶证
    public static final int PIC_JIASHI_ZHENG = 3;
    public static final int PIC_JIASHI_FAN = 4;

    //从业资格证
    public static final int PIC_CYZGZ = 5;

    /**
     * Each alias has the same value as its PIC_* constant.
     */
    private static final int PIC_SHENFEN_ZHENG_CODE = PIC_SHENFEN_ZHENG;
    private static final int PIC_SHENFEN_FAN_CODE = PIC_SHENFEN_FAN;

    private static final int PIC_JIASHIZHENG_ZHENG_CODE = PIC_JIASHI_ZHENG;
    private static final int PIC_JIASHIZHENG_FAN_CODE = PIC_JIASHI_FAN;

    private static final int PIC_CYZGZ_CODE_CODE = PIC_CYZGZ;

    /**
     * Filled in onCreate with exactly five entries, one per PIC_* value. updateUI and the enlarge
     * handlers look entries up without a null check, so those five keys must stay present.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;
    private PhotoViewDialog photoViewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().getBundleExtra("bundle");

        photoViewDialog = new PhotoViewDialog(this);

        imageHashMap = new HashMap<>();

        // Each item wraps an injected preview ImageView, so injection must be complete when
        // super.onCreate returns.
        imageHashMap.put(PIC_SHENFEN_ZHENG, new ImagePickItem(iv_preview_idcrad_zheng));
        imageHashMap.put(PIC_SHENFEN_FAN, new ImagePickItem(iv_preview_idcrad_fan));
        imageHashMap.put(PIC_JIASHI_ZHENG, new ImagePickItem(iv_preview_jiashi_zheng));
        imageHashMap.put(PIC_JIASHI_FAN, new ImagePickItem(iv_preview_jiashi_fan));

        imageHashMap.put(PIC_CYZGZ, new ImagePickItem(iv_preview_congyezige));

    }

    /**
     * type is one of the PIC_* constants, so PIC_JIASHI_ZHENG loads the driving licence front.
     * fileName is appended as the file parameter, and any other type is ignored.
     */
    public void getPic(String fileName, int type) {
        // Loading a server image here does not touch picPath, so enlarging still shows the last
        // locally picked file.
        switch (type) {
            case PIC_SHENFEN_ZHENG:
                ImageLoader.getInstance().displayImage(HttpUtils.SERVERURL + "/api/pic?file=" + fileName, iv_preview_idcrad_zheng);
                break;
            case PIC_SHENFEN_FAN:
                ImageLoader.getInstance().displayImage(HttpUtils.SERVERURL + "/api/pic?file=" + fileName, iv_preview_idcrad_fan);
                break;
            case PIC_JIASHI_ZHENG:
                ImageLoader.getInstance().displayImage(HttpUtils.SERVERURL + "/api/pic?file=" + fileName, iv_preview_jiashi_zheng);
                break;
            case PIC_JIASHI_FAN:
                ImageLoader.getInstance().displayImage(HttpUtils.SERVERURL + "/api/pic?file=" + fileName, iv_preview_jiashi_fan);
                break;
            case PIC_CYZGZ:
                ImageLoader.getInstance().displayImage(HttpUtils.SERVERURL + "/api/pic?file=" + fileName, iv_preview_congyezige);
                break;

            default:
                break;
        }

    }

    /**
     * Closes the screen; photos picked but not submitted are discarded with it.
     */
    @Event(2131230986)
    private void onBack(View view) {
        this.finish();
    }

    @Event(R.id.iv_preview_idcrad_zheng)
    private void onShenFenPosClick(View view) {
        // The photo's own constant is the request code, and onActivityResult uses it to find the
        // matching map entry.
        Intent intent = new Intent(this, ImageGridActivity.class);
        this.startActivityForResult(intent, PIC_SHENFEN_ZHENG);
    }

    @Event(R.id.iv_preview_idcrad_fan)
    private void onShenFenFanClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        this.startActivityForResult(intent, PIC_SHENFEN_FAN);
    }

    @Event(R.id.iv_preview_jiashi_zheng)
    private void onJiaShiZhengClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        this.startActivityForResult(intent, PIC_JIASHI_ZHENG);
    }

    @Event(R.id.iv_preview_jiashi_fan)
    private void onJiaShiFanClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        this.startActivityForResult(intent, PIC_JIASHI_FAN);
    }

    @Event(R.id.iv_preview_congyezige)
    private void onJCyzgzClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        this.startActivityForResult(intent, PIC_CYZGZ);
    }



    @Event(R.id.iv_sfz_z_img)
    private void onShenFenZhengImgClick(View view) {
        // Enlarges the compressed local file from the last pick via picPath, not the server copy.
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_SHENFEN_ZHENG).picPath);
        photoViewDialog.show(drawable);
    }


    @Event(R.id.iv_sfz_f_img)
    private void onShenFenFanImgClick(View view) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_SHENFEN_FAN).picPath);

        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_jsz_z_img)
    private void onJiaShiZhengImgClick(View view) {

        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_JIASHI_ZHENG).picPath);

        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_jsz_f_img)
    private void onJiaShiFanImgClick(View view) {

        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_JIASHI_FAN).picPath);

        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_ccyzg_img)
    private void onCongYeziGeImgClick(View view) {

        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_CYZGZ).picPath);

        photoViewDialog.show(drawable);
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 1004: image picker returned selected items
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                // Only the first selected image is used, so the picker must return at least one
                // item.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                final String picPath = images.get(0).path;

                LogUtil.d("image path:" + picPath);

                // Results whose request code is not a PIC_* key are ignored.
                if (imageHashMap.get(requestCode) != null) {

                    // Compression is asynchronous; requestCode is final so the callback can find
                    // the same entry when it finishes.
                    Luban.with(this)
                            .load(picPath)
                            .setCompressListener(new OnCompressListener() { //设置回调
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));

                                    imageHashMap.get(requestCode).picPath = file.getAbsolutePath();

                                    ImageLoader.getInstance().displayImage("file://" + imageHashMap.get(requestCode).picPath, imageHashMap.get(requestCode).showImage);
                                }

                                @Override
                                public void onError(Throwable e) {
                                }
                            }).launch();
                }
            }
        }
    }

    @Event(R.id.btn_driver_certi_update)
    private void driverUpdate(View view) {
        loadingDialog.show("提交中。。。");

        // Each upload name is cleared before any upload starts, and only non-empty paths are sent;
        // picPath must be non-null for isEmpty. The map key is the message code. For example,
        // picking only both ID-card photos sends two uploads coded 1 and 2.
        for(final Map.Entry<Integer, ImagePickItem> entry  : imageHashMap.entrySet()) {
            entry.getValue().picUploadName = "";
            if(!entry.getValue().picPath.isEmpty()) {
                HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey()));
            }
        }
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);

        // Upload replies arrive in whatever order they finish. Each stores its ret_data as the
        // upload name of the entry with the same code and then calls doDriverUpdate.
        switch (msg.what) {
            case PIC_CYZGZ:
            case PIC_JIASHI_FAN:
            case PIC_JIASHI_ZHENG:
            case PIC_SHENFEN_FAN:
            case PIC_SHENFEN_ZHENG:
                imageHashMap.get(msg.what).picUploadName = msg.jsonData.optString("ret_data");
                doDriverUpdate();
                break;
            // A reply with code 10 ends the submit: the dialog closes, a toast shows and the
            // screen finishes.
            case 10:
                loadingDialog.dismiss();
                Log.e("----DriverXiangQing", msg.jsonData.toString());
                Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
                break;

        }
    }

    /**
     * Runs after each upload reply and only logs the ID-card back photo's upload name, which stays
     * empty until that photo's own reply arrives.
     */
    private void doDriverUpdate() {
        Log.e("DriverUpdate", imageHashMap.get(PIC_SHENFEN_FAN).picUploadName);
    }
}
