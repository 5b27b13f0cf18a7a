/*
 * Collects photos of vehicle documents, compresses and previews each pick, then uploads them and
 * registers the vehicle under its plate number. Each PIC_ code is used three ways: as the picker
 * request code, as the key of its slot in imageHashMap, and as the handler message code of that
 * slot's upload reply. onCommit checks the plate and the required photos, clears every upload name
 * and starts one upload per slot that has a picture. updateUI stores each returned name and calls
 * doAddVehicle, which sends the add request once every uploaded slot has its name. The
 * MSG_ADD_VEHICLE reply closes the screen.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvato.SwitchButton;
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

@ContentView(R.layout.activity_add_vehicle_picture)
public class AddVehiclePictureActivity extends BaseActivity {
    /**
     * Handler code of the add-vehicle reply. Its value 7 differs from every PIC_ code (1, 2, 3, 9,
     * 11), so updateUI can tell it apart from upload replies.
     */
    public static final int MSG_ADD_VEHICLE = 7;
    /**
     * Slot tied to sb_is_legal_gua: onCommit requires its photo, and doAddVehicle sends its name,
     * only while the switch is checked.
     */
    public static final int PIC_XING_SHI_ZHENG_GUA = 11;
    public static final int PIC_XING_SHI_ZHENG_MAIN = 1;
    /**
     * This key is not put in imageHashMap: its pick is kept in renCheHeYing for the preview only
     * and is never uploaded.
     */
    public static final int PIC_REN_CHE_HE_YING= 3;
    public static final int PIC_XING_SHI_ZHENG_FAN = 2;
    public static final int PIC_YING_YUN_ZHENG = 9;

    private String loadCardPositivePic;
    private String loadCardNegativePic;
    /**
     * Absolute paths of the latest compressed file for each document, set in onSuccess next to the
     * slot's own picPath. The upload loop in onCommit reads picPath from the slots, not these
     * fields.
     */
    private String loadCardPositivePicPath;
    private String loadCardNegativePicPath;
    private String loadCardXingCheZhengGuaPicPath;
    private String loadCardRenCheHeYingPicPath;
    private String loadCardNYunYingZhengPicPath;
    @ViewInject(R.id.ee_car_num)
    private EnhancedEditText ee_che_pai_hao; // 车牌号

    /**
     * One viewer shared by the previews of picked photos and the bundled sample images.
     */
    private PhotoViewDialog photoViewDialog;
    @ViewInject(R.id.iv_preview_xingcezheng_main)
    private ImageView iv_preview_xingcezheng_main;
    @ViewInject(R.id.iv_preview_xingcezheng_fan)
    private ImageView iv_preview_xingcezheng_fan;
    @ViewInject(R.id.iv_preview_yingyunzheng)
    private ImageView iv_preview_yingyunzheng;
    @ViewInject(R.id.iv_preview_xingcezheng_gua)
    private ImageView iv_preview_xingcezheng_gua;
    @ViewInject(R.id.iv_preview_rencheheying)
    private ImageView iv_preview_rencheheying;
    private ImagePickItem renCheHeYing;

    /**
     * Slots keyed by PIC_ code, filled in onCreate with the four uploadable documents, so get() on
     * keys 1, 2, 9 and 11 never returns null here. Each slot holds the local picPath and the
     * server-side picUploadName.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;

    @ViewInject(R.id.sb_is_legal_gua)
    private SwitchButton sb_is_legal_gua;//挂行驶证
    @ViewInject(R.id.rl_gua)
    private LinearLayout rl_gua;
    @ViewInject(R.id.ee_car_num_gua)
    private EnhancedEditText ee_car_num_gua;//挂车号


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoViewDialog = new PhotoViewDialog(this);
        imageHashMap = new HashMap<>();

        // Binds each slot to the ImageView that shows its picked photo.
        imageHashMap.put(PIC_XING_SHI_ZHENG_MAIN, new ImagePickItem(iv_preview_xingcezheng_main));
        imageHashMap.put(PIC_XING_SHI_ZHENG_FAN, new ImagePickItem(iv_preview_xingcezheng_fan));
        imageHashMap.put(PIC_YING_YUN_ZHENG, new ImagePickItem(iv_preview_yingyunzheng));
        imageHashMap.put(PIC_XING_SHI_ZHENG_GUA, new ImagePickItem(iv_preview_xingcezheng_gua));
        renCheHeYing = new ImagePickItem(iv_preview_rencheheying);

        // The switch's checked state does more than show or hide the section: onCommit reads it to
        // require the GUA photo, and doAddVehicle reads it to choose which fields are sent.
        sb_is_legal_gua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rl_gua.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1004: result code of the image picker carrying the picked items
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                // Only the first of the picked items is used.
                ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                String path = items.get(0).path;
                LogUtil.d("image path:" + path);

                // The request code names the slot; a code with no slot is ignored.
                final int picKey = requestCode;
                // A PIC_REN_CHE_HE_YING pick goes to renCheHeYing. Codes 1, 2, 9 and 11 find their
                // map slot, and any other code gives null.
                final ImagePickItem slot = picKey == PIC_REN_CHE_HE_YING ? renCheHeYing : imageHashMap.get(picKey);
                if (slot != null) {
                    // Luban compresses the picked file asynchronously. The slot keeps its previous
                    // picPath until onSuccess, and onError leaves it unchanged, so a failed
                    // compression keeps the earlier pick.
                    Luban.with(this)
                            .load(path)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                    // The compressed copy, not the original, becomes the path that
                                    // onCommit uploads and the preview handlers open.
                                    slot.picPath = file.getAbsolutePath();
                                    ImageLoader.getInstance().displayImage("file://" + slot.picPath, slot.showImage);

                                    // Also records the path in the per-document field and shows it
                                    // in the matching preview. PIC_REN_CHE_HE_YING falls to
                                    // default and gets only the slot update above.
                                    switch (picKey) {
                                        case PIC_XING_SHI_ZHENG_MAIN:
                                            loadCardPositivePicPath = file.getAbsolutePath();
                                            Log.d(" ----POS    ", loadCardPositivePicPath);
                                            ImageLoader.getInstance().displayImage("file://" + loadCardPositivePicPath, iv_preview_xingcezheng_main);
                                            break;
                                        case PIC_XING_SHI_ZHENG_FAN:
                                            loadCardNegativePicPath = file.getAbsolutePath();
                                            Log.d("---- NEG    ", loadCardNegativePicPath);
                                            ImageLoader.getInstance().displayImage("file://" + loadCardNegativePicPath, iv_preview_xingcezheng_fan);
                                            break;
                                        case PIC_XING_SHI_ZHENG_GUA:
                                            loadCardXingCheZhengGuaPicPath = file.getAbsolutePath();
                                            Log.d("---- GUA    ", loadCardXingCheZhengGuaPicPath);
                                            ImageLoader.getInstance().displayImage("file://" + loadCardXingCheZhengGuaPicPath, iv_preview_xingcezheng_gua);
                                            break;
                                        case PIC_YING_YUN_ZHENG:
                                            loadCardNYunYingZhengPicPath = file.getAbsolutePath();
                                            Log.d("-----YUN NEG    ", loadCardNYunYingZhengPicPath);
                                            ImageLoader.getInstance().displayImage("file://" + loadCardNYunYingZhengPicPath, iv_preview_yingyunzheng);
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(AddVehiclePictureActivity.this, "图片处理失败，请重新选择", Toast.LENGTH_SHORT).show();
                                }
                            }).launch();
                }
            }
        }

    }

    /**
     * Called after each upload reply, and returns without sending until every slot except an
     * unpicked GUA slot has a picUploadName. Example with the switch off and no GUA photo:
     * onCommit uploads slots 1, 2 and 9. The first two replies return early here, and the third
     * finds all three names set and sends.
     */
    private void doAddVehicle() {
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            // An unpicked GUA slot was never uploaded, so its blank name must not block sending.
            if (entry.getKey() == PIC_XING_SHI_ZHENG_GUA&&StringUtils.isBlank((entry.getValue()).picPath))
            {
                continue;
            }
            if (StringUtils.isBlank(entry.getValue().picUploadName)) {
                return;
            }
            Log.e("=======picture   ", entry.getValue().picUploadName);
        }
        // The switch decides whether the GUA name and the ee_car_num_gua text are sent or replaced
        // by empty strings. A GUA photo uploaded while the switch is off is waited for above but
        // not sent.
        if (sb_is_legal_gua.isChecked()) {
            HttpUtils.getIntance().addVehiclePicture(loginUser.Token, ee_che_pai_hao.getText().toString(),
                    imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picUploadName,
                    imageHashMap.get(PIC_XING_SHI_ZHENG_FAN).picUploadName,
                    imageHashMap.get(PIC_XING_SHI_ZHENG_GUA).picUploadName,
                    imageHashMap.get(PIC_YING_YUN_ZHENG).picUploadName,
                    ee_car_num_gua.getText().toString(),//挂车号
                    new CommonStringCallback(handler, MSG_ADD_VEHICLE));
        } else if (!sb_is_legal_gua.isChecked()) {
            HttpUtils.getIntance().addVehiclePicture(loginUser.Token, ee_che_pai_hao.getText().toString(),
                    imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picUploadName,
                    imageHashMap.get(PIC_XING_SHI_ZHENG_FAN).picUploadName,
                    "",
                    imageHashMap.get(PIC_YING_YUN_ZHENG).picUploadName,
                    "",
                    new CommonStringCallback(handler, MSG_ADD_VEHICLE));
        }

    }


    /**
     * Upload replies come back under the slot key that onCommit passed to their
     * CommonStringCallback, so msg.what picks the slot to fill.
     */
    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        switch (msg.what) {
            case PIC_XING_SHI_ZHENG_MAIN:
            case PIC_XING_SHI_ZHENG_FAN:
            case PIC_XING_SHI_ZHENG_GUA:
            case PIC_YING_YUN_ZHENG:
                // ret_data is the server-side name that doAddVehicle sends. optString yields an
                // empty string when it is missing, and that blank name keeps doAddVehicle from
                // sending.
                imageHashMap.get(msg.what).picUploadName = msg.jsonData.optString("ret_data");
                Log.e("updateUIaa: ", msg.jsonData.optString("ret_data"));
                doAddVehicle();
                break;
            case MSG_ADD_VEHICLE:
                // The loading dialog opened in onCommit stays up through all the uploads and is
                // closed here.
                loadingDialog.dismiss();
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Each pick handler opens the image grid with its slot's PIC_ code as the request code, which
     * onActivityResult uses to find the slot.
     */
    @Event(R.id.ll_pos_jia_shi_zheng)
    private void onPicXingCheZhengMainClick(View view) {

        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XING_SHI_ZHENG_MAIN);

    }

    @Event(R.id.ll_neg_jia_shi_zheng)
    private void onPicXingCheZhengFanClick(View view) {

        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XING_SHI_ZHENG_FAN);

    }

    @Event(R.id.ll_yingyunzheng)
    private void onPicYingYunZhengClick(View view) {

        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_YING_YUN_ZHENG);
    }

    @Event(R.id.ll_rencheheying)//人车合影
    private void onPicRenCheHeYingClick(View view) {

        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_REN_CHE_HE_YING);

    }

    @Event(R.id.ll_gua)
    private void onPicXingCheZhengGuaClick(View view) {

        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XING_SHI_ZHENG_GUA);
    }




    /**
     * Checks, in order, the plate, the MAIN, FAN and YING_YUN_ZHENG photos, and the GUA photo
     * while the switch is on. The first missing item shows its toast and stops the commit. The
     * renCheHeYing photo is not checked.
     */
    @Event(R.id.btn_add_vehicle)
    private void onCommit(View view) {
        if (StringUtils.isBlank(ee_che_pai_hao.getText().toString())) {
            Toast.makeText(this, "请填写车牌号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picPath)) {
            Toast.makeText(this, "请添加行驶证主本图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(imageHashMap.get(PIC_XING_SHI_ZHENG_FAN).picPath)) {
            Toast.makeText(this, "请添加行驶证副本图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(imageHashMap.get(PIC_YING_YUN_ZHENG).picPath)) {
            Toast.makeText(this, "请添加道路运输经营许可证图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (sb_is_legal_gua.isChecked()) {
            if (StringUtils.isBlank(imageHashMap.get(PIC_XING_SHI_ZHENG_GUA).picPath)) {
                Toast.makeText(this, "请添加挂车行驶证图片", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        loadingDialog.show("提交中...");

        // Every name is cleared before uploading, so names left from an earlier submit cannot let
        // doAddVehicle send before this round's replies arrive.
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            entry.getValue().picUploadName = "";
            // Only the GUA key is skipped when blank, because the other three were checked
            // non-blank above. A GUA photo picked while the switch is off is still uploaded.
            if (entry.getKey() == PIC_XING_SHI_ZHENG_GUA&&StringUtils.isBlank((entry.getValue()).picPath))
            {
                continue;
            }
            Log.e("uploadFile--car ",entry.getKey().toString());
            Log.e("uploadFile---- ",entry.getValue().toString());
            // This upload's reply reaches updateUI under this slot's key.
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey()));
            Log.d("OCR tupian++   ",entry.getValue().toString());
        }

    }

    /**
     * Opens the slot's compressed photo at full size, from whatever path onSuccess last set.
     */
    @Event(R.id.iv_preview_xingcezheng_main)
    private void onPreviewXingCheZhengMainClick(View v) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_preview_xingcezheng_fan)
    private void onPreviewXingCheZhengFanClick(View v) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_FAN).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_preview_yingyunzheng)
    private void onPreviewYingYunZhengClick(View v) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_YING_YUN_ZHENG).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_preview_xingcezheng_gua)
    private void onPreviewXingCheZhengGuaClick(View v) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_GUA).picPath);
        photoViewDialog.show(drawable);
    }


    @Event(R.id.iv_preview_rencheheying)
    private void onPreviewRenCheHeYingClick(View v) {
        Drawable drawable = Drawable.createFromPath(renCheHeYing.picPath);
        photoViewDialog.show(drawable);
    }


    /**
     * Shows a bundled sample of the document from resources, independent of any pick.
     */
    @Event(R.id.iv_xingcezheng_main_demo)
    private void onPicXingCheZhengMainDemoClick(View view) {
        photoViewDialog.show(getResources().getDrawable(R.mipmap.xingcezheng_main));
    }

    @Event(R.id.iv_xingcezheng_gua_demo)
    private void onPicXingCheZhengGuaDemoClick(View view) {
        photoViewDialog.show(getResources().getDrawable(R.mipmap.xingcezheng_gua));
    }

    @Event(R.id.iv_yingyunzheng_demo)
    private void onPicYingYunZhengDemoClick(View view) {
        photoViewDialog.show(getResources().getDrawable(R.mipmap.yingyunzheng));
    }


    @Event(R.id.iv_title_back)
    private void onBackClick(View v) {
        finish();
    }

}
