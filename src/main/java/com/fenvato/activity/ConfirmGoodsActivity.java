/*
 * Reads the waybill from the "waybill" extra and checks that a receipt code was typed before
 * showing the loading dialog. On a CONFIRM_GOODS reply it closes the dialog, shows a toast and
 * finishes.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvato.utils.StringUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.WaybillItem;
import com.wl.jhm.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_confirm_goods)
public class ConfirmGoodsActivity extends BaseActivity {

    public final static int CONFIRM_GOODS = 1;

    private WaybillItem waybillItem;

    @ViewInject(R.id.et_code)
    private EditText et_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the starting intent has no "waybill" extra; a ClassCastException follows if
        // the extra holds another type.
        waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybill");

    }

    @Override
    protected void updateUI(JsonMsg rspData) {
        super.updateUI(rspData);
        if (rspData.what == CONFIRM_GOODS)
        {
            loadingDialog.dismiss();
            Toast.makeText(this,"确认收货成功",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Event({R.id.btn_commit})
    private void onCommit(View view){
        // When StringUtils.isBlank accepts the typed code, only a toast is shown and the dialog
        // stays closed.
        if(StringUtils.isBlank(et_code.getText().toString())){
            Toast.makeText(this,"请填写收货验证码",Toast.LENGTH_SHORT).show();
        }
        else{
            loadingDialog.show("提交中。。。");

        }
    }

    @Event({2131230834})
    private void onBackClicked(View view){
        finish();
    }

}
