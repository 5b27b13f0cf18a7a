/*
 * Collects a vehicle's licence details and document photos, fills form fields by OCR from the
 * licence photos, and submits everything to the server. A picked photo returns through
 * onActivityResult, which compresses it with Luban and stores the path in the matching
 * imageHashMap slot. For the two licence sides it also starts a chain on dealOcrHandler: upload
 * the file, ask for recognition, then copy the reply into the text fields. onCommit checks the
 * form and uploads each slot's picture, tagging the callback with the slot's key. updateUI stores
 * each returned name and calls doAddVehicle, which sends the addVehicle request only once every
 * needed name is present; the statement image is never uploaded and is drawn on a canvas only for
 * preview.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvato.NiceSpinner;
import com.obvato.SwitchButton;
import com.obvato.enhancededittext.EnhancedEditText;
import com.fenvato.usercontrol.PhotoViewDialog;
import com.fenvato.utils.BitmapUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.utils.TimeUtils;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.activity_add_vehicle_activitynew)
public class AddVehicleActivitynew extends BaseActivity {

    // 拍照后的图片保存地址
    private String loadCardPositivePicPath;
    /**
     * Read by the OCR_NEG step, which uploads it only when it is not blank; onActivityResult sets
     * it just before sending OCR_NEG.
     */
    private String loadCardNegativePicPath;
    /**
     * The operating-permit, trailer-licence and person-with-vehicle paths are stored and shown in
     * their previews, but submission reads the same files through imageHashMap instead.
     */
    private String loadCardNYunYingZhengPicPath;
    private String loadCardXingCheZhengGuaPicPath;
    private String loadCardRenCheHeYingPicPath;
    private String loadCardNegativePic;
    private String loadCardPositivePic;

    @ViewInject(R.id.cb_agree_shengming)
    private CheckBox cb_agree_shengming;

    /**
     * Plate number field: filled by front-side OCR, required by onCommit, sent first among the
     * form values and also drawn onto the statement image.
     */
    @ViewInject(R.id.ee_car_num)
    private EnhancedEditText ee_che_pai_hao;

    @ViewInject(R.id.ee_car_num_gua)
    private EnhancedEditText ee_car_num_gua;

    @ViewInject(R.id.ee_car_type)
    private EnhancedEditText ee_car_type;

    @ViewInject(R.id.ee_car_vin)
    private EnhancedEditText ee_car_vin;

    @ViewInject(R.id.ee_model)
    private EnhancedEditText ee_model;

    @ViewInject(R.id.ee_engine)
    private EnhancedEditText ee_engine;

    @ViewInject(R.id.ee_use_property)
    private EnhancedEditText ee_use_property;

    @ViewInject(R.id.ee_from_department)
    private EnhancedEditText ee_from_department;

    /**
     * Owner field: filled by front-side OCR and also used, possibly masked, as the owner text on
     * the statement image.
     */
    @ViewInject(R.id.ee_owner)
    private EnhancedEditText ee_owner;

    @ViewInject(R.id.ee_first_register_date)
    private EnhancedEditText ee_first_register_date;

    @ViewInject(R.id.ee_first_issue_date)
    private EnhancedEditText ee_first_issue_date;

    @ViewInject(R.id.ee_inspection_record)
    private EnhancedEditText ee_inspection_record;

    @ViewInject(R.id.ee_note)
    private EnhancedEditText ee_note;

    @ViewInject(R.id.ee_cross_weight)
    private EnhancedEditText ee_cross_weight;
    /**
     * Filled by back-side OCR, required by onCommit and sent to addVehicle.
     */
    @ViewInject(R.id.ee_recordId)
    private EnhancedEditText ee_recordId;

    /**
     * Not filled by OCR, so the user must type it; onCommit rejects an empty value.
     */
    @ViewInject(R.id.ee_row_number)
    private EnhancedEditText ee_row_number;

    /**
     * Filled by back-side OCR; sent to addVehicle but not checked by onCommit, so it may go out
     * empty.
     */
    @ViewInject(R.id.ee_load_weight)
    private EnhancedEditText ee_load_weight;

    /**
     * Neither filled by OCR nor checked by onCommit; sent as typed, including empty.
     */
    @ViewInject(R.id.ee_lisence_time_end)
    private EnhancedEditText ee_lisence_time_end;

    @ViewInject(R.id.ee_overall_dimension)
    private EnhancedEditText ee_overall_dimension;

    /**
     * Only shows or hides the statement section rl_shengming; neither validation nor submission
     * reads it.
     */
    @ViewInject(R.id.sb_is_legal)
    private SwitchButton sb_is_legal;

    /**
     * Trailer switch: shows rl_gua, makes the trailer licence photo required in onCommit and
     * decides which of the two addVehicle calls doAddVehicle makes.
     */
    @ViewInject(R.id.sb_is_legal_gua)
    private SwitchButton sb_is_legal_gua;

    @ViewInject(R.id.iv_preview_xingcezheng_main)
    private ImageView iv_preview_xingcezheng_main;

    @ViewInject(R.id.iv_preview_xingcezheng_fan)
    private ImageView iv_preview_xingcezheng_fan;

    @ViewInject(R.id.iv_preview_shengming)
    private ImageView iv_preview_shengming;

    @ViewInject(R.id.iv_preview_xingcezheng_gua)
    private ImageView iv_preview_xingcezheng_gua;

    @ViewInject(R.id.iv_preview_yingyunzheng)
    private ImageView iv_preview_yingyunzheng;

    @ViewInject(R.id.iv_preview_rencheheying)
    private ImageView iv_preview_rencheheying;

    @ViewInject(R.id.rl_shengming)
    private LinearLayout rl_shengming;

    @ViewInject(R.id.rl_gua)
    private LinearLayout rl_gua;

    @ViewInject(R.id.ns_car_color)
    private NiceSpinner ns_car_color;

    /**
     * Plate colour code sent to addVehicle just before the callback; starts empty, is set to "2"
     * in onCreate to match the preselected 黄色, then follows the spinner.
     */
    private String 	plateColorCode = "";

    private PhotoViewDialog photoViewDialog;
    private String company;

    /**
     * Upload slots keyed by the PIC_ request codes; each holds its preview view, the local picPath
     * after compression and the picUploadName from the server. onCreate puts five keys;
     * PIC_SHENG_MING has no slot.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;
    /**
     * These values double as picker request codes and as message codes in updateUI, so together
     * with MSG_ADD_VEHICLE (7) they must all differ: 1, 2, 3, 9, 11 and 7 do.
     */
    public static final int PIC_XING_SHI_ZHENG_MAIN = 1;
    public static final int PIC_XING_SHI_ZHENG_FAN = 2;
    public static final int PIC_SHENG_MING = 10;
    public static final int PIC_XING_SHI_ZHENG_GUA = 11;



    /**
     * OCR step codes, sent only to dealOcrHandler; the picture keys go to the base handler, so
     * OCR_START sharing 11 with PIC_XING_SHI_ZHENG_GUA does not mix the two up.
     */
    public static final int OCR_START = 11;
    public static final int OCR_UPLOAD = 12;
    public static final int OCR_RESULT = 13;
    public static final int OCR_NEG = 14;
    public static final int OCR_UPLOAD_NEG = 15;
    public static final int OCR_RESULT_NEG = 16;

    /**
     * Runs licence OCR as a message chain: each request's CommonStringCallback posts its reply
     * back here under the next step's code. The front goes OCR_START, OCR_UPLOAD, OCR_RESULT; the
     * back goes OCR_NEG, OCR_UPLOAD_NEG, OCR_RESULT_NEG. The one-argument Handler constructor
     * binds to the Looper of the thread creating the activity, so the cases may touch views.
     */
    private Handler dealOcrHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            JSONObject data;
            // Every step shows the dialog again; OCR_RESULT and OCR_RESULT_NEG dismiss it, and so
            // does a step that ends the chain early (an upload reply without "data", a failed request).
            loadingDialog.show("行驶证识别中...");
            switch (msg.what){

                case OCR_START:
                    // Starts the front chain by uploading the compressed front photo; the reply
                    // comes back as OCR_UPLOAD.
                    if(!(StringUtils.isBlank(loadCardPositivePicPath))) {

                        HttpUtils.getIntance().ocrUploadFile(loadCardPositivePicPath,new CommonStringCallback(dealOcrHandler, OCR_UPLOAD));

                        Log.d("OCR_START    P+++  ", loadCardPositivePicPath);
                    }
                    break;

                case OCR_UPLOAD:
                    try {
                        // msg.obj is the raw reply text; its "data" string is handed to
                        // ocrLoadCard as the recognition argument, and that reply comes back as
                        // OCR_RESULT.
                        data = new JSONObject(msg.obj.toString());

                        HttpUtils.getIntance().ocrLoadCard(data.getString("data"),new CommonStringCallback(dealOcrHandler, OCR_RESULT));

                        Log.d("OCR_UPLOAD  P======", data.toString());

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        loadingDialog.dismiss();
                    }

                    break;

                case OCR_RESULT:
                    // Dismissed before parsing so the dialog closes on success, on a server error
                    // code and on unparsable text alike.
                    loadingDialog.dismiss();

                    try {
                        JSONObject o = new JSONObject(msg.obj.toString());

                        Log.d("OCR_RESULT_POS =====", o.toString());

                        String code = o.getString("code");

                        // Only code "10000" counts as success; any other code shows the server's
                        // message. A key missing from info_Positive throws partway, so fields set
                        // before it stay filled: with no "vin", plate, type, owner and model
                        // change, the rest keep their old text.
                        if(code.equals("10000")){

                            // OCR results replace whatever the user already typed in these fields.
                            JSONObject info1= o.getJSONObject("data").getJSONObject("info_Positive");
                            Log.d("OCRinfo_positive  =====", info1.toString());
                            ee_che_pai_hao.setText(info1.getString("carNumber"));
                            ee_car_type.setText(info1.getString("carType"));
                            ee_owner.setText(info1.getString("owner"));
                            ee_model.setText(info1.getString("model"));
                            ee_car_vin.setText(info1.getString("vin"));
                            ee_engine.setText(info1.getString("engine"));
                            ee_use_property.setText(info1.getString("use_Property"));
                            ee_first_register_date.setText(info1.getString("register_date"));
                            ee_first_issue_date.setText(info1.getString("issue_date"));
                        }else {
                            Toast.makeText(AddVehicleActivitynew.this, o.optString("message"), Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("OCR_RESULT ERROR======",e.getMessage());
                    }

                    break;

                case OCR_NEG:
                    // Same chain for the licence back, using the path stored for
                    // PIC_XING_SHI_ZHENG_FAN and ending in OCR_RESULT_NEG.
                    if(!(StringUtils.isBlank((loadCardNegativePicPath)))){

                        HttpUtils.getIntance().ocrUploadFile(loadCardNegativePicPath,new CommonStringCallback(dealOcrHandler, OCR_UPLOAD_NEG));

                        Log.d("OCR_START CAR   N+++  ", loadCardNegativePicPath);

                    }
                    break;

                case OCR_UPLOAD_NEG:
                    try {
                        data = new JSONObject(msg.obj.toString());

                        // Same hand-off as OCR_UPLOAD, but tagged OCR_RESULT_NEG so the reply
                        // fills the back-side fields.
                        HttpUtils.getIntance().ocrLoadCard(data.getString("data"),new CommonStringCallback(dealOcrHandler, OCR_RESULT_NEG));

                        Log.d("OCR_UPLOAD  N======", data.toString());

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        loadingDialog.dismiss();
                    }

                    break;

                case OCR_RESULT_NEG:
                    loadingDialog.dismiss();

                    try {
                        JSONObject o = new JSONObject(msg.obj.toString());

                        Log.d("OCR_RESULT_NEG  =====", o.toString());
                        String code = o.getString("code");
                        Log.d("code     " , code);


                        if(code.equals("10000")){
                            // Reads info_negative, spelled in lowercase unlike info_Positive, and
                            // fills six back-side fields; ee_row_number and ee_lisence_time_end
                            // get no OCR value.
                            JSONObject info2= o.getJSONObject("data").getJSONObject("info_negative");
                            Log.d("OCRinfo_negative+++   ", info2.toString());


                            ee_recordId.setText(info2.getString("recordId"));
                            ee_cross_weight.setText(info2.getString("cross_weight"));
                            ee_overall_dimension.setText(info2.getString("overall_dimension"));
                            ee_inspection_record.setText(info2.getString("inspection_record"));
                            ee_note.setText(info2.getString("note"));
                            ee_load_weight.setText(info2.getString("load_weight"));
                        }else {
                            Toast.makeText(AddVehicleActivitynew.this, o.optString("message"), Toast.LENGTH_SHORT).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                // Every CommonStringCallback in this handler posts its failures here, so a failed
                // upload or recognition on either side ends its chain with a toast of msg.obj.
                case CommonStringCallback.MSG_ERROR:
                    loadingDialog.dismiss();
                    Toast.makeText(AddVehicleActivitynew.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;


            }

            // Returning false lets Handler go on to its own handleMessage, which this anonymous
            // Handler does not override.
            return false;
        }
    });
    /**
     * Picture keys for the operating permit and the person-with-vehicle photo; both photos are
     * required by onCommit.
     */
    public static final int PIC_YING_YUN_ZHENG = 9;
    public static final int PIC_REN_CHE_HE_YING = 3;
    /**
     * Code for the addVehicle reply; updateUI treats it as success, closes the dialog and leaves
     * the screen.
     */
    public static final int MSG_ADD_VEHICLE = 7;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One dialog is reused by every preview and sample-image tap.
        photoViewDialog = new PhotoViewDialog(this);

        // Each slot keeps the preview ImageView read here, so those injected fields must already
        // be set when this runs.
        imageHashMap = new HashMap<>();
        imageHashMap.put(PIC_XING_SHI_ZHENG_MAIN, new ImagePickItem(iv_preview_xingcezheng_main));
        imageHashMap.put(PIC_XING_SHI_ZHENG_FAN, new ImagePickItem(iv_preview_xingcezheng_fan));
        imageHashMap.put(PIC_YING_YUN_ZHENG, new ImagePickItem(iv_preview_yingyunzheng));
        imageHashMap.put(PIC_REN_CHE_HE_YING, new ImagePickItem(iv_preview_rencheheying));  // 人车合影图片
        imageHashMap.put(PIC_XING_SHI_ZHENG_GUA, new ImagePickItem(iv_preview_xingcezheng_gua));


        // Only visibility changes here; onCommit and doAddVehicle read the switch state themselves
        // when they run.
        sb_is_legal_gua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rl_gua.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        sb_is_legal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rl_shengming.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        ns_car_color.setDropDownView(findViewById(R.id.ns_car_color));
        ns_car_color.setSelectedText("黄色");
        // Set by hand because the callback is registered later and the preselected text does not
        // go through it.
        plateColorCode = "2";

        // List order matches the branches of the callback below; adding a colour means adding both
        // an entry here and a code there.
        ns_car_color.setDataList(new ArrayList<String>() {
            {
                add("蓝色");
                add("白色");
                add("黄色");
                add("绿色");
                add("黑色");
                add("其他");
                add("浓黄色");
                add("浓绿色");
                add("黄绿色");
                add("渐变绿");
            }
        });

        // Maps the chosen text to its code; text matching no branch leaves the previous code in
        // place.
        ns_car_color.addCallBack(new NiceSpinner.NiceSpinnerCallBack() {
            @Override
            public void onTextChanged(String s, View view) {

                // 车牌颜色对应的代码
                if(s.equals("蓝色")){
                    plateColorCode = "1";
                }else if(s.equals("白色")){
                    plateColorCode = "4";
                }else if(s.equals("黄色")){
                    plateColorCode = "2";
                }else if(s.equals("绿色")){
                    plateColorCode = "5";
                }else if(s.equals("黑色")){
                    plateColorCode = "3";
                }else if(s.equals("其他")){
                    plateColorCode = "9";
                }else if(s.equals("浓黄色")){
                    plateColorCode = "91";
                }else if(s.equals("浓绿色")){
                    plateColorCode = "92";
                }else if(s.equals("黄绿色")){
                    plateColorCode = "93";
                }else if(s.equals("渐变绿")){
                    plateColorCode = "94";
                }
            }
        });

    }

    // 生成声明图片
    String createShengMingBitmap(String userName, String idNumber, String carNumber, String owner) {

        // 登记照片上保存到app cache目录上
        String saveBitmapPath;

        // Template lines use full-width spaces as blanks; the values are drawn over them at fixed
        // x offsets below, so changing a line's wording means moving its offsets too.
        String shengmingString[] = {

                "　　本人（姓名：　　　　　身份证：　　　　　　　　　　　　），在此申明，",
                "车号：　　　　　为本人所有。为符合当地运营要求，挂靠在                                ",
                "特此说明。",
                "",
                "姓　　名：",
                "身份证号：",
                "日　　期："
        };

        // 直接在canvas上画文字
        Bitmap bm = Bitmap.createBitmap(700, 400, Bitmap.Config.RGB_565);
        // RGB_565 has no alpha channel, so the white fill is the page background of the saved
        // JPEG.
        bm.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        paint.setFakeBoldText(true);
        paint.setTextSize(22);

        canvas.drawText("声　　明", 300, 80, paint);

        int h = 110;
        paint.setFakeBoldText(false);
        paint.setTextSize(16);
        for (int i = 0; i < shengmingString.length; i++) {
            h = h + 30;
            if (shengmingString[i].isEmpty()) {
                continue;
            }

            canvas.drawText(shengmingString[i], 50, h, paint);

            // The index picks which values go on which line, so reordering the template array
            // moves the overlays with it.
            if (i == 0) {
                // Underline is switched on only for the inserted values and off again so the
                // template text stays plain.
                paint.setUnderlineText(true);
                canvas.drawText(userName, 170, h, paint);         // 名字
                canvas.drawText(idNumber, 330, h, paint);         // 身份证号
                paint.setUnderlineText(false);

            } else if (i == 1) {
                paint.setUnderlineText(true);
                canvas.drawText(carNumber, 100, h, paint);        // 车号
                // The owner goes into the slot after "挂靠在".
                canvas.drawText(owner, 490, h, paint);           // 所在
                paint.setUnderlineText(false);

            } else if (i == 4) {
                // The signature-line name is drawn in red, and the colour is reset so the ID and
                // date below stay black.
                paint.setColor(Color.RED);
                canvas.drawText(userName, 130, h, paint);         // 名字
                paint.setColor(Color.BLACK);

            } else if (i == 5) {
                canvas.drawText(idNumber, 130, h, paint);         // 身份证号

            } else if (i == 6) {
                canvas.drawText(TimeUtils.getCurrentDateInString(), 130, h, paint);         // 日期

            }
        }

        // Each call writes a new file in the cache directory, named with the current millisecond
        // time, and returns its path for the preview.
        saveBitmapPath = FileUtil.getCacheDir("").getAbsolutePath();
        saveBitmapPath = saveBitmapPath + "/shengming" + "_" + System.currentTimeMillis() + ".jpg";
        BitmapUtils.saveAsJPG(bm, saveBitmapPath);

        return saveBitmapPath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only picker results carrying data are handled; requestCode is the PIC_ key the picker
        // was started with.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && null != data) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            // Only the first picked image is used.
            String imagePath=images.get(0).path;
            LogUtil.d("image path:"+ imagePath);

            // A request code with no slot, such as PIC_SHENG_MING, is dropped here without
            // compressing.
            if (imageHashMap.get(requestCode) != null){
                Luban.with(this)
                        .load(imagePath)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                // The slot gets the compressed file's path, not the original;
                                // onCommit validates and uploads this path and the preview taps
                                // open it.
                                imageHashMap.get(requestCode).picPath = file.getAbsolutePath();

                                ImageLoader.getInstance().displayImage("file://" + imageHashMap.get(requestCode).picPath, imageHashMap.get(requestCode).showImage);

                                switch (requestCode) {
                                    case PIC_XING_SHI_ZHENG_MAIN:

                                        loadCardPositivePicPath = file.getAbsolutePath();
                                        // Picking a front photo always triggers OCR, so a re-pick
                                        // reruns recognition and overwrites the fields it fills.
                                        dealOcrHandler.sendEmptyMessage(OCR_START);

                                        Log.d(" ----POS    ",loadCardPositivePicPath);
                                        ImageLoader.getInstance().displayImage("file://" +loadCardPositivePicPath, iv_preview_xingcezheng_main);

                                        break;
                                    case PIC_XING_SHI_ZHENG_FAN:

                                        loadCardNegativePicPath = file.getAbsolutePath();
                                        // Likewise for the back photo, which starts the OCR_NEG
                                        // chain.
                                        dealOcrHandler.sendEmptyMessage(OCR_NEG);

                                        Log.d("---- NEG    ",loadCardNegativePicPath);

                                        ImageLoader.getInstance().displayImage("file://" +loadCardNegativePicPath, iv_preview_xingcezheng_fan);
                                        break;

                                    case PIC_YING_YUN_ZHENG:
                                        loadCardNYunYingZhengPicPath = file.getAbsolutePath();

                                        Log.d("-----YUN NEG    ",loadCardNYunYingZhengPicPath);

                                        ImageLoader.getInstance().displayImage("file://" +loadCardNYunYingZhengPicPath, iv_preview_yingyunzheng);
                                        break;

                                    case PIC_REN_CHE_HE_YING:
                                        loadCardRenCheHeYingPicPath = file.getAbsolutePath();

                                        Log.d("-----YUN NEG    ",loadCardRenCheHeYingPicPath);

                                        ImageLoader.getInstance().displayImage("file://" +loadCardRenCheHeYingPicPath, iv_preview_rencheheying);
                                        break;

                                    case PIC_XING_SHI_ZHENG_GUA:
                                        loadCardXingCheZhengGuaPicPath = file.getAbsolutePath();

                                        Log.d("---- GUA    ",loadCardXingCheZhengGuaPicPath);

                                        ImageLoader.getInstance().displayImage("file://" +loadCardXingCheZhengGuaPicPath, iv_preview_xingcezheng_gua);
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


    private void doAddVehicle() {
        // Called once per upload reply; it goes on to submit only when every uploaded slot has its
        // server name.
        for (Map.Entry<Integer, ImagePickItem> mapEntry : imageHashMap.entrySet()) {
            // 对于挂车图片来说，如果没开启挂车模块的话，则忽略。

            if (mapEntry.getKey() == PIC_XING_SHI_ZHENG_GUA && StringUtils.isBlank(mapEntry.getValue().picPath)) {
                continue;
            }

            // An empty name means that slot's reply has not arrived, so this call stops. With four
            // slots uploaded, the calls after the first three replies return here and the call
            // after the fourth submits.
            if (StringUtils.isBlank(mapEntry.getValue().picUploadName)) {
                return;
            }
            Log.e("=======picture   ", mapEntry.getValue().picUploadName);
        }
        // The two calls differ only in the trailer argument.
        if(sb_is_legal_gua.isChecked()) {
            Log.e("=======picture   ", ee_first_issue_date.getText().toString());
            // The reply is tagged MSG_ADD_VEHICLE, which updateUI handles.
            HttpUtils.getIntance().addVehicle(
                    loginUser.Token,
                    ee_che_pai_hao.getText().toString(),
                    ee_car_type.getText().toString(),
                    ee_owner.getText().toString(),
                    ee_car_vin.getText().toString(),
                    ee_model.getText().toString(),
                    ee_engine.getText().toString(),
                    "0",
                    ee_use_property.getText().toString(),
                    ee_from_department.getText().toString(),
                    ee_first_register_date.getText().toString(),
                    ee_inspection_record.getText().toString(),
                    ee_note.getText().toString(),
                    imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picUploadName,
                    imageHashMap.get(PIC_XING_SHI_ZHENG_GUA).picUploadName,  // 挂车模块打开的情况下，将挂车行驶证上传
                    imageHashMap.get(PIC_YING_YUN_ZHENG).picUploadName,
                    imageHashMap.get(PIC_REN_CHE_HE_YING).picUploadName,
                    ee_cross_weight.getText().toString(),
                    ee_recordId.getText().toString(),
                    ee_first_issue_date.getText().toString(),
                    ee_row_number.getText().toString(),
                    ee_load_weight.getText().toString(),
                    ee_lisence_time_end.getText().toString(),
                    plateColorCode,
                    new CommonStringCallback(handler, MSG_ADD_VEHICLE)
            );
        }else if(!sb_is_legal_gua.isChecked()) {
            Log.e("=======picture   ", ee_first_issue_date.getText().toString());
            // With the switch off the trailer name is sent as "", even when a trailer photo was
            // picked and uploaded.
            HttpUtils.getIntance().addVehicle(
                    loginUser.Token,
                    ee_che_pai_hao.getText().toString(),
                    ee_car_type.getText().toString(),
                    ee_owner.getText().toString(),
                    ee_car_vin.getText().toString(),
                    ee_model.getText().toString(),
                    ee_engine.getText().toString(),
                    "0",
                    ee_use_property.getText().toString(),
                    ee_from_department.getText().toString(),
                    ee_first_register_date.getText().toString(),
                    ee_inspection_record.getText().toString(),
                    ee_note.getText().toString(),
                    imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picUploadName,
                    "",  // 挂车模块关闭时不上传挂车行驶证
                    imageHashMap.get(PIC_YING_YUN_ZHENG).picUploadName,
                    imageHashMap.get(PIC_REN_CHE_HE_YING).picUploadName,
                    ee_cross_weight.getText().toString(),
                    ee_recordId.getText().toString(),
                    ee_first_issue_date.getText().toString(),
                    ee_row_number.getText().toString(),
                    ee_load_weight.getText().toString(),
                    ee_lisence_time_end.getText().toString(),
                    plateColorCode,
                    new CommonStringCallback(handler, MSG_ADD_VEHICLE)
            );
        }
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        // The base class handles the message first; this class then acts on its own codes.
        super.updateUI(msg);

        switch (msg.what) {
            case PIC_XING_SHI_ZHENG_MAIN:
            case PIC_XING_SHI_ZHENG_FAN:
            case PIC_YING_YUN_ZHENG:
            case PIC_XING_SHI_ZHENG_GUA:
            case PIC_REN_CHE_HE_YING:
                // optString gives "" when ret_data is absent, which doAddVehicle counts as still
                // missing, so such a reply cannot complete the submission.
                imageHashMap.get(msg.what).picUploadName = msg.jsonData.optString("ret_data");
                doAddVehicle();
                break;

            case MSG_ADD_VEHICLE:
                // Closes the "提交中" dialog opened in onCommit; finish returns to the previous
                // screen.
                loadingDialog.dismiss();
                Toast.makeText(AddVehicleActivitynew.this, "添加成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    /**
     * The request code is the picture key, which onActivityResult uses to find the slot for the
     * picked image.
     */
    @Event(2131230839)
    private void onPicXingCheZhengMainClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XING_SHI_ZHENG_MAIN);
    }

    @Event(2131230838)
    private void onPicXingCheZhengFanClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XING_SHI_ZHENG_FAN);
    }

    @Event(2131230913)
    private void onPicYingYunZhengClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_YING_YUN_ZHENG);
    }

    @Event(2131230883)
    private void onPicRenCheHeYingClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_REN_CHE_HE_YING);
    }

    @Event(2131230908)
    private void onPicXingCheZhengGuaClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XING_SHI_ZHENG_GUA);
    }

    /**
     * PIC_SHENG_MING is not a key of imageHashMap, so a picture picked here is ignored when it
     * returns.
     */
    @Event(2131230887)
    private void onPicShengMingClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_SHENG_MING);
    }

    /**
     * Checks run in a fixed order and the first empty field or missing photo shows its toast and
     * stops, so only one problem is reported per tap.
     */
    @Event(2131230841)
    private void onCommit(View v) {
        if (StringUtils.isBlank(ee_che_pai_hao.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写车牌号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_car_type.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写车辆类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_car_vin.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写车架号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_owner.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写所有人", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_model.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写品牌型号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_engine.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写发动机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_use_property.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写使用性质", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_from_department.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写发证机关", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_first_issue_date.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写发证日期", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_first_register_date.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写注册日期", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_cross_weight.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写总质量", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_row_number.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写道路运输许可证", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_recordId.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写档案编号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_inspection_record.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写检验记录", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_note.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写备注", Toast.LENGTH_SHORT).show();
            return;
        }

        // Photo checks look at the local picPath, set once compression succeeds; a photo still
        // compressing counts as missing.
        if (StringUtils.isBlank(imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picPath)) {
            Toast.makeText(AddVehicleActivitynew.this, "请添加行驶证主本图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(imageHashMap.get(PIC_XING_SHI_ZHENG_FAN).picPath)) {
            Toast.makeText(AddVehicleActivitynew.this, "请添加行驶证副本图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(imageHashMap.get(PIC_REN_CHE_HE_YING).picPath)) {
            Toast.makeText(AddVehicleActivitynew.this, "请添加人车合影图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(imageHashMap.get(PIC_YING_YUN_ZHENG).picPath)) {
            Toast.makeText(AddVehicleActivitynew.this, "请添加道路运输经营许可证图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // 如果打开了挂车模块，那判断挂车行驶证照片是否已经填写
        if (sb_is_legal_gua.isChecked()) {
            if (StringUtils.isBlank(imageHashMap.get(PIC_XING_SHI_ZHENG_GUA).picPath)) {
                Toast.makeText(AddVehicleActivitynew.this, "请添加挂车行驶证图片", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The dialog stays up until the MSG_ADD_VEHICLE reply reaches updateUI.
        loadingDialog.show("提交中");
        for (Map.Entry<Integer, ImagePickItem> mapEntry : imageHashMap.entrySet()) {
            // Clearing the names makes doAddVehicle wait for this round's uploads; without it,
            // names from an earlier commit would let the first reply submit before the others
            // finish.
            mapEntry.getValue().picUploadName = "";

            // 对于挂车图片来说，如果没开启挂车模块的话，则忽略。
            if (mapEntry.getKey() == PIC_XING_SHI_ZHENG_GUA && StringUtils.isBlank(mapEntry.getValue().picPath)) {
                continue;
            }
            Log.e("uploadFile--car ", mapEntry.getKey().toString());
            Log.e("uploadFile---- ", mapEntry.getValue().toString());
            // Uploads run side by side and their replies may arrive in any order; each callback
            // carries its slot key so updateUI knows which slot to fill.
            HttpUtils.getIntance().uploadFile(mapEntry.getValue().picPath, new CommonStringCallback(handler, mapEntry.getKey()));
            Log.d("OCR tupian++   ", mapEntry.getValue().toString());
        }
    }

    @Event(R.id.iv_preview_xingcezheng_main)
    private void onPreviewXingCheZhengMainClick(View view) {
        // Opens the compressed file stored in the slot.
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picPath);
        photoViewDialog.show(d);
    }

    @Event(R.id.iv_preview_xingcezheng_fan)
    private void onPreviewXingCheZhengFanClick(View view) {
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_FAN).picPath);
        photoViewDialog.show(d);
    }

    @Event(R.id.iv_preview_yingyunzheng)
    private void onPreviewYingYunZhengClick(View view) {
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_YING_YUN_ZHENG).picPath);
        photoViewDialog.show(d);
    }

    @Event(R.id.iv_preview_xingcezheng_gua)
    private void onPreviewXingCheZhengGuaClick(View view) {
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_GUA).picPath);
        photoViewDialog.show(d);
    }

    @Event(R.id.iv_preview_rencheheying)
    private void onPreviewRenCheHeYingClick(View view) {
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_REN_CHE_HE_YING).picPath);
        photoViewDialog.show(d);
    }

    @Event({R.id.iv_preview_shengming, 2131230876})
    private void onPreviewShengMingClick(View view){

        String  owner =  ee_owner.getText().toString();
        // Owners of five characters or fewer, and an empty owner, are masked: a two-character name
        // becomes "****", while a six-character company name is drawn as typed.
        if(owner.isEmpty()||owner.length()<=5){
            owner = "****";
        }
        // The statement has no slot in imageHashMap (it is not uploaded), so the preview keeps its own path.
        String shengMingPath = createShengMingBitmap(loginUser.UserName,loginUser.IdcardNumber,ee_che_pai_hao.getText().toString(),owner);
        // Each tap redraws the statement from the current login user and plate fields, so edits
        // show up on the next preview.
        Drawable d = Drawable.createFromPath(shengMingPath);
        photoViewDialog.show(d);
    }

    /**
     * Shows a bundled sample image of the document; no slot or path is involved.
     */
    @Event(2131230911)
    private void onPicXingCheZhengMainDemoClick(View view) {
        Drawable d = getResources().getDrawable(R.mipmap.xingcezheng_main);
        photoViewDialog.show(d);
    }

    @Event(2131230909)
    private void onPicXingCheZhengGuaDemoClick(View view) {
        Drawable d = getResources().getDrawable(R.mipmap.xingcezheng_gua);
        photoViewDialog.show(d);
    }

    @Event(2131230914)
    private void onPicYingYunZhengDemoClick(View view) {
        Drawable d = getResources().getDrawable(R.mipmap.yingyunzheng);
        photoViewDialog.show(d);
    }

    /**
     * Leaves the screen without saving; nothing entered here is kept.
     */
    @Event(2131230834)
    private void onBackClick(View view) {
        finish();
    }

    @Event(2131230888)
    private void onPicShengMingDemoClick(View view) {
    }

}
