/*
 * Collects company details and two document photos for a step hosted by AuthenticationActivity.
 * Tapping a photo frame opens the image picker with request code 4 or 5, and the chosen image is
 * compressed, then its local path is stored and previewed. deal validates the form and uploads the
 * required photos through the base handler using the same codes. updateUI stores each returned
 * value, and nextStepIfPicsUploaded moves the host to step 2 once every required upload has
 * replied. The legal switch decides whether the commission photo is needed at all.
 */
package com.fenvato.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.SwitchButton;
import com.obvato.enhancededittext.EnhancedEditText;
import com.fenvato.activity.AuthenticationActivity;
import com.fenvato.usercontrol.PhotoViewDialog;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.JsonMsg;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wl.jhm.R;

import java.io.File;
import java.util.ArrayList;

import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.fragment_company_info)
public class CompanyInfoFragment extends BaseFragment {
   /**
    * Values the server returned for the uploads, read from each reply's ret_data. They stay blank
    * until the replies arrive and are cleared again on each submission.
    */
   private   String commissionPic = "",businessLicensePic;

    /**
     * Absolute paths of the compressed local images. They are set only after a successful
     * compression and are used both for the upload and for the preview.
     */
    private   String businessLicensePicPath,commissionPicPath;

    @ViewInject(R.id.ee_company)
    private EnhancedEditText ee_company;

    @ViewInject(R.id.rl_legal)
    private LinearLayout rl_legal;

    @ViewInject(R.id.ee_company_phone)
    private EnhancedEditText ee_company_phone;

    @ViewInject(R.id.ee_company_address)
    private EnhancedEditText ee_company_address;

    @ViewInject(R.id.cb_company_nature_0)
    private RadioButton cb_company_nature_0;

    @ViewInject(R.id.ee_unified_credit_code)
    private TextView ee_unified_credit_code;

    @ViewInject(R.id.sb_is_legal)
    private SwitchButton sb_is_legal;

    @ViewInject(R.id.iv_preview_business_license)
    private ImageView iv_preview_business_license;
    @ViewInject(R.id.iv_preview_commission)
    private ImageView iv_preview_commission;
    private PhotoViewDialog photoViewDialog;

    /**
     * These serve both as picker request codes and as message codes for the upload callbacks, so
     * onActivityResult and updateUI switch on the same values.
     */
    public static final int PIC_BUSINESS_LICENSE = 4;
    public static final int PIC_COMMISSION = 5;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //事件初始化。
        sb_is_legal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Turning the switch on hides the rl_legal section. isLegal then also drops the
                // commission photo from validation, upload and the step check.
                rl_legal.setVisibility(isChecked?View.GONE:View.VISIBLE);
            }
        });

        photoViewDialog =new PhotoViewDialog(getActivity());
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 1004: image picker returned selected items
        if (resultCode == 1004) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // Only the first selected item is used, taken from the picker's extra_result_items
                // extra.
                String imagePath = images.get(0).path;
                LogUtil.d("image path:"+imagePath);
                //压缩图片
                Luban.with(getContext())
                        .load(imagePath)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }
                            @Override
                            public void onSuccess(File file) {

                                LogUtil.d("compressed image size is :"+ FileUtil.getFileOrDirSize(file));
                                // requestCode is captured from the enclosing call, so the
                                // compressed file goes to the slot that was tapped, and any other
                                // code is ignored. A failed compression leaves the previous path
                                // in place because onError does nothing.
                                switch (requestCode){
                                    case  PIC_BUSINESS_LICENSE:
                                        businessLicensePicPath=file.getAbsolutePath();
                                        ImageLoader.getInstance().displayImage("file://"+businessLicensePicPath,iv_preview_business_license);
                                        break;

                                    case  PIC_COMMISSION:
                                        commissionPicPath=file.getAbsolutePath();
                                        ImageLoader.getInstance().displayImage("file://"+commissionPicPath,iv_preview_commission);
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


    @Event(value =  R.id.iv_preview_business_license)
    private void onPreviewBusinessLicenseClick(View view){
        // Decodes the stored compressed file again each time the preview is tapped.
        Drawable drawable=Drawable.createFromPath(businessLicensePicPath);
        photoViewDialog.show(drawable);
    }


    @Event(value =  R.id.iv_preview_commission)
    private void onPreviewCommissionClick(View view){

        Drawable drawable=Drawable.createFromPath(commissionPicPath);
        photoViewDialog.show(drawable);
    }

    @Event(value =  R.id.fl_business_license)
    private void onBusinessLicenseClick(View view){

        // The result returns to onActivityResult with this request code, which selects the license
        // slot.
        startActivityForResult(new Intent(getActivity(),ImageGridActivity.class),PIC_BUSINESS_LICENSE);
    }

    @Event(value =  R.id.fl_commission)
    private void onCommissionClick(View view){

        startActivityForResult(new Intent(getActivity(),ImageGridActivity.class),PIC_COMMISSION);

    }


    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);


        switch (msg.what){

            case PIC_BUSINESS_LICENSE:

                // The upload reply's ret_data is a plain value rather than an object, so the base
                // handler passes the whole reply. optString reads the value here and gives an
                // empty string if it is missing.
                businessLicensePic= msg.jsonData.optString("ret_data");
                Log.e("d+  businessLicensePic",businessLicensePic);
                // Each reply calls nextStepIfPicsUploaded, which advances only after every required upload has
                // answered, so the two replies may arrive in either order.
                nextStepIfPicsUploaded();
                break;

            case PIC_COMMISSION:
                commissionPic  = msg.jsonData.optString("ret_data");
                Log.e("d+ businessLicensePic ",commissionPic);
                nextStepIfPicsUploaded();
                break;



        }
    }

    public void nextStepIfPicsUploaded(){

        // With the switch off, suppose the license reply arrives first: commissionPic is still
        // empty, so nothing happens, and the commission reply then finds both values set and
        // advances. With the switch on, the single license reply advances on its own.
        if(!StringUtils.isBlank(businessLicensePic)){

            if(isLegal()||!StringUtils.isBlank(commissionPic)) {

                // Dismisses the dialog that deal opened and asks the host to show step 2. The cast
                // requires the fragment to sit in AuthenticationActivity.
                loadingDialog.dismiss();
                ((AuthenticationActivity) getActivity()).doStep(2);
            }

        }

        Log.e("q+  businessLicensePic",businessLicensePic);
        Log.e("q+  commissionPic",commissionPic);

    }

    public boolean isLegal(){

        return sb_is_legal.isChecked();
    }

    public  String getCompanyName(){

        return ee_company.getText().toString();
    }

    public  String getCompanyPhone(){

        return ee_company_phone.getText().toString();
    }

    public  String getCompanyAddr(){

        return ee_company_address.getText().toString();
    }

    public  String getCreditCode(){

        return ee_unified_credit_code.getText().toString();
    }

    public int getCompanyNature(){

        // Returns 0 when the first option is checked and 1 otherwise, including when nothing is
        // checked.
        return cb_company_nature_0.isChecked()?0:1;
    }

    public String getBusinessLicensePic(){

        return businessLicensePic;
    }


    public String getCommissionPic(){

        return commissionPic;
    }

    /**
     * Validates the form, then starts the uploads and returns true before they finish; step 2 is
     * reached later from nextStepIfPicsUploaded.
     */
    public boolean deal(){

        if(StringUtils.isBlank(ee_company.getText().toString())){

            Toast.makeText(getActivity(), "请填写公司名称", Toast.LENGTH_SHORT).show();
            return false;
        }


        if(StringUtils.isBlank(ee_company_phone.getText().toString())){

            Toast.makeText(getActivity(), "请填写公司电话", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(StringUtils.isBlank(ee_company_address.getText().toString())){

            Toast.makeText(getActivity(), "请填写公司地址", Toast.LENGTH_SHORT).show();
            return false;
        }

        // This checks the local path, not an uploaded value: a photo only has to be chosen and
        // compressed here, and the upload happens below.
        if(StringUtils.isBlank(businessLicensePicPath)){

            Toast.makeText(getActivity(), "请添加营业执照图片", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The commission photo is required only while the legal switch is off.
        if(!isLegal()&&StringUtils.isBlank(commissionPicPath)){

            Toast.makeText(getActivity(), "请添加授权委托书图片", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(StringUtils.isBlank(ee_unified_credit_code.getText().toString())){

            Toast.makeText(getActivity(), "请填写社会信用统一代码", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Clearing the earlier replies makes nextStepIfPicsUploaded wait for this submission's uploads instead
        // of advancing on stale values.
        commissionPic = "";
        businessLicensePic="";

        loadingDialog.show("提交中。。。");

        Log.e("  uploadFile  ", businessLicensePicPath+"  "+commissionPicPath);

        // Both uploads start together and may reply in any order through the inherited handler.
        HttpUtils.getIntance().uploadFile(
                businessLicensePicPath,
                new CommonStringCallback(handler, PIC_BUSINESS_LICENSE));
        if(!isLegal()) {
            HttpUtils.getIntance().uploadFile(
                    commissionPicPath,
                    new CommonStringCallback(handler, PIC_COMMISSION));
        }

        Log.e("hhahhaahha  ",""+isLegal());

        // True only means the uploads have started. A reply with an error status makes the base
        // handler dismiss the dialog and show the server message, and the step does not advance.
        return true;
    }
}
