/*
 * Lets the user replace the front and back photos of a vehicle licence and its three dates, then
 * sends the change for the vehicle passed in by the caller. Each picked photo is compressed with
 * Luban and previewed, and its path is stored in imageHashMap under the request code that opened
 * the picker. onCommit validates the inputs and starts one upload per map entry, passing that same
 * code to each callback. updateUI records each returned upload name and calls doModifyVehicle,
 * which sends the update only once both entries hold a name. The MSG_SUCCESS reply dismisses the
 * loading dialog and closes the screen.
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
import com.fenvato.vo.VehicleItem;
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

@ContentView(R.layout.activity_modify_vehicle)
public class ModifyVehicleActivity extends BaseActivity {

    /**
     * Must differ from PIC_XING_SHI_ZHENG_MAIN (1) and PIC_XING_SHI_ZHENG_FAN (2), because
     * updateUI tells the final update reply apart from the upload replies by this value alone.
     */
    private static final int MSG_SUCCESS = 3;//提交添加

    /**
     * The three date fields are sent as typed; onCommit only checks that each is not blank.
     */
    @ViewInject(R.id.ee_first_register_date)
    private EnhancedEditText ee_first_register_date;//行驶证有效起始日期
    @ViewInject(R.id.ee_driver_license_end)
    private EnhancedEditText ee_driver_license_end;//行驶证有效截止日期
    @ViewInject(R.id.ee_first_issue_date)
    private EnhancedEditText ee_first_issue_date;//初次发证日期

    /**
     * Injected from the same view id as iv_preview_jiashizheng_pos; onCreate hands it to the main
     * ImagePickItem as the view its compressed image is shown in.
     */
    @ViewInject(R.id.iv_preview_jiashizheng_pos)
    private ImageView iv_preview_xingcezheng_main;//主车行驶证

    @ViewInject(R.id.iv_preview_jiashizheng_neg)
    private ImageView iv_preview_xingcezheng_fan;//副车行驶证

    /**
     * Read from the launching intent in onCreate; only its ID is used, in doModifyVehicle.
     */
    private VehicleItem vehicleItem;

    /**
     * Each code serves as the picker request code, the imageHashMap key and the upload callback
     * value, so one number follows a photo from picking to the server reply.
     */
    public static final int PIC_XING_SHI_ZHENG_MAIN = 1;
    public static final int PIC_XING_SHI_ZHENG_FAN = 2;

    /**
     * Set only in the compression onSuccess, so a photo whose compression never succeeded still
     * counts as missing in onCommit.
     */
    private String loadCardNegativePicPath;
    private String loadCardPositivePicPath;

    @ViewInject(R.id.iv_preview_jiashizheng_neg)
    private ImageView iv_preview_jiashizheng_neg;
    @ViewInject(R.id.iv_preview_jiashizheng_pos)
    private ImageView iv_preview_jiashizheng_pos;

    /**
     * Keyed by PIC_XING_SHI_ZHENG_MAIN and PIC_XING_SHI_ZHENG_FAN.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;//行驶证正副本

    private PhotoViewDialog photoViewDialog;

    @Event(2131230841)
    private void onCommit(View v) {

        //validate
        if (StringUtils.isBlank(ee_first_register_date.getText().toString())) {
            Toast.makeText(this, "请填写行驶证有效起始日期", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_driver_license_end.getText().toString())) {
            Toast.makeText(this, "请填写行驶证有效截止日期", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_first_issue_date.getText().toString())) {
            Toast.makeText(this, "请填写行驶证发证日期", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(loadCardPositivePicPath)) {
            Toast.makeText(this, "请添加行驶证正面照图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(loadCardNegativePicPath)) {
            Toast.makeText(this, "请添加行驶证背面照图片", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show("提交中。。。");
        // Replies come back through the handler to updateUI, and doModifyVehicle is driven from
        // there rather than called here.
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            // Clearing the name makes doModifyVehicle wait for this round's replies, so it cannot
            // reuse a name left over from an earlier submit.
            entry.getValue().picUploadName = "";
            // The map key goes with each upload so updateUI can store the returned name in the
            // matching entry.
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey()));
            Log.e("picUploadName   ", entry.getValue().picPath);
            Log.e("picUploadName   +key", entry.getKey()+"");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photoViewDialog = new PhotoViewDialog(this);

        // The caller must pass a VehicleItem under this key, because doModifyVehicle sends its ID.
        vehicleItem = (VehicleItem)getIntent().getSerializableExtra("VehicleItem");

        // Both entries are created here and never removed, so later lookups by either key always
        // find an item.
        imageHashMap = new HashMap<>();

        // Each item keeps the preview view it belongs to, which the compression onSuccess reads
        // back as showImage.
        imageHashMap.put(PIC_XING_SHI_ZHENG_MAIN, new ImagePickItem(iv_preview_xingcezheng_main));
        imageHashMap.put(PIC_XING_SHI_ZHENG_FAN, new ImagePickItem(iv_preview_xingcezheng_fan));
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 1004: image picker returned selected items
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {

            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            // Only the first selected image is used, even if the picker returns several.
            String path = images.get(0).path;

            LogUtil.d("image path:" + path);

            // Results whose request code is neither 1 nor 2 have no map entry and are ignored.
            if (imageHashMap.get(requestCode) != null) {
                Luban.with(this)
                        .load(path)                     //传入要压缩的图片
                        .setCompressListener(new OnCompressListener() { //设置回调

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                // Picking again for the same code overwrites the earlier path, so
                                // the most recent compressed file is what gets uploaded.
                                imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                                ImageLoader.getInstance().displayImage("file://" + imageHashMap.get(requestCode).picPath,
                                        imageHashMap.get(requestCode).showImage);
                                // The separate path fields exist for the validation in onCommit.
                                switch (requestCode) {
                                    case PIC_XING_SHI_ZHENG_MAIN:
                                        loadCardPositivePicPath = file.getAbsolutePath();
                                        Log.e("PIC_LIC_POSITIVE   ", loadCardPositivePicPath);
                                        ImageLoader.getInstance().displayImage("file://" + loadCardPositivePicPath, iv_preview_jiashizheng_pos);
                                        break;
                                    case PIC_XING_SHI_ZHENG_FAN:
                                        loadCardNegativePicPath = file.getAbsolutePath();
                                        Log.e("PIC_LIC_NEGATIVE   ", loadCardNegativePicPath);
                                        ImageLoader.getInstance().displayImage("file://" + loadCardNegativePicPath, iv_preview_jiashizheng_neg);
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
     * Called once per upload reply. Example: the main reply arrives first, so the back entry's
     * name is still blank and the method returns; when the back reply arrives both names are set
     * and the update is sent exactly once.
     */
    private void doModifyVehicle() {

        //validate
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {

            //wait until every picture has been uploaded
            if (StringUtils.isBlank(entry.getValue().picUploadName)) {
                return;
            } else {
                Log.e("=======picture   ", entry.getValue().picUploadName);
            }
        }

        // The upload names, not the local paths, are sent; the issue date is passed before the
        // licence end date.
        HttpUtils.getIntance().reUpdateCarInfo(vehicleItem.ID,
                loginUser.Token,
                ee_first_register_date.getText().toString(),
                ee_first_issue_date.getText().toString(),
                ee_driver_license_end.getText().toString(),
                imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picUploadName,
                imageHashMap.get(PIC_XING_SHI_ZHENG_FAN).picUploadName,
                new CommonStringCallback(handler, MSG_SUCCESS));
    }

    @Override
    protected void updateUI(JsonMsg jsonmsg) {
        super.updateUI(jsonmsg);

        // Both picture codes share one branch because the stored value goes to the entry under
        // jsonmsg.what itself.
        switch (jsonmsg.what) {
            case PIC_XING_SHI_ZHENG_MAIN:
            case PIC_XING_SHI_ZHENG_FAN:
                // optString returns "" when ret_data is absent. That leaves the entry blank, so
                // doModifyVehicle keeps waiting.
                imageHashMap.get(jsonmsg.what).picUploadName = jsonmsg.jsonData.optString("ret_data");
                doModifyVehicle();
                break;
            case MSG_SUCCESS:
                // Closes the loading dialog opened in onCommit; the shown code dismisses it on no
                // other path.
                loadingDialog.dismiss();
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    @Event(R.id.rb_back)
    private void onBackClick(View v) {
        finish();
    }

    //预览行驶证正面
    @Event(R.id.iv_preview_jiashizheng_pos)
    private void onPreviewJiaShiZhengPosClick(View v) {
        // Shows the compressed file, since picPath is replaced by the compression result.
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picPath);
        photoViewDialog.show(drawable);
    }

    //预览行驶证反面
    @Event(R.id.iv_preview_jiashizheng_neg)
    private void onPreviewJiaShiZhengNegClick(View v) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_FAN).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.h_rl_pic_jiashizheng_pos)
    private void onPicJiaShiZhengPosClick(View v) {
        // The request code decides which map entry the picked image fills when onActivityResult
        // runs.
        startActivityForResult(new Intent(this, ImageGridActivity.class), PIC_XING_SHI_ZHENG_MAIN);
    }

    @Event(R.id.h_rl_pic_jiashizheng_neg)
    private void onPicJiaShiZhengNegClick(View v) {
        // Same as the front picker, but the result lands in the back entry.
        startActivityForResult(new Intent(this, ImageGridActivity.class), PIC_XING_SHI_ZHENG_FAN);
    }
}
