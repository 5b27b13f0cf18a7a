package com.fenvato.activity;

import android.content.Intent;

import com.fenvato.AppTestBase;
import com.fenvato.vo.WaybillItem;
import com.wl.jhm.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

public class WaybillTest extends AppTestBase {

    @Test
    public void unstartedConfirmGoodsScreenOpensAndAsksForTheCode() throws Exception {
        login("registerChengYunUser", "13800000021", "identity", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmGoodsActivity.class);
        intent.putExtra("waybill", new WaybillItem());
        ConfirmGoodsActivity confirm = start(ConfirmGoodsActivity.class, intent);
        click(confirm, R.id.btn_commit);
        waitForToast("请填写收货验证码");
        click(confirm, R.id.btn_back);
        assertTrue(confirm.isFinishing());
    }
}
