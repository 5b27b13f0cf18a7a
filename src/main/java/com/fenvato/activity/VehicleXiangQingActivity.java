/*
 * Shows the four document photos of a vehicle passed in the starting intent and lets the user
 * replace any of them. Each photo slot is an ImagePickItem in imageHashMap keyed 1 to 4. The same
 * numbers serve as image-picker request codes and as upload message codes, which is how a picker
 * result and an upload reply find their slot. A picked image is compressed with Luban, and its
 * compressed path is stored in the slot and shown in place. Saving uploads each slot that has a
 * local path and records the name the server returns in picUploadName.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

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
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.activity_vehicle_xiang_qing)
public class VehicleXiangQingActivity extends BaseActivity {

    /**
     * Request codes for the image picker. onActivityResult looks up imageHashMap with them
     * directly, so each must equal the matching slot key below (1 to 1, 2 to 2, and so on).
     */
    private static final int PIC_XINGCHEZHENG_CODE = 1;
    private static final int PIC_XINGCHEGUAZHENG_CODE = 2;
    private static final int PIC_RENCHEHEYING_CODE = 3;
    private static final int PIC_YINGYUNZHENG_CODE = 4;

    /**
     * Slot keys in imageHashMap, also used as the message code of each slot's upload reply in
     * updateUI.
     */
    protected static final int PIC_XINGCHEZHENG_MAIN = 1;
    protected static final int PIC_XINGCHEZHENG_GUA = 2;
    protected static final int PIC_RENCHEHEYING = 3;
    protected static final int PIC_YINGYUNZHENG = 4;


    @ViewInject(R.id.btn_xingchezheng_main_demo)
    private ImageView btn_xingchezheng_main_demo;
    @ViewInject(R.id.btn_xingchezheng_gua_demo)
    private ImageView btn_xingchezheng_gua_demo;
    @ViewInject(R.id.btn_rencheheying_demo)
    private ImageView btn_rencheheying_demo;
    @ViewInject(R.id.btn_yingyunzheng_demo)
    private ImageView btn_yingyunzheng_demo;
    /**
     * One entry per document photo, holding its view, the local path of a newly picked file and
     * the name returned by its upload.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;
    private PhotoViewDialog photoViewDialog;

    /**
     * Vehicle whose pictures are shown; its picture fields are server file names.
     */
    private VehicleItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The vehicle arrives inside a Bundle stored under the extra "bundle", not as a direct
        // extra.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        item = (VehicleItem) bundle.getSerializable("VehicleItem");
        Log.e("===caritemdata", item.toString());
        photoViewDialog = new PhotoViewDialog(this);
        imageHashMap = new HashMap<>();
        // Each slot is tied to the ImageView it shows and previews from.
        imageHashMap.put(PIC_XINGCHEZHENG_MAIN, new ImagePickItem(btn_xingchezheng_main_demo));
        imageHashMap.put(PIC_XINGCHEZHENG_GUA, new ImagePickItem(btn_xingchezheng_gua_demo));
        imageHashMap.put(PIC_RENCHEHEYING, new ImagePickItem(btn_rencheheying_demo));
        imageHashMap.put(PIC_YINGYUNZHENG, new ImagePickItem(btn_yingyunzheng_demo));
        initView();
    }

    private void initView() {
        // Pairing of fields to slots: the driving-licence picture goes to the PIC_YINGYUNZHENG
        // view and the carrier-car picture to the PIC_RENCHEHEYING view.
        getPic(item.Pic_main_car_drive_permit, PIC_XINGCHEZHENG_MAIN);
        getPic(item.Pic_gua_car_drive_permit, PIC_XINGCHEZHENG_GUA);
        getPic(item.Pic_driving_lisence, PIC_YINGYUNZHENG);
        getPic(item.Pic_carrier_car, PIC_RENCHEHEYING);
        Log.e("drivertitem", item.Pic_main_car_drive_permit);
    }

    /**
     * Builds SERVERURL + "/api/pic?file=" + fileName and lets ImageLoader load it into the view
     * for ID; an ID outside 1 to 4 shows nothing. For example, ID 2 fills
     * btn_xingchezheng_gua_demo.
     */
    public void getPic(String fileName, int ID) {
        switch (ID) {
            case PIC_XINGCHEZHENG_MAIN:
                String xingchezheng_main = HttpUtils.SERVERURL + "/api/pic?file=" + fileName;
                ImageLoader.getInstance().displayImage(xingchezheng_main, btn_xingchezheng_main_demo);
                break;
            case PIC_XINGCHEZHENG_GUA:

                String xingchezheng_gua = HttpUtils.SERVERURL + "/api/pic?file=" + fileName;
                ImageLoader.getInstance().displayImage(xingchezheng_gua, btn_xingchezheng_gua_demo);
                break;
            case PIC_RENCHEHEYING:
                String rencheheying = HttpUtils.SERVERURL + "/api/pic?file=" + fileName;
                ImageLoader.getInstance().displayImage(rencheheying, btn_rencheheying_demo);
                break;
            case PIC_YINGYUNZHENG:
                String yingyunzheng = HttpUtils.SERVERURL + "/api/pic?file=" + fileName;
                ImageLoader.getInstance().displayImage(yingyunzheng, btn_yingyunzheng_demo);
                break;
        }
    }

    @Event(R.id.btn_xingchezheng_main)
    private void xingCheZhengClick(View v) {
        // Opens the image picker; the request code routes the result to the main-licence slot.
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XINGCHEZHENG_CODE);
    }

    @Event(2131230986)
    private void onBack(View v) {
        finish();
    }

    @Event(R.id.btn_xingchezheng_gua)
    private void xingCheGuaZhengClick(View v) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XINGCHEGUAZHENG_CODE);
    }

    @Event(R.id.btn_rencheheying)
    private void renCheHeYingClick(View v) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_RENCHEHEYING_CODE);
    }

    @Event(R.id.btn_yingyunzheng)
    private void yingYunZhengClick(View v) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_YINGYUNZHENG_CODE);
    }

    @Event(R.id.btn_xingchezheng_main_demo)
    private void xingCheZhengImgClick(View v) {
        // Previews from the slot's local picPath, that is the compressed file from the last
        // successful pick, not the server image.
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_XINGCHEZHENG_MAIN).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.btn_xingchezheng_gua_demo)
    private void xingCheGuaImgClick(View v) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_XINGCHEZHENG_GUA).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.btn_rencheheying_demo)
    private void renCheHeYingImgClick(View v) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_RENCHEHEYING).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.btn_yingyunzheng_demo)
    private void yingYunZhengImgClick(View v) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_YINGYUNZHENG).picPath);
        photoViewDialog.show(drawable);
    }

    /**
     * Starts one upload per newly picked picture, each reporting back with its own key as message
     * code. picUploadName is cleared first so a name from an earlier save is not kept.
     */
    @Event(R.id.btn_save)
    private void carUpdate(View v) {
        // Only message 10 in updateUI dismisses this loading dialog.
        loadingDialog.show("提交中。。。");
        Set entrySet = imageHashMap.entrySet();
        Iterator iterator = entrySet.iterator();
        while (iterator.hasNext()){
            Map.Entry<Integer,ImagePickItem> entry = (Map.Entry<Integer,ImagePickItem>)iterator.next();
            entry.getValue().picUploadName = "";
            // Only newly picked pictures have a local file to send.
            if (StringUtils.isBlank(entry.getValue().picPath)) {
                continue;
            }
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey().intValue()));
        }
    }

    /**
     * UI页面事件处理
     *
     * @param msg
     */
    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        // Upload replies for slots 1 to 4 store the server's ret_data as that slot's upload name,
        // then call doCarUpdate, once per reply.
        switch (msg.what) {
            case PIC_XINGCHEZHENG_MAIN:
            case PIC_XINGCHEZHENG_GUA:
            case PIC_RENCHEHEYING:
            case PIC_YINGYUNZHENG:
                imageHashMap.get(msg.what).picUploadName = msg.jsonData.optString("ret_data");
                doCarUpdate();
                break;
            // Message 10 closes the flow: it dismisses the loading dialog shown by carUpdate,
            // confirms the submission and closes the screen.
            case 10:
                loadingDialog.dismiss();
                Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    /**
     * 选择图片后返回
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Any other result code, or null data, leaves the slot unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first picked image is used.
                String picPath = images.get(0).path;
                LogUtil.d("image path:" + picPath);
                // requestCode is the slot key; a code with no slot skips compression entirely.
                ImagePickItem mItem = imageHashMap.get(requestCode);
                if (mItem != null) {
                    Luban.with(this)
                            .load(picPath)
                            .setCompressListener(new OnCompressListener() {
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
                                    Toast.makeText(VehicleXiangQingActivity.this, "图片处理失败，请重新选择", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .launch();
                }
            }
        }
    }

    private void doCarUpdate() {

    }
}
