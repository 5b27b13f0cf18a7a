/*
 * Runs the add-vehicle screen. It collects vehicle details and up to five photos, loads the
 * vehicle type and length lists from the server, and uploads the photos when the user submits.
 * imageHashMap is the shared state: each picture slot is keyed by a PIC_ constant. That same
 * constant is used as the startActivityForResult request code, as the key that routes a compressed
 * image back to its slot, and as the handler message code of that slot's upload reply, which
 * updateUI then handles. The declaration picture can be drawn on a bitmap from the login user and
 * the form fields, instead of being picked from the gallery.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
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
public class AddVehicleActivity extends BaseActivity {
    /**
     * The PIC_ values share one code space with the MSG_ constants, because updateUI switches on
     * both. They are 3, 6, 8, 9 and 10, against 4, 5 and 7, so any new code must differ from all
     * eight.
     */
    public static final int PIC_XING_SHI_ZHENG_MAIN = 6;
    public static final int PIC_XING_SHI_ZHENG_GUA = 8;
    public static final int PIC_REN_CHE_HE_YING = 3;
    public static final int PIC_YING_YUN_ZHENG = 9;
    public static final int PIC_SHENG_MING = 10;

    /**
     * One dialog instance is shared by every preview and demo handler; each handler only swaps the
     * drawable it shows.
     */
    private PhotoViewDialog photoViewDialog;

    @ViewInject(R.id.ns_che_xing)
    private NiceSpinner ns_che_xing;    //车型，联网接口GET CAR TYPE 获得

    @ViewInject(R.id.ns_che_chang)
    private NiceSpinner ns_che_chang;   //车长,联网接口GET CAR LENGTH 获得

    @ViewInject(R.id.ee_first_register_date)
    private EnhancedEditText ee_first_register_date;    //首次登记时间

    @ViewInject(R.id.ee_first_issue_date)
    private EnhancedEditText ee_first_issue_date;  //原始登记时间

    @ViewInject(R.id.ee_che_pai_hao)
    private EnhancedEditText ee_che_pai_hao;    //车牌号

    @ViewInject(R.id.ee_owner)
    private EnhancedEditText ee_owner;  //车辆所有人

    @ViewInject(R.id.ee_car_distinguish_code)
    private EnhancedEditText ee_car_distinguish_code;   //车辆标识代码

    @ViewInject(R.id.ee_use_property)
    private EnhancedEditText ee_use_property;   //使用性质

    @ViewInject(R.id.ee_load_capacity)
    private EnhancedEditText ee_load_capacity; //核定载客

    @ViewInject(R.id.ee_overall_dimension)
    private EnhancedEditText ee_overall_dimension;//外廓尺寸

    @ViewInject(R.id.ee_cross_weight)
    private EnhancedEditText ee_cross_weight; //整备质量

    @ViewInject(R.id.ee_transport_lisence_num)
    private EnhancedEditText ee_transport_lisence_num;  //道路许可证号码

    @ViewInject(R.id.ee_from_department)
    private EnhancedEditText ee_from_department;    //登记部门

    @ViewInject(R.id.sb_is_legal)
    private SwitchButton sb_is_legal;

    @ViewInject(R.id.rl_shengming)
    private LinearLayout rl_shengming;

    @ViewInject(R.id.cb_agree_shengming)
    private CheckBox cb_agree_shengming;

    @ViewInject(R.id.iv_preview_shengming)
    private ImageView iv_preview_shengming;

    @ViewInject(R.id.iv_preview_xingcezheng_main)
    private ImageView iv_preview_xingcezheng_main;

    @ViewInject(R.id.iv_preview_xingcezheng_gua)
    private ImageView iv_preview_xingcezheng_gua;

    @ViewInject(R.id.iv_preview_rencheheying)
    private ImageView iv_preview_rencheheying;

    @ViewInject(R.id.iv_preview_yingyunzheng)
    private ImageView iv_preview_yingyunzheng;

    /**
     * Holds one ImagePickItem per PIC_ constant. picPath is the local file, set by compression or
     * by drawing the declaration. picUploadName is the server name that comes back from an upload.
     * showImage is the preview view.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;

    /**
     * Message codes passed to CommonStringCallback; they come back as jsonMsg.what in updateUI.
     */
    public static final int MSG_GET_CAR_TYPE = 0x4;    //得到车型的联网返回
    public static final int MSG_GET_CAR_LENGTH = 0x5;    //得到车长的联网返回
    public static final int MSG_ADD_VEHICLE  = 0x7;

    /**
     * Reverse lookup from the spinner text to the server key, because the spinner only holds
     * display names.
     */
    private HashMap<String,String> carTypeHashMap;  //key-车型名称，value-接口返回的车型键

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoViewDialog = new PhotoViewDialog(this);

        // All five keys are put here, so later get() calls with a PIC_ constant find an item. The
        // preview views are read at this point, so they must already be bound.
        imageHashMap = new HashMap<>();
        imageHashMap.put(PIC_XING_SHI_ZHENG_MAIN, new ImagePickItem(iv_preview_xingcezheng_main));
        imageHashMap.put(PIC_XING_SHI_ZHENG_GUA, new ImagePickItem(iv_preview_xingcezheng_gua));
        imageHashMap.put(PIC_REN_CHE_HE_YING, new ImagePickItem(iv_preview_rencheheying));
        imageHashMap.put(PIC_YING_YUN_ZHENG, new ImagePickItem(iv_preview_yingyunzheng));
        imageHashMap.put(PIC_SHENG_MING, new ImagePickItem(iv_preview_shengming));

        carTypeHashMap = new HashMap<>();

        //获取车型及车长
        HttpUtils.getIntance().getCarType(loginUser.Token, new CommonStringCallback(handler,MSG_GET_CAR_TYPE) );
        // Both requests are in flight at once, so the two spinners can fill in either order.
        HttpUtils.getIntance().getCarLength(loginUser.Token, new CommonStringCallback(handler,MSG_GET_CAR_LENGTH) );

        sb_is_legal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Shows the declaration section only while the switch is on; onCommit reads the
                // same switch to decide whether to build and upload the declaration.
                rl_shengming.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Draws the declaration as a 700x400 white image with a title, seven template rows and the
     * given values laid over the blanks. It saves the image as a JPG in the cache directory and
     * returns the file path. Each call writes a new file.
     */
    String createShengMingBitmap(String driverName, String driverId, String chePaiHao, String owner)
    {

        // The full-width spaces in the first two rows leave gaps that the values drawn at fixed x
        // positions fill; changing the text shifts the gaps but not the values.
        String rows[] = {
                "　　本人（姓名：　　　　　身份证：　　　　　　　　　　　　），在此申明，",
                "车号：　　　　　为本人所有。为符合当地运营要求，挂靠在                                ",
                "特此说明。",
                "",
                "姓　　名：",
                "身份证号：",
                "日　　期："
        };

        // RGB_565 has no alpha, so eraseColor(WHITE) gives an opaque background before any text is
        // drawn.
        Bitmap bitmap = Bitmap.createBitmap(700,400, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.WHITE);// 背景颜色
        Canvas canvas = new Canvas(bitmap);// 创建画布
        Paint paint = new Paint();// 创建画笔
        paint.setColor(Color.BLACK);// 画笔颜色
        paint.setFakeBoldText(true);
        paint.setTextSize(22);

        // The title is drawn at x=300, with its baseline at y=80, in bold size 22; the rows below
        // switch back to normal weight at size 16.
        canvas.drawText("声　　明", 300, 80, paint);

        paint.setFakeBoldText(false);

        paint.setTextSize(16);
        // y advances 30 before each row. Row 0 lands at 140 and row 1 at 170. Row 3 is empty, but
        // it still moves y from 200 to 230, so row 4 lands at 260, row 5 at 290 and row 6 at 320,
        // all inside the 400px height.
        int y = 110;
        // The bound 7 equals rows.length; adding a row means changing this bound too.
        for(int i =0; i < 7; i++)
        {
            y += 30;
            // Empty rows draw nothing but still use their 30px, which leaves a blank line.
            if( rows[i].isEmpty() == false)
            {
                canvas.drawText(rows[i], 50, y, paint);
                // The overlays are picked by row index, so reordering rows moves the values onto
                // the wrong rows.
                if(i == 0)
                {
                    // The underline is turned on only for the inserted values and off again, so
                    // the template text and the later rows are drawn without it.
                    paint.setUnderlineText(true);
                    canvas.drawText(driverName, 170, y, paint);
                    canvas.drawText(driverId, 330, y, paint);
                    paint.setUnderlineText(false);

                }
                else if(i == 1)
                {
                    paint.setUnderlineText(true);
                    canvas.drawText(chePaiHao, 100, y, paint);
                    canvas.drawText(owner, 490, y, paint);
                    paint.setUnderlineText(false);

                }
                else if(i == 4)
                {
                    // Only the name on row 4 is red; the colour is reset so rows 5 and 6 stay
                    // black.
                    paint.setColor(Color.RED);// 画笔颜色
                    canvas.drawText(driverName, 130, y, paint);
                    paint.setColor(Color.BLACK);

                }else if(i == 5)
                {
                    canvas.drawText(driverId, 130, y, paint);

                }else if(i == 6)
                {
                    canvas.drawText(TimeUtils.getCurrentDateInString(), 130, y, paint);

                }
            }
        }
        // The millisecond timestamp gives each call its own file name, so repeated previews leave
        // separate files behind.
        String path = FileUtil.getCacheDir("").getAbsolutePath() + "/"+ "shengming"+"_" + System.currentTimeMillis() + ".jpg";
        BitmapUtils.saveAsJPG(bitmap, path);

        return path;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        //1004：图片选择器返回选中的图片
        if(resultCode == ImagePicker.RESULT_CODE_ITEMS)
        {
            if (data != null ) {
                // Only the first selected image is used.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                String sourcePicPath = images.get(0).path;
                LogUtil.d("image path:" +sourcePicPath);
                ImagePickItem imagePickItem = imageHashMap.get(requestCode);
                if(imagePickItem != null) {
                    // Compression finishes asynchronously, so picPath changes only when onSuccess
                    // runs; a submit made before then still sees the slot's earlier path.
                    Luban.with(this)
                            .load(sourcePicPath)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {
                                    LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file) );
                                    // The compressed file, not the original, becomes the slot's
                                    // picPath, so the upload and previews use it.
                                    imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                                    ImageLoader.getInstance().displayImage("file://" + imageHashMap.get(requestCode).picPath, imageHashMap.get(requestCode).showImage);

                                }

                                // On failure the slot keeps its previous picPath and preview.
                                @Override
                                public void onError(Throwable e) {

                                }
                            }).launch();
                }
            }
        }
    }

    /**
     * Runs after each upload reply. It walks the slots and stops at the first one whose
     * picUploadName is still blank.
     */
    private void doAddVehicle()
    {
        //从imageHashMap中查找是否还有未上传完成的图片
        for( Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet())
        {
            if( StringUtils.isBlank( entry.getValue().picUploadName) == true)
            {
                break;
            }
        }
    }

    /**
     * Dispatches on jsonMsg.what. Picture codes map to upload replies, and MSG_ codes map to the
     * list loads and the add result.
     */
    @Override
    protected void updateUI(JsonMsg jsonMsg) {
        super.updateUI(jsonMsg);
        switch( jsonMsg.what)
        {
            case MSG_GET_CAR_TYPE:
            {
                try {
                    // Keys of car_types are server keys and values are display names. For example,
                    // {"1":"A"} gives the spinner ["A"] and carTypeHashMap {"A":"1"}. If two keys
                    // share a name, the later key wins in the map, but both names are listed.
                    JSONObject carTypeList = jsonMsg.jsonData.getJSONObject("car_types");
                    //遍历取出字段并获取其值
                    ArrayList<String> carTypeNameList = new ArrayList<>();
                    Iterator keys = carTypeList.keys();
                    while (keys.hasNext()){

                        String currentKey = (String)keys.next();
                        String currentValue = carTypeList.getString(currentKey);
                        carTypeNameList.add( currentValue);
                        carTypeHashMap.put(currentValue,currentKey );
                    }
                    ns_che_xing.setDataList(carTypeNameList);
                    // The default text is set after the list, whether or not that name came back
                    // from the server.
                    ns_che_xing.setText("牵引车");

                }catch ( JSONException e)
                {
                    // On a parse error the spinner keeps its old list, but entries already put
                    // into carTypeHashMap stay.
                    e.printStackTrace();
                }
                break;

            }
            case MSG_GET_CAR_LENGTH:
            {
                try {
                    // car_length is a plain array of strings, shown in order.
                    JSONArray carLengthList = jsonMsg.jsonData.getJSONArray("car_length");
                    ArrayList<String> carLengths = new ArrayList<>();
                    for(int i=0; i < carLengthList.length(); ++i)
                    {
                        carLengths.add(carLengthList.getString(i));
                    }
                    ns_che_chang.setDataList(carLengths);
                }catch ( JSONException e)
                {
                    e.printStackTrace();
                }
                break;
            }

            case PIC_XING_SHI_ZHENG_MAIN:
            case PIC_XING_SHI_ZHENG_GUA:
            case PIC_REN_CHE_HE_YING:
            case PIC_YING_YUN_ZHENG:
            case PIC_SHENG_MING:
            {
                // optString returns an empty string when ret_data is missing, so that slot stays
                // blank for the check in doAddVehicle.
                imageHashMap.get(jsonMsg.what).picUploadName = jsonMsg.jsonData.optString("ret_data");
                doAddVehicle();
            }
            break;
            case MSG_ADD_VEHICLE: //添加车辆成功
            {
                // Dismisses the loading dialog opened in onCommit before closing the screen.
                loadingDialog.dismiss();
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT ).show();
                finish();
            }
            break;


            default:
            break;
        }
    }

    @Event(R.id.tv_back)
    private void onBackClick(View v)
    {
       finish();
    }

    @Event(R.id.tv_add)
    private void onCommit(View v)
    {
        //1、判断车牌号
        if( StringUtils.isBlank( ee_che_pai_hao.getText().toString()) == true )
        {
            Toast.makeText(this, "请填写车牌号", Toast.LENGTH_SHORT ).show();
            return;
        }

        //2、判断车型
        if( StringUtils.isBlank( ns_che_xing.getText() ) == true )
        {
            Toast.makeText(this, "请选择车型", Toast.LENGTH_SHORT ).show();
            return;
        }
        //3、判断车长
        if( StringUtils.isBlank( ns_che_chang.getText() ) == true )
        {
            Toast.makeText(this, "请选择车长", Toast.LENGTH_SHORT ).show();
            return;
        }
        //4、判断主行驶证照片
        if( StringUtils.isBlank( imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picPath ) == true )
        {
            Toast.makeText(this, "请添加主车行驶证图片", Toast.LENGTH_SHORT ).show();
            return;
        }
        //5、判断挂车行驶证照片
        if( StringUtils.isBlank( imageHashMap.get(PIC_XING_SHI_ZHENG_GUA).picPath ) == true )
        {
            Toast.makeText(this, "请添加挂车行驶证图片", Toast.LENGTH_SHORT ).show();
            return;
        }
        //6、判断人车合影照片
        if( StringUtils.isBlank( imageHashMap.get(PIC_REN_CHE_HE_YING).picPath ) == true )
        {
            Toast.makeText(this, "请添加人车合影照图片", Toast.LENGTH_SHORT ).show();
            return;
        }
        //7、判断道路运输经营许可证照片
        if( StringUtils.isBlank( imageHashMap.get(PIC_YING_YUN_ZHENG).picPath ) == true )
        {
            Toast.makeText(this, "请添加道路运输经营许可证图片", Toast.LENGTH_SHORT ).show();
            return;
        }
        // With the switch on, the agree box must be ticked. The declaration is then redrawn with
        // the owner text as typed. This replaces any picked or previewed file in that slot and,
        // unlike the preview, never masks a short owner.
        if( sb_is_legal.isChecked() == true )
        {
            //8、检查声明复选框是否选中
            if( cb_agree_shengming.isChecked() == false )
            {
                Toast.makeText(this, "请同意车主声明", Toast.LENGTH_SHORT ).show();
                return;
            }
            //9、生成一份声明的图片
            imageHashMap.get(PIC_SHENG_MING).picPath = createShengMingBitmap(loginUser.UserName,
                    loginUser.IdcardNumber, ee_che_pai_hao.getText().toString(), ee_owner.getText().toString() );
        }

        // Stays open until the MSG_ADD_VEHICLE reply dismisses it.
        loadingDialog.show("提交中。。。");
        //先上传图片
        for( Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet())
        {
            // Clearing every slot first means upload names from an earlier submit cannot count
            // toward this one; the skipped declaration slot is cleared too.
            entry.getValue().picUploadName = "";
            // With the switch off there is no declaration to send.
            if( entry.getKey() == PIC_SHENG_MING && sb_is_legal.isChecked() == false )
            {
                continue;
            }
            // Every other slot is uploaded at once. Replies can arrive in any order, and each one is
            // routed back by its slot key.
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new
                    CommonStringCallback(handler,entry.getKey() ) );
        }
    }

    @Event(R.id.iv_preview_xingcezheng_main)
    private void onPreviewXingCheZhengMainClick(View v){
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picPath);
        photoViewDialog.show(d);
    }

    @Event(R.id.iv_preview_xingcezheng_gua)
    private void onPreviewXingCheZhengGuaClick(View v){
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_GUA).picPath);
        photoViewDialog.show(d);
    }

    @Event(R.id.iv_preview_rencheheying)
    private void onPreviewRenCheHeYingClick(View v){
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_REN_CHE_HE_YING).picPath);
        photoViewDialog.show(d);
    }

    @Event(R.id.iv_preview_yingyunzheng)
    private void onPreviewYingYunZhengClick(View v){
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_YING_YUN_ZHENG).picPath);
        photoViewDialog.show(d);
    }

    @Event( {R.id.iv_preview_shengming, R.id.btn_preview_shengming})
    private void onPreviewShengMingClick(View v){
        String owner = ee_owner.getText().toString();
        if( owner.isEmpty() || owner.length() <= 5)
        {
            imageHashMap.get(PIC_SHENG_MING).picPath = createShengMingBitmap(loginUser.UserName,
                    loginUser.IdcardNumber, ee_che_pai_hao.getText().toString(), "****");
        }else
            imageHashMap.get(PIC_SHENG_MING).picPath = createShengMingBitmap(loginUser.UserName,
                loginUser.IdcardNumber, ee_che_pai_hao.getText().toString(), owner);
        Drawable d = Drawable.createFromPath(imageHashMap.get(PIC_SHENG_MING).picPath);
        photoViewDialog.show(d);
    }

    @Event(R.id.tv_pic_xingchezheng_main)
    private void onPicXingCheZhengMainClick(View v)
    {
        // The request code is the slot key that onActivityResult uses to find where the picked
        // image goes.
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XING_SHI_ZHENG_MAIN);
    }

    @Event(R.id.tv_pic_xingchezheng_gua)
    private void onPicXingCheZhengGuaClick(View v)
    {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XING_SHI_ZHENG_GUA);
    }

    @Event(R.id.tv_pic_rencheheying)
    private void onPicRenCheHeYingClick(View v)
    {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_REN_CHE_HE_YING);
    }

    @Event(R.id.tv_pic_yingyunzheng)
    private void onPicYingYunZhengClick(View v)
    {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_YING_YUN_ZHENG);
    }

    @Event(R.id.tv_pic_shengming)
    private void onPicShengMingClick(View v)
    {
        // A picked declaration photo is replaced in onCommit by a generated one when the switch is
        // on.
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_SHENG_MING);
    }

    @Event(R.id.tv_pic_xingchezheng_main_demo)
    private void onPicXingCheZhengMainDemoClick(View v)
    {
        // Demo buttons show bundled sample images and never touch imageHashMap.
        photoViewDialog.show(getResources().getDrawable(R.mipmap.xingcezheng_main));
    }

    @Event(R.id.tv_pic_xingchezheng_gua_demo)
    private void onPicXingCheZhengGuaDemoClick(View v)
    {
        photoViewDialog.show(getResources().getDrawable(R.mipmap.xingcezheng_gua));
    }

    @Event(R.id.tv_pic_rencheheying_demo)
    private void onPicRenCheHeYingDemoClick(View v)
    {
        photoViewDialog.show(getResources().getDrawable(R.mipmap.rencheheying));
    }

    @Event(R.id.tv_pic_yingyunzheng_demo)
    private void onPicYingYunZhengDemoClick(View v)
    {
        photoViewDialog.show(getResources().getDrawable(R.mipmap.yingyunzheng));
    }

    @Event(R.id.tv_pic_shengming_demo)
    private void onPicShengMingDemoClick(View v)
    {
            photoViewDialog.show(getResources().getDrawable(R.mipmap.shengming));
    }

}
