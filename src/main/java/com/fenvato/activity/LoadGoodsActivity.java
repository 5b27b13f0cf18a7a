/*
 * Collects the proof of loading for one waybill and submits it. The user picks a delivery-note
 * image and takes an on-site photo, which gets a time and address watermark. Each image is
 * compressed and shown in its preview. On commit, the inputs are checked and every image in
 * imageHashMap is uploaded. Each upload reply reaches updateUI under its request code, which
 * stores the returned name and tries confirmSubmission. The load request goes out only once every
 * entry has a name. Its reply starts location reporting, using coordinates from the two geocode
 * searches begun in onCreate.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.fenvato.service.LocationWorker;
import com.fenvato.usercontrol.PhotoViewDialog;
import com.fenvato.utils.AndPermissionUtils;
import com.fenvato.utils.BitmapUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.ImagePickItem;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.WaybillItem;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.lzy.imagepicker.ImagePicker;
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

/**
 * 确认装货提交
 */

@ContentView(R.layout.activity_load_goods)
public class LoadGoodsActivity extends BaseActivity {

    /**
     * Required cargo weight; onCommit rejects blank or non-numeric text before anything is
     * uploaded.
     */
    @ViewInject(R.id.et_weight)
    private TextView et_weight;

    /**
     * Optional volume; left blank it is submitted as 0.
     */
    @ViewInject(R.id.et_volume)
    private TextView et_volume;

    @ViewInject(R.id.iv_preview_load_bill)
    private ImageView iv_preview_load_bill;

    @ViewInject(R.id.iv_preview_load_weight)
    private ImageView iv_preview_load_weight;

    //带水印的装货照片
    @ViewInject(R.id.iv_preview_zh_fj)
    private ImageView iv_zh_fj;

    /**
     * Shared full-size viewer that all three preview click handlers open.
     */
    private PhotoViewDialog photoViewDialog;

    /**
     * These request codes also serve as the message what value for each upload's
     * CommonStringCallback. That lets updateUI route an upload reply back to the same image entry.
     */
    public static final int PIC_LOAD_BILL = 1;
    public static final int PIC_LOAD_WEIGHT = 2;
    /**
     * The what value for the reply to the final load request.
     */
    public static final int MSG_LOAD_GOODS = 3;
    //装货照片（带水印）
    public static final int PIC_ZH_FJ = 4;

    private static final int MSG_ADDRESS_OK = 5;
    private static final int MSG_ADDRESS_NO = 6;
    /**
     * Address from the launching intent. It is drawn into the photo watermark, matched against the
     * waybill's origin district and sent with the load request.
     */
    private String waybillAddress;

    private Uri mImageUri;

    private boolean isTrue;

    private WaybillItem waybillItem;
    /**
     * Keyed by request code, it holds only PIC_LOAD_BILL and PIC_ZH_FJ. These are the images that
     * onCommit requires and uploads, and whose names confirmSubmission waits for.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;
    /** The weighing slip: shown and previewed only, not checked, uploaded or sent. */
    private ImagePickItem weightItem;
    private GeocodeQuery starQquery;
    private GeocodeQuery toQquery;
    private GeocodeSearch toGeocodeSearch;
    private GeocodeSearch fromGeocodeSearch;
    /**
     * The origin and destination coordinates stay null until their geocode callbacks succeed.
     */
    private LatLonPoint startAddr = null;
    private LatLonPoint endAddr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The waybill supplies the addresses for geocoding and the IDs, prices and plate number
        // for submission.
        waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybill");
        //装货照片水印所用的定位地址
        if (getIntent().hasExtra("waybill_address")) {
            waybillAddress = getIntent().getStringExtra("waybill_address");
        }
        Log.e("======map", "" + waybillAddress);
        // Without an address there is nothing to watermark, so the screen closes; the return skips
        // all the setup below.
        if (StringUtils.isBlank(waybillAddress)) {
            Toast.makeText(this, "定位数据不正确，请重新进入", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        photoViewDialog = new PhotoViewDialog(this);
        imageHashMap = new HashMap<>();
        // PIC_LOAD_WEIGHT gets no entry, so submit neither checks nor uploads it; weightItem
        // shows a picked slip.
        weightItem = new ImagePickItem(iv_preview_load_weight);
        // Each ImagePickItem ties a preview view to two values: picPath, set after compression,
        // and picUploadName, set after upload.
        imageHashMap.put(PIC_LOAD_BILL, new ImagePickItem(iv_preview_load_bill));
        //带水印的装货照片
        imageHashMap.put(PIC_ZH_FJ, new ImagePickItem(iv_zh_fj));

        try {
            toGeocodeSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }

        //目的地地址转经纬度
        toGeocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(waybillItem.getToWhere(), waybillItem.getToProvince()));
        // Resolves the destination text and province to coordinates in the background; the result
        // arrives later on this callback.
        toGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                // Only code 1000, the AMap success code, with at least one match, sets endAddr;
                // anything else leaves it null.
                if (rCode == 1000) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                        // The first match is taken as the place, even if the search returned
                        // several.
                        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                        endAddr = address.getLatLonPoint();
                        Log.e("======endAddr" , "" + endAddr);
                    }
                }
            }

        });

        try {
            fromGeocodeSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }

        //出发地地址转经纬度
        fromGeocodeSearch.getFromLocationNameAsyn(new GeocodeQuery(waybillItem.getFromWhere(), waybillItem.getFromProvince()));
        // Mirrors the destination search but fills startAddr from the waybill's origin.
        fromGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                if (rCode == 1000) {
                    if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                        startAddr = address.getLatLonPoint();

                        Log.e("======startAddr" , "" + startAddr);
                    }
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only when the picker returned items, so a cancelled pick changes nothing.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            // Only the first selected image is used.
            String originalPath = images.get(0).path;
            LogUtil.d("image path:" + originalPath);
            //带水印的装货照片
            if (requestCode == PIC_ZH_FJ) {
                // An undecodable file is dropped silently, and the item keeps any earlier picture.
                Bitmap bitmapOriginal = BitmapFactory.decodeFile(originalPath);
                if (bitmapOriginal == null) {
                    return;
                }

                // Checked again here because the watermark needs the address text.
                if (StringUtils.isBlank(waybillAddress)) {
                    Log.e("======Map" , waybillAddress);
                    Toast.makeText(this, "定位数据不正确，请重新进入", Toast.LENGTH_SHORT).show();
                    this.finish();
                    return;
                }

                // Stamps the current time and address onto the photo and saves it as a JPEG in the
                // cache directory, named by time. Reassigning originalPath makes the compression
                // below work on the stamped copy.
                Bitmap waterMarkerPic = BitmapUtils.drawWaterMarker(bitmapOriginal, TimeUtils.getCurrentTimeInString(), waybillAddress);
                String realWaterImagePath = StorageUtils.getCacheDirectory(this) + File.separator + TimeUtils.getCurrentTimeInString() + "_water.jpg";
                LogUtil.d("cache dir is： " + originalPath + ", " + StorageUtils.getCacheDirectory(this));

                BitmapUtils.saveAsJPG(waterMarkerPic, realWaterImagePath);
                LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(new File(realWaterImagePath)));
                originalPath = realWaterImagePath;
            }


            // The weighing slip goes to its own item. Other codes are looked up in the map, and a
            // code with no entry gives null and is ignored.
            final ImagePickItem item = requestCode == PIC_LOAD_WEIGHT ? weightItem : imageHashMap.get(requestCode);
            if (item != null) {
                // Luban compresses in the background. On success, picPath points at the compressed
                // file and the preview shows it. On error, picPath keeps its previous value.
                Luban.with(this)
                        .load(originalPath)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                item.picPath = file.getAbsolutePath();
                                ImageLoader.getInstance().displayImage("file://" + item.picPath, item.showImage);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(LoadGoodsActivity.this, "图片压缩失败，请重新选择", Toast.LENGTH_SHORT).show();
                            }
                        }).launch();
            }
        }
    }

    @Override
    protected void updateUI(JsonMsg jsonMsg) {
        super.updateUI(jsonMsg);
        // Each image upload reply stores its server name and then tries submission. Because
        // confirmSubmission waits for all names, only the reply that completes the set sends the
        // load request.
        switch (jsonMsg.what) {
            case PIC_ZH_FJ:
            case PIC_LOAD_BILL:
            case PIC_LOAD_WEIGHT:
                // The server's file name comes from the ret_data field of the reply.
                imageHashMap.get(jsonMsg.what).picUploadName = jsonMsg.jsonData.optString("ret_data");

                Toast.makeText(LoadGoodsActivity.this, "后台返回的文件名字" + imageHashMap.get(jsonMsg.what).picUploadName, Toast.LENGTH_LONG);
                doLoadGoods();
                break;
            case MSG_LOAD_GOODS:
                //装货后启动运单位置上报
                ShippingNoteInfo shippingNote = new ShippingNoteInfo();
                // The note number is built as TY-goodsID-waybillID, for example GoodsID 12 and ID
                // 34 give "TY-12-34".
                shippingNote.setShippingNoteNumber("TY-"+ waybillItem.GoodsID +"-"+waybillItem.ID);
                shippingNote.setSerialNumber("0000");
                shippingNote.setStartCountrySubdivisionCode(waybillItem.FromDistictCode);
                shippingNote.setEndCountrySubdivisionCode(waybillItem.ToDistictCode);
                // Reads startAddr and endAddr from the geocode callbacks started in onCreate; a
                // place that was not found (or not yet) leaves its coordinates unset.
                if (startAddr != null) {
                    shippingNote.setStartLongitude(startAddr.getLongitude());
                    shippingNote.setStartLatitude(startAddr.getLatitude());
                }
                if (endAddr != null) {
                    shippingNote.setEndLongitude(endAddr.getLongitude());
                    shippingNote.setEndLatitude(endAddr.getLatitude());
                }
                shippingNote.setStartLocationText(waybillItem.FromWhere);
                shippingNote.setEndLocationText(waybillItem.ToWhere);
                shippingNote.setVehicleNumber(waybillItem.PlateNumber);
                shippingNote.setDriverName(waybillItem.DriverName);
                // A reporting interval of 2000 is handed to LocationWorker along with the note.
                shippingNote.setInterval(2000L);
                // Reporting starts before the dialog shown by onCommit is dismissed and the screen
                // closes.
                LocationWorker.getInstance().start(this, shippingNote);
                loadingDialog.dismiss();
                Toast.makeText(LoadGoodsActivity.this, "提交成功",
                        Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }


    private void doLoadGoods() {
        // Checks whether the origin district appears as a substring of the address, for example an
        // address containing "Chaoyang" for district "Chaoyang". Both branches submit with code 0;
        // a mismatch only adds a warning toast.
        String fromDistrict = waybillItem.FromDistict;
        Log.e("=======from",waybillItem.FromDistict);
        Log.e("=======from=waybill",waybillAddress);
        if (waybillAddress.contains(fromDistrict)){
            confirmSubmission(0);
        }else {
            Toast.makeText(this, "运单出发地与实际装货地址不符", Toast.LENGTH_SHORT).show();
            confirmSubmission(0);
        }
    }

    @Event(R.id.btn_back)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.iv_preview_load_bill)
    private void onPreviewLoadBillClick(View view) {

        // Opens the compressed file at picPath, which stays empty until a pick has been
        // compressed.
        Drawable image = Drawable.createFromPath(imageHashMap.get(PIC_LOAD_BILL).picPath);
        photoViewDialog.show(image);
    }

    @Event(R.id.iv_preview_load_weight)
    private void onPreviewLoadWeightClick(View view) {
        Drawable image = Drawable.createFromPath(weightItem.picPath);
        photoViewDialog.show(image);
    }

    @Event(R.id.iv_preview_zh_fj)
    private void onPreviewLoadGoodsClick(View view) {
        Drawable image = Drawable.createFromPath(imageHashMap.get(PIC_ZH_FJ).picPath);
        photoViewDialog.show(image);
    }

    //  发货单
    @Event(R.id.iv_load_bill)
    private void onLoadBillClick(View view) {

        //动态权限判断
        AndPermissionUtils.requestAndPermissions(this,this,1,1);
        // The bill is picked from the gallery grid, not forced to the camera.
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_LOAD_BILL);
    }

    //  过磅单
    @Event(R.id.iv_load_weight)
    private void onLoadWeightClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_LOAD_WEIGHT);
    }

    @Event(R.id.iv_zh_fj)
    private void onLoadGoodsClick(View view) {
        //动态申请权限，否则无法打开相机
        AndPermissionUtils.requestAndPermissions(this,this,1,1);

        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("TAKE", true); // 是否是直接打开相机
        startActivityForResult(intent, PIC_ZH_FJ);
    }

    @Event(R.id.btn_commit)
    private void onCommit(View view) {

        // The order of checks is the bill image, the on-site photo, the weight text and then the
        // numeric parse; the first failure toasts and stops.
        if (StringUtils.isBlank(imageHashMap.get(PIC_LOAD_BILL).picPath)) {
            Toast.makeText(LoadGoodsActivity.this, "请添加发货单图片", Toast.LENGTH_SHORT).show();
            return;
        }

        //装货照片验证
        if (StringUtils.isBlank(imageHashMap.get(PIC_ZH_FJ).picPath)) {
            Toast.makeText(LoadGoodsActivity.this, "请添加现场装货照片（带水印）", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(et_weight.getText().toString())) {
            Toast.makeText(LoadGoodsActivity.this, "请填写货物重量", Toast.LENGTH_SHORT).show();
            return;
        }

        // A blank volume counts as 0. Text that is not a number stops here, before any upload.
        try {
            weight = Double.parseDouble(et_weight.getText().toString());
            volume = StringUtils.isBlank(et_volume.getText().toString()) ? 0 : Double.parseDouble(et_volume.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(LoadGoodsActivity.this, "请填写正确的数字", Toast.LENGTH_SHORT).show();
            return;
        }

        // Stays visible until the MSG_LOAD_GOODS reply dismisses it.
        loadingDialog.show("提交中。。。");

        // Clearing each name first makes confirmSubmission wait for names from this commit, not
        // stale ones from an earlier attempt. Each upload reports back under its map key.
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            entry.getValue().picUploadName = "";
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath,
                    new CommonStringCallback(handler, entry.getKey()));
        }
    }

    /**
     * Parsed in onCommit and read later by confirmSubmission when the last upload completes.
     */
    private double weight;
    private double volume;

    /**
     * The code argument is passed straight into the load request.
     */
    public void confirmSubmission(int code) {


        //所有图片都上传完成后才提交
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            // Any blank name means an upload of this commit has not replied yet, so the request
            // waits.
            if (StringUtils.isBlank(entry.getValue().picUploadName)) {
                return;
            }
        }

        // Sends the load request with the bill's upload name in both image slots, plus the on-site
        // photo name, weight, volume, address and login fields. The reply returns to updateUI as
        // MSG_LOAD_GOODS.
        HttpUtils.getIntance().loadGoods(waybillItem.ID, waybillItem.CarrierID, waybillItem.QuoteWay,
                waybillItem.QuotePrice, waybillItem.ExpectedFreight, imageHashMap.get(PIC_LOAD_BILL).picUploadName, imageHashMap.get(PIC_LOAD_BILL).picUploadName, weight, volume,
                imageHashMap.get(PIC_ZH_FJ).picUploadName, loginUser.Token, code, waybillAddress,loginUser.UserMobile,loginUser.UserRole,loginUser.ID, new CommonStringCallback(handler,
                        MSG_LOAD_GOODS));
        Toast.makeText(LoadGoodsActivity.this, "上传后台时的文件名字" + imageHashMap.get(PIC_ZH_FJ).picUploadName, Toast.LENGTH_LONG);
    }
}
