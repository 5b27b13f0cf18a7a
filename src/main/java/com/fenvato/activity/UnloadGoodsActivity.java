/*
 * Collects the proof of delivery for one waybill and submits it. onCreate reads the waybill and
 * the located unload address from the intent, leaves at once if the address is blank, and starts
 * two asynchronous geocode searches whose first hits fill startAddr and endAddr. Picked photos
 * come back through onActivityResult, where the unload photo gets a time and address watermark
 * before being compressed and shown. onCommit checks the input and uploads each mapped photo.
 * Every upload reply lands in updateUI, and once all photos have upload names, confirmSubmission
 * sends the unload request, whose reply ends location reporting and finishes the activity.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

@ContentView(R.layout.activity_unload_goods)
public class UnloadGoodsActivity extends BaseActivity {

    /**
     * The values 1, 2 and 4 do two jobs: they are picker request codes for onActivityResult and
     * also the what of each upload reply in updateUI, so a reply finds its photo by the same key.
     * 3 marks only the reply to the final unload request.
     */
    public static final int PIC_UNLOAD_BILL = 1;
    public static final int PIC_UNLOAD_WEIGHT = 2;
    public static final int MSG_UNLOAD_GOODS = 3;
    public static final int PIC_UNXH_FJ = 4;

    @ViewInject(R.id.iv_preview_unload_bill)
    private ImageView iv_preview_unload_bill;

    @ViewInject(R.id.iv_preview_unload_weight)
    private ImageView iv_preview_unload_weight;

    @ViewInject(R.id.iv_preview_unxh_fj)
    private ImageView iv_preview_unxh_fj;

    @ViewInject(R.id.et_rece_weight)
    private EditText et_rece_weight;

    @ViewInject(R.id.et_rece_volume)
    private EditText et_rece_volume;

    @ViewInject(R.id.et_final_price)
    private EditText et_final_price;

    /**
     * Holds the photos that must be uploaded before submitting, keyed by request code. onCreate
     * puts only PIC_UNLOAD_BILL and PIC_UNXH_FJ here, so onCommit uploads two files and
     * confirmSubmission waits for two names.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;
    /** The weighing slip: shown and previewed only, not checked, uploaded or sent. */
    private ImagePickItem weightItem;
    private PhotoViewDialog photoViewDialog;
    /**
     * These are parsed in onCommit and read later by confirmSubmission, so they keep the values
     * from commit time even if the fields change while uploads are running.
     */
    private double weight;
    private double volume;
    private double freight;
    private WaybillItem waybillItem;
    /**
     * The unload location text from the intent. It is the watermark text, the destination check in
     * doUnloadGoods and a submit parameter.
     */
    private String waybillAddress;
    private GeocodeSearch fromGeocodeSearch;
    /**
     * Coordinates of the first geocode hit for the origin and for the destination. Each stays null
     * until its search succeeds.
     */
    private LatLonPoint startAddr = null;
    private GeocodeSearch toGeocodeSearch;
    private LatLonPoint endAddr = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The waybill supplies the geocode query text and every field of the submit request and
        // the shipping note.
        waybillItem = (WaybillItem)this.getIntent().getSerializableExtra("waybill");
        if (this.getIntent().hasExtra("waybill_address")) {
            waybillAddress = this.getIntent().getStringExtra("waybill_address");
        }
        Log.e("======mapUnLoad====",""+waybillAddress);

        // A blank address ends the activity before the photo map or the geocoders are created, so
        // no later step runs without an address.
        if (StringUtils.isBlank(waybillAddress)) {
            Toast.makeText(this, "定位数据不正确，请重新进入", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        photoViewDialog = new PhotoViewDialog(this);

        imageHashMap = new HashMap<>();

        imageHashMap.put(PIC_UNLOAD_BILL, new ImagePickItem(iv_preview_unload_bill));
        // Because the weighing-slip item stays out of the map, onCommit neither requires it nor
        // uploads it.
        weightItem = new ImagePickItem(iv_preview_unload_weight);
        imageHashMap.put(PIC_UNXH_FJ,new ImagePickItem(iv_preview_unxh_fj));

        try {
            fromGeocodeSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
// 按起点地址名称查询坐标
        GeocodeQuery fromQuery = new GeocodeQuery(waybillItem.getFromWhere(), waybillItem.getFromProvince());
        fromGeocodeSearch.getFromLocationNameAsyn(fromQuery);
        fromGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
                if (resultCode == 1000) {//搜索成功也得判断结果是否为空
                    if (geocodeResult != null&&
                            geocodeResult.getGeocodeAddressList()!= null&&
                            geocodeResult.getGeocodeAddressList().size()>0) {
                        //结果里面有地址列表，但我们只需要最匹配的（也就是第一个）
                        GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
                        //经纬度
                        startAddr = geocodeAddress.getLatLonPoint();
                        Log.e("======startAddr",""+startAddr);
                    }
                }
            }
        });

        try {
            toGeocodeSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
// 按终点地址名称查询坐标
        GeocodeQuery toQuery = new GeocodeQuery(waybillItem.getToWhere(), waybillItem.getToProvince());
        // Works like the origin search but writes endAddr.
        toGeocodeSearch.getFromLocationNameAsyn(toQuery);
        toGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
                if (resultCode == 1000) {//搜索成功也得判断结果是否为空
                    if (geocodeResult != null&&
                            geocodeResult.getGeocodeAddressList()!= null&&
                            geocodeResult.getGeocodeAddressList().size()>0) {
                        //结果里面有地址列表，但我们只需要最匹配的（也就是第一个）
                        GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
                        //经纬度
                        endAddr = geocodeAddress.getLatLonPoint();
                        Log.e("======endAddr",""+endAddr);
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Any other result code leaves every photo item unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                final ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first selected image is used.
                String picPath = images.get(0).path;

                LogUtil.d("image path:" + picPath);

                // 卸货图片需要添加时间和位置水印
                if (requestCode == PIC_UNXH_FJ) {
                    // If the file cannot be decoded, the pick is dropped with no message.
                    Bitmap bitmap = BitmapFactory.decodeFile(picPath);
                    if (bitmap == null) {
                        return;
                    }

                    if (StringUtils.isBlank(waybillAddress)) {
                        Toast.makeText(this, "定位数据不正确，请重新进入", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    // The watermark is drawn on the decoded image, which is then saved as a new
                    // JPG in the image cache directory, named with the current time plus
                    // "_water.jpg". picPath now points at this marked copy, so compression works
                    // on it and not on the original.
                    bitmap = BitmapUtils.drawWaterMarker(bitmap, TimeUtils.getCurrentTimeInString(), waybillAddress);
                    picPath = StorageUtils.getCacheDirectory(this) + File.separator + TimeUtils.getCurrentTimeInString() + "_water.jpg";
                    BitmapUtils.saveAsJPG(bitmap, picPath);
                    LogUtil.d("compressed image size is :" +
                            FileUtil.getFileOrDirSize(new File(picPath)));
                }
                // Request codes with no map entry are ignored here; a picked weight slip is kept
                // in weightItem for display only.
                final ImagePickItem item = requestCode == PIC_UNLOAD_WEIGHT ? weightItem : imageHashMap.get(requestCode);
                if (item == null) {
                    return;
                }
                // Compression runs asynchronously, and item.picPath changes only in onSuccess.
                // Until then the item keeps its previous path, and a commit made in the meantime
                // uploads that path.
                Luban.with(this)
                        .load(picPath)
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
                                // On failure the item keeps its previous path and preview.
                                Toast.makeText(UnloadGoodsActivity.this, "图片压缩失败，请重新选择", Toast.LENGTH_SHORT).show();
                            }
                        }).launch();
            }
        }
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        // msg.what is the key given to CommonStringCallback: a map key for a photo upload, or
        // MSG_UNLOAD_GOODS for the final submit.
        switch (msg.what) {
            case PIC_UNLOAD_BILL:
            case PIC_UNLOAD_WEIGHT:
            case PIC_UNXH_FJ:
                // Stores ret_data as the upload name, then tries to submit. With two photos, the
                // first reply still finds the other name blank, because onCommit cleared it, and
                // stops in confirmSubmission. The second reply sends the request. For example, the
                // bill replies first and nothing is sent; the unload photo replies and unloadGoods
                // is called once.
                imageHashMap.get(msg.what).picUploadName = msg.jsonData.optString("ret_data");
                doUnloadGoods();
                break;
            case  MSG_UNLOAD_GOODS:
                ShippingNoteInfo shippingNoteInfo = new ShippingNoteInfo();
                //运单号
                shippingNoteInfo.setShippingNoteNumber("TY-"+waybillItem.GoodsID+"-"+waybillItem.ID);
                //运单序号
                shippingNoteInfo.setSerialNumber("0000");
                shippingNoteInfo.setStartCountrySubdivisionCode(waybillItem.FromDistictCode);
                shippingNoteInfo.setEndCountrySubdivisionCode(waybillItem.ToDistictCode);
                // startAddr and endAddr are set only by the geocode callbacks in onCreate and stay
                // null until a search succeeds; then the note carries no coordinates for them.
                if (startAddr != null) {
                    shippingNoteInfo.setStartLongitude(startAddr.getLongitude());
                    shippingNoteInfo.setStartLatitude(startAddr.getLatitude());
                }
                if (endAddr != null) {
                    shippingNoteInfo.setEndLongitude(endAddr.getLongitude());
                    shippingNoteInfo.setEndLatitude(endAddr.getLatitude());
                }
                shippingNoteInfo.setStartLocationText(waybillItem.FromWhere);
                shippingNoteInfo.setEndLocationText(waybillItem.ToWhere);
                shippingNoteInfo.setVehicleNumber(waybillItem.PlateNumber);
                shippingNoteInfo.setDriverName(waybillItem.DriverName);

                //定位周期，单位是毫秒
                shippingNoteInfo.setInterval(2000);
                // The note goes to LocationWorker's stop. Then the loading dialog opened in
                // onCommit is closed and the activity finishes.
                LocationWorker.getInstance().stop(this,shippingNoteInfo);
                loadingDialog.dismiss();

                Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    private void doUnloadGoods() {


        String  toDistrict =waybillItem.ToDistict;
        Log.e("=======fromto",waybillItem.ToDistict);
        Log.e("=======fromtoaddress==",waybillAddress);
        // Both branches submit with forceSubmit 0. If the destination district is not found in the
        // located address text, the only difference is an extra warning toast before the same
        // submit.
        if (waybillAddress.contains(toDistrict)){
            confirmSubmission(0);
        }else{
            Toast.makeText(this, "运单目的地与实际卸货地址不符", Toast.LENGTH_SHORT).show();
            confirmSubmission(0);
        }
    }

    /**
     * Works as a gate: it returns until every map entry has a non-blank upload name, so it can be
     * called after each upload reply and sends the request only once the last one has arrived.
     */
    private void confirmSubmission(int forceSubmit) {
        // 所有图片上传完成后才提交
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            if (StringUtils.isBlank(entry.getValue().picUploadName)) {
                return;
            }
        }

        // The reply comes back through the handler as MSG_UNLOAD_GOODS into updateUI. The bill's
        // upload name is passed in both the receipt and the weighing-slip positions, because no
        // weighing-slip upload supplies a separate name.
        HttpUtils.getIntance().unloadGoods(waybillItem.ID, waybillItem.CarrierID, waybillItem.QuoteWay, waybillItem.QuotePrice, freight,
                imageHashMap.get(PIC_UNLOAD_BILL).picUploadName,// 签收单
                imageHashMap.get(PIC_UNLOAD_BILL).picUploadName,//磅单
                weight, volume, //体积
                imageHashMap.get(PIC_UNXH_FJ).picUploadName,   //卸货回单
                loginUser.Token, forceSubmit, waybillAddress, new CommonStringCallback(handler, MSG_UNLOAD_GOODS));

    }

    /**
     * Closes the screen without submitting.
     */
    @Event(2131230834)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.iv_preview_unload_bill)
    private void onPreViewUnloadBillClick(View view) {
        // Shows the file at the item's current picPath, which after a successful pick is the
        // compressed copy.
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_UNLOAD_BILL).picPath);
        photoViewDialog.show(d);
    }

    @Event(R.id.iv_preview_unload_weight)
    private void onPreviewUnloadWeightClick(View view) {
        Drawable d = Drawable.createFromPath(weightItem.picPath);
        photoViewDialog.show(d);
    }

    @Event(R.id.iv_preview_unxh_fj)
    private void onPreviewUnloadGoodsClick(View view) {
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_UNXH_FJ).picPath);
        photoViewDialog.show(d);
    }

    @Event(R.id.btn_unload_bill)
    private void onUnloadBillClick(View view) {
        // Permissions are requested before the picker opens. The weighing-slip button opens the
        // picker without this request.
        AndPermissionUtils.requestAndPermissions(this,this,1,1);
        startActivityForResult(new Intent(this, ImageGridActivity.class), PIC_UNLOAD_BILL);
    }

    @Event(R.id.btn_unload_weight)
    private void onUnloadWeightClick(View view) {
        startActivityForResult(new Intent(this, ImageGridActivity.class), PIC_UNLOAD_WEIGHT);
    }

    @Event(R.id.btn_unxh_fj)
    private void onUnloadGoodsClick(View view) {
        AndPermissionUtils.requestAndPermissions(this,this,1,1);
        Intent intent = new Intent(this, ImageGridActivity.class);
        // 直接打开拍照
        intent.putExtra("TAKE", true);
        startActivityForResult(intent, PIC_UNXH_FJ);
    }

    @Event(R.id.btn_commit)
    private void onCommit(View view) {
        // Only the two mapped photos and the weight and freight fields are required; volume and
        // the weighing slip are optional.
        if (StringUtils.isBlank(imageHashMap.get(PIC_UNLOAD_BILL).picPath)) {
            Toast.makeText(this, "请添加签收单图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(imageHashMap.get(PIC_UNXH_FJ).picPath)) {
            Toast.makeText(this, "请添加卸货图片（带水印）", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(et_rece_weight.getText().toString())) {
            Toast.makeText(this, "请填写货物重量", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(et_final_price.getText().toString())) {
            Toast.makeText(this, "请填写运费总计", Toast.LENGTH_SHORT).show();
            return;
        }
        // These fields are read by confirmSubmission after the last upload reports back. Text that
        // is not a number stops here, before the dialog and the uploads. An empty volume counts as 0.
        try {
            weight = Double.parseDouble(et_rece_weight.getText().toString());
            volume = StringUtils.isBlank(et_rece_volume.getText().toString()) ? 0 :
                    Double.parseDouble(et_rece_volume.getText().toString());
            freight = Double.parseDouble(et_final_price.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请填写正确的数字", Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog stays open until the submit reply closes it in updateUI.
        loadingDialog.show("提交中。。。");

        for (Map.Entry<Integer, ImagePickItem> entry: imageHashMap.entrySet()) {
            // Each upload name is cleared first, so confirmSubmission waits for fresh replies to
            // this commit instead of reusing names from an earlier one.
            entry.getValue().picUploadName = "";

            HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey()));
        }

    }



}
