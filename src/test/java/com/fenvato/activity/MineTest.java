package com.fenvato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvato.AppTestBase;
import com.fenvato.vo.UserInfo;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.bean.ImageItem;
import com.wl.jhm.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTestBase {

    @Test
    public void personalInfoShowsTheProfileAndSendsNewIdPhotos() throws Exception {
        login("registerChengYunUser", "13800000101", "identity", "1");
        JsonObject row = server.find("users", "mobile", "13800000101");
        row.addProperty("username", "王小明");
        row.addProperty("idcard_number", "110101199001011234");
        row.addProperty("company", "顺达物流");
        GeRenXinXiActivity info = start(GeRenXinXiActivity.class);
        waitFor(() -> "王小明".equals(text(info, R.id.tv_gerenxinxi_xingming)));
        assertEquals("1****************4", text(info, R.id.tv_gerenxinxi_shenfenzhenghao));
        assertEquals("企业承运人", text(info, R.id.tv_gerenxinxi_juese));
        assertEquals("否", text(info, R.id.tv_gerenxinxi_isrenzheng));
        assertEquals("顺达物流", text(info, R.id.tv_gerenxinxi_gongsi));
        assertEquals(View.VISIBLE, info.findViewById(R.id.isshow_lv).getVisibility());

        pick(info, R.id.lv_geren_daishenhezhengjian, photo("front"));
        pick(info, R.id.lv_geren_daishenhe_fan, photo("back"));
        waitFor(() -> shown(info, R.id.geren_sfz_zheng_img) && shown(info, R.id.geren_sfz_fan_img));
        click(info, R.id.tv_geren_submit);
        waitForToast("提交成功");
        String front = row.get("pic_idcard_positive").getAsString();
        String back = row.get("pic_idcard_negative").getAsString();
        assertTrue(server.files.containsKey(front) && server.files.containsKey(back));
        assertNotEquals(front, back);
    }

    @Test
    public void walletShowsTheBalancesAndOpensItsEntries() throws Exception {
        login("registerChengYunUser", "13800000102", "identity", "1");
        JsonObject row = server.find("users", "mobile", "13800000102");
        row.addProperty("account_banlance", 100.5);
        row.addProperty("oil_fee", 20);
        row.addProperty("yufuguolufei", 8);
        row.addProperty("company_bank", "工商银行");
        row.addProperty("bank_account_number", "6222000011112222");
        ZhangHuGuanLiActivity wallet = start(ZhangHuGuanLiActivity.class);
        waitFor(() -> "120.5".equals(text(wallet, R.id.tv_zhanghuyue)));
        assertEquals("20.0", text(wallet, R.id.tv_zhanghuyue_youfei));
        assertEquals("8.0", text(wallet, R.id.tv_zhanghuyue_guolufei));
        assertEquals("100.5", text(wallet, R.id.tv_zhanghuyue_ketixian));

        click(wallet, R.id.ll_zhifubao);
        assertEquals(1, shadowOf(wallet).getNextStartedActivity().getIntExtra("function", 0));
        click(wallet, R.id.ll_tixian);
        assertEquals(2, shadowOf(wallet).getNextStartedActivity().getIntExtra("function", 0));
        click(wallet, R.id.ll_yinhangka);
        Intent card = shadowOf(wallet).getNextStartedActivity();
        assertEquals(3, card.getIntExtra("function", 0));
        assertEquals("工商银行", ((UserInfo) card.getSerializableExtra("userInfo")).company_bank);
        ZhangHuChongZhiTiXianActivity cardScreen = start(ZhangHuChongZhiTiXianActivity.class, card);
        assertEquals("我的银行卡", text(cardScreen, R.id.tv_function));
        assertEquals("6222000011112222", text(cardScreen, R.id.tv_kahao_value));
        assertEquals(View.GONE, cardScreen.findViewById(R.id.tv_next).getVisibility());
    }

    @Test
    public void withdrawingSelectedFinishedWaybillsRaisesTheBalance() throws Exception {
        int me = login("registerChengYunUser", "13800000103", "identity", "1").ID;
        JsonObject row = withBankCard("13800000103");
        row.addProperty("account_banlance", 5.0);
        for (int i = 1; i <= 11; i++) waybill(me, 4, i * 10);
        waybill(me, 3, 500);
        waybill(me + 1000, 4, 700);
        ZhangHuChongZhiTiXianActivity withdraw = openWithdrawal();
        RecyclerView list = withdraw.findViewById(R.id.lv_waybill);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        withdraw.onLoadMore(withdraw.findViewById(R.id.srl_waybill));
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        row(list, 0).performClick(); // newest first: 110, 100, ...
        row(list, 1).performClick();
        assertEquals("已选(2个)\n总提现210.0元", text(withdraw, R.id.text_number));
        click(withdraw, R.id.tv_next);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith("提现金额：210.0元"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("提现提交成功");
        assertEquals(215.0, row.get("account_banlance").getAsDouble(), 0.001);
        assertEquals(9, call("getWaybillWithDrawList", "token", loginUser().Token, "pageIndex", "0",
                "pageSize", "10").getAsJsonArray("list").size());
    }

    @Test
    public void withdrawalWantsAnAmountAndAPickedWaybill() throws Exception {
        int me = login("registerChengYunUser", "13800000105", "identity", "1").ID;
        withBankCard("13800000105");
        waybill(me, 4, 10);
        ZhangHuChongZhiTiXianActivity withdraw = openWithdrawal();
        waitFor(() -> ((RecyclerView) withdraw.findViewById(R.id.lv_waybill)).getAdapter().getItemCount() == 1);
        assertEquals("0.0", text(withdraw, R.id.et_jine_value)); // the balance
        click(withdraw, R.id.tv_next);
        assertEquals("请正确填写提现金额!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(withdraw, R.id.et_jine_value, "10");
        click(withdraw, R.id.tv_next);
        waitForToast("请选择要提现的运单");
    }

    // ---- helpers ----

    private JsonObject withBankCard(String mobile) {
        JsonObject row = server.find("users", "mobile", mobile);
        row.addProperty("company_bank", "工商银行");
        row.addProperty("bank_account_number", "6222000011112222");
        return row;
    }

    /** A waybill of the carrier, as the back office leaves it (status 4 = finished). */
    private void waybill(int carrierId, int status, double amount) {
        JsonObject w = new JsonObject();
        w.addProperty("carrier_id", carrierId);
        w.addProperty("status", status);
        w.addProperty("withdrawable_amount", amount);
        w.addProperty("create_time", Backend.now());
        w.addProperty("goods_name", "钢材");
        server.insert("waybills", w);
    }

    /** The wallet's withdrawal entry, once the wallet has its user info. */
    private ZhangHuChongZhiTiXianActivity openWithdrawal() throws Exception {
        ZhangHuGuanLiActivity wallet = start(ZhangHuGuanLiActivity.class);
        waitFor(() -> text(wallet, R.id.tv_zhanghuyue).length() > 0);
        click(wallet, R.id.ll_tixian);
        return start(ZhangHuChongZhiTiXianActivity.class, shadowOf(wallet).getNextStartedActivity());
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable() != null;
    }

    /** Taps the view that opens the image picker and returns the file as the picked image. */
    private void pick(Activity activity, int id, File file) throws Exception {
        click(activity, id);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(new ImageItem(file.getAbsolutePath()));
        shadowOf(activity).receiveResult(request.intent, 1004, new Intent().putExtra("extra_result_items", items));
    }

    private static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
