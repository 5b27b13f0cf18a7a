/*
 * Covers the account area for carriers and shippers: the Mine screen's entries, badges and logout,
 * the app update, personal info with ID photo upload, and the wallet with its withdrawal flow.
 * Each test logs in through the server and edits rows in the users, drivers, vehicles and waybills
 * tables directly. It then starts the screen and checks view text, visibility, started intents and
 * toasts. The helpers at the end insert those rows and answer the image picker and confirm
 * dialogs. started takes the next intent an activity launched and removes it from the shadow's
 * queue, so each check sees only what later taps started.
 */
package com.fenvato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvato.AppTestBase;
import com.fenvato.vo.User;
import com.fenvato.vo.UserInfo;
import com.google.gson.JsonObject;
import com.king.app.updater.UpdateConfig;
import com.king.app.updater.service.DownloadService;
import com.lzy.imagepicker.bean.ImageItem;
import com.wl.jhm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import backend.AccountApi;
import backend.Backend;
import backend.WaybillApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTestBase {

    @Test
    public void mineShowsTheMobileTheEntriesOfTheRoleAndTheBadges() throws Exception {
        // The carrier's ID is kept so that the seeded drivers and vehicles belong to this account.
        int me = login("registerChengYunUser", "13800000111", "identity", "1").ID;
        driver(me, 1);
        driver(me, 0); // listed first: waits for review although the last one listed is approved
        vehicle(me, "审核通过");
        vehicle(me, ""); // listed first: not yet reviewed, the last one listed is approved
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_tab_mine);
        // Tapping the Mine tab starts MineActivity through an intent, which is taken from the main
        // screen and started by hand.
        MineActivity mine = start(MineActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("13800000111", text(mine, R.id.btn_mobile));
        // The three review badges are set from server replies, so the test waits for all of them
        // before checking the carrier-only entries.
        waitFor(() -> visible(mine, R.id.geren_shenhe) && visible(mine, R.id.driver_shenhe)
                && visible(mine, R.id.car_shenhe));
        assertTrue(visible(mine, R.id.ly_driver_vehicle_manager) && visible(mine, R.id.btn_zhanghuguanli)
                && visible(mine, R.id.btn_guanfangrenzheng) && visible(mine, R.id.btn_quit));
        // The fuel entries stay hidden for this carrier.
        assertTrue(!visible(mine, R.id.btn_jiayouguanli) && !visible(mine, R.id.btn_jiayoujilu));

        // The carrier session is dropped before logging in as a shipper. The shipper's Mine screen
        // hides ly_driver_vehicle_manager and btn_zhanghuguanli but keeps certification and
        // ratings.
        loginUser().logout();
        login("registerTuoYunUser", "13800000112");
        MineActivity shipper = start(MineActivity.class);
        assertEquals("13800000112", text(shipper, R.id.btn_mobile));
        assertTrue(!visible(shipper, R.id.ly_driver_vehicle_manager) && !visible(shipper, R.id.btn_zhanghuguanli));
        assertTrue(visible(shipper, R.id.btn_guanfangrenzheng) && visible(shipper, R.id.btn_pingjia));
    }

    @Test
    public void eachEntryOpensItsScreenAndFuelIsComingSoon() throws Exception {
        login("registerChengYunUser", "13800000113", "identity", "1");
        MineActivity mine = start(MineActivity.class);
        // Each pair maps a Mine entry to the activity it must start. started consumes the intent,
        // so one entry's start cannot be mistaken for the next one's.
        Object[][] entries = {{R.id.geren_xinxi, GeRenXinXiActivity.class}, {R.id.driver_manager, DriverManagerActivity.class},
                {R.id.vehicle_manager, VehicleManagerActivity.class}, {R.id.zhanghu_guanli, ZhangHuGuanLiActivity.class},
                {R.id.btn_pingjia, PingJiaShowActivity.class}, {R.id.btn_tousu, TouSuManagerActivity.class},
                {R.id.anquan_jiashi, AnQuanJiaShiActivity.class}, {R.id.cancellation_account, CancellationAccountActivity.class},
                {R.id.shezhi, SettingActivity.class}, {R.id.test_erweima, ESignShiMingRenZhengActivity.class}};
        for (Object[] e : entries) {
            click(mine, (Integer) e[0]);
            assertEquals(((Class<?>) e[1]).getName(), started(mine));
        }
        // The certification entry asks first; confirm taps the positive button and runs the looper
        // so the tap reaches its handler.
        click(mine, R.id.btn_guanfangrenzheng);
        confirm();
        assertEquals(AuthenticationActivity.class.getName(), started(mine));
        // Both fuel entries only toast. The count of 2 also shows that none of the earlier taps
        // toasted.
        click(mine, R.id.jiayouguanli);
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
        click(mine, R.id.jiayouji_lu);
        assertEquals(2, ShadowToast.shownToastCount());

        loginUser().logout(); // checkLogin asks for a login first
        // With no login, this entry opens LoginActivity instead of the wallet.
        click(mine, R.id.zhanghu_guanli);
        assertEquals(LoginActivity.class.getName(), started(mine));
    }

    @Test
    public void logoutAsksForALoginAgainOnTheNextStart() throws Exception {
        login("registerChengYunUser", "13800000114", "identity", "1");
        MineActivity mine = start(MineActivity.class);
        // Logout asks for confirmation, then toasts, opens the login screen and finishes Mine.
        click(mine, R.id.btn_quit);
        confirm();
        assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(mine));
        assertTrue(mine.isFinishing());

        // A fresh User loaded from the kept login must find no session, so the logout reached the
        // stored login.
        User next = new User();
        next.getKeepLogin(mine);
        assertTrue(!next.isLogin());
        LoginActivity login = start(LoginActivity.class);
        // A freshly started LoginActivity must not move on to another screen by itself.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void appUpdateDownloadsTheServersApkWhenItIsNewer() throws Exception {
        login("registerChengYunUser", "13800000115", "identity", "1");
        // The server first reports 1.0.0, which the app must not treat as newer.
        AccountApi.setting(server, "apk_version", "1.0.0");
        MineActivity same = start(MineActivity.class);
        long settled = System.currentTimeMillis() + 2000; // the version reply shows nothing: give it time
        // The personal badge only shows that replies have started arriving, hence the added delay.
        waitFor(() -> visible(same, R.id.geren_shenhe) && System.currentTimeMillis() > settled);
        click(same, R.id.btn_gengxin);
        assertEquals("暂无新版本", ShadowToast.getTextOfLatestToast());

        AccountApi.setting(server, "apk_version", "1.0.1");
        AccountApi.setting(server, "apk_file", "apk of 1.0.1");
        MineActivity mine = start(MineActivity.class);
        // With 1.0.1 the update badge turns visible, which shows the version reply has been
        // handled.
        waitFor(() -> visible(mine, R.id.car_gengxin));
        click(mine, R.id.btn_gengxin);
        assertEquals("正在更新请勿操作和切换后台",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The update starts DownloadService rather than downloading in the activity. Its intent
        // carries the UpdateConfig holding the server's APK URL.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        UpdateConfig config = download.getParcelableExtra("app_update_config");
        assertEquals(server.url() + "/apk/jhm.apk", config.getUrl());
        // Running the service by hand performs the download; when it finishes, it starts an
        // install intent with the APK MIME type.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The saved file in the app's external "apk" directory must hold exactly the server's
        // apk_file text.
        File[] apks = app.getExternalFilesDir("apk").listFiles();
        assertEquals("apk of 1.0.1", new String(Files.readAllBytes(apks[0].toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void personalInfoShowsTheProfileAndSendsNewIdPhotos() throws Exception {
        login("registerChengYunUser", "13800000101", "identity", "1");
        // The profile fields are edited on the server row before the screen loads them.
        JsonObject row = server.find("users", "mobile", "13800000101");
        row.addProperty("username", "王小明");
        row.addProperty("idcard_number", "110101199001011234");
        row.addProperty("company", "顺达物流");
        GeRenXinXiActivity info = start(GeRenXinXiActivity.class);
        waitFor(() -> "王小明".equals(text(info, R.id.tv_gerenxinxi_xingming)));
        // The 18-character ID number is masked down to its first and last characters, with 16
        // stars between them.
        assertEquals("1****************4", text(info, R.id.tv_gerenxinxi_shenfenzhenghao));
        // Identity 1 shows this role label. The uncertified account shows the negative answer, and
        // the photo section is visible.
        assertEquals("企业承运人", text(info, R.id.tv_gerenxinxi_juese));
        assertEquals("否", text(info, R.id.tv_gerenxinxi_isrenzheng));
        assertEquals("顺达物流", text(info, R.id.tv_gerenxinxi_gongsi));
        assertEquals(View.VISIBLE, info.findViewById(R.id.isshow_lv).getVisibility());

        // Each pick goes through the local pick helper, which feeds the file to the screen as the
        // image picker's result.
        pick(info, R.id.lv_geren_daishenhezhengjian, photo("front"));
        pick(info, R.id.lv_geren_daishenhe_fan, photo("back"));
        // The previews are filled after the pick returns, so the test waits for both drawables
        // before submitting.
        waitFor(() -> shown(info, R.id.geren_sfz_zheng_img) && shown(info, R.id.geren_sfz_fan_img));
        click(info, R.id.tv_geren_submit);
        waitForToast("提交成功");
        // The server row then names the two uploads, which must both exist in server.files and
        // must differ.
        String front = row.get("pic_idcard_positive").getAsString();
        String back = row.get("pic_idcard_negative").getAsString();
        assertTrue(server.files.containsKey(front) && server.files.containsKey(back));
        assertNotEquals(front, back);
        assertEquals(0xff, server.files.get(front)[0] & 0xff); // the stamped copy, a JPEG, not the picked PNG
    }

    @Test
    public void walletShowsTheBalancesAndOpensItsEntries() throws Exception {
        login("registerChengYunUser", "13800000102", "identity", "1");
        JsonObject row = server.find("users", "mobile", "13800000102");
        // Balance 100.5 plus oil fee 20 gives the 120.5 shown as the total. The toll prepayment of
        // 8 is shown separately, and the withdrawable amount equals the balance.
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

        // The top-up, withdraw and bank-card entries open the same screen, with function 1, 2 and
        // 3.
        click(wallet, R.id.ll_zhifubao);
        assertEquals(1, shadowOf(wallet).getNextStartedActivity().getIntExtra("function", 0));
        click(wallet, R.id.ll_tixian);
        assertEquals(2, shadowOf(wallet).getNextStartedActivity().getIntExtra("function", 0));
        click(wallet, R.id.ll_yinhangka);
        Intent card = shadowOf(wallet).getNextStartedActivity();
        assertEquals(3, card.getIntExtra("function", 0));
        // Only the bank-card entry passes the user info. The card screen reads the bank and
        // account number from it and shows no next button.
        assertEquals("工商银行", ((UserInfo) card.getSerializableExtra("userInfo")).company_bank);
        ZhangHuChongZhiTiXianActivity cardScreen = start(ZhangHuChongZhiTiXianActivity.class, card);
        assertEquals("我的银行卡", text(cardScreen, R.id.tv_function));
        assertEquals("6222000011112222", text(cardScreen, R.id.tv_kahao_value));
        assertEquals(View.GONE, cardScreen.findViewById(R.id.tv_next).getVisibility());
    }

    @Test
    public void withdrawingSelectedFinishedWaybillsLowersTheBalance() throws Exception {
        int me = login("registerChengYunUser", "13800000103", "identity", "1").ID;
        JsonObject row = withBankCard("13800000103");
        row.addProperty("account_banlance", 5.0);
        // Eleven settled waybills priced 10 to 110 total 660. The unsettled one and the one of
        // another carrier must not be listed.
        for (int i = 1; i <= 11; i++) waybill(me, true, i * 10);
        waybill(me, false, 500);
        waybill(me + 1000, true, 700);
        ZhangHuChongZhiTiXianActivity withdraw = openWithdrawal();
        RecyclerView list = withdraw.findViewById(R.id.lv_waybill);
        // The list pages by ten: the first page has 10 rows and loading more adds the eleventh. A
        // final count of 11 also shows that the two excluded waybills stay out.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        withdraw.onLoadMore(withdraw.findViewById(R.id.srl_waybill));
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        row(list, 0).performClick(); // newest first: 110, 100, ...
        row(list, 1).performClick();
        // Picking 110 and 100 gives 2 chosen, totalling 210.0.
        assertEquals("已选(2个)\n总提现210.0元", text(withdraw, R.id.text_number));
        click(withdraw, R.id.tv_next);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith("提现金额：210.0元"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("提现提交成功");
        // Expected balance: 5 at the start, plus 660 from settling, minus the 210 withdrawn, which
        // leaves 455.
        assertEquals(5.0 + 660 - 210, row.get("account_banlance").getAsDouble(), 0.001);
        // Nine of the eleven waybills remain withdrawable afterwards.
        assertEquals(9, call("getWaybillWithDrawList", "token", loginUser().Token, "pageIndex", "0",
                "pageSize", "10").getAsJsonArray("list").size());
    }

    @Test
    public void withdrawalWantsAnAmountAndAPickedWaybill() throws Exception {
        int me = login("registerChengYunUser", "13800000105", "identity", "1").ID;
        withBankCard("13800000105");
        waybill(me, true, 10);
        ZhangHuChongZhiTiXianActivity withdraw = openWithdrawal();
        waitFor(() -> ((RecyclerView) withdraw.findViewById(R.id.lv_waybill)).getAdapter().getItemCount() == 1);
        assertEquals("10.0", text(withdraw, R.id.et_jine_value)); // the balance
        // An amount of 0 is refused with an alert, not a toast.
        type(withdraw, R.id.et_jine_value, "0");
        click(withdraw, R.id.tv_next);
        assertEquals("请正确填写提现金额!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AlertDialog zero = ShadowAlertDialog.getLatestAlertDialog();
        type(withdraw, R.id.et_jine_value, "."); // no number: the same prompt
        click(withdraw, R.id.tv_next);
        // The second bad amount must show a new alert rather than reuse the first.
        assertNotEquals(zero, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("请正确填写提现金额!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        type(withdraw, R.id.et_jine_value, "10");
        click(withdraw, R.id.tv_next);
        // A valid amount passes, but with no waybill picked the screen refuses with a toast.
        waitForToast("请选择要提现的运单");
    }

    // ---- helpers ----

    private JsonObject withBankCard(String mobile) {
        // Gives the user row a bank and an account number. The row is returned so callers can set
        // the balance on it.
        JsonObject row = server.find("users", "mobile", mobile);
        row.addProperty("company_bank", "工商银行");
        row.addProperty("bank_account_number", "6222000011112222");
        return row;
    }

    /** A waybill of the carrier awaiting settlement (status 3) for the price; the back office settles it. */
    private void waybill(int carrierId, boolean settled, double price) {
        // The waybill starts at status 3 with no freight or withdrawable amount. server.insert
        // gives it the id that settle then uses.
        JsonObject w = new JsonObject();
        w.addProperty("carrier_id", carrierId);
        w.addProperty("status", 3);
        w.addProperty("real_price", price);
        w.addProperty("sim_freight", 0.0);
        w.addProperty("withdrawable_amount", 0.0);
        w.addProperty("create_time", Backend.now());
        w.addProperty("goods_name", "钢材");
        server.insert("waybills", w);
        if (settled) WaybillApi.settle(server, w.get("id").getAsInt());
    }

    private void driver(int carrierId, int certified) {
        // Inserts a driver of the carrier with the given certification_status and an empty licence
        // end date, so it has no expiry.
        JsonObject d = new JsonObject();
        d.addProperty("carrier_id", carrierId);
        d.addProperty("username", "李司机");
        d.addProperty("mobile", "13900000000");
        d.addProperty("certification_status", certified);
        d.addProperty("certification_info", "");
        d.addProperty("licence_end_date", "");
        server.insert("drivers", d);
    }

    private void vehicle(int carrierId, String warning) {
        // Inserts a vehicle with certification_status 0 and the given warning_content. The first
        // test passes an empty text for the pending vehicle and the approval text for the other.
        JsonObject v = new JsonObject();
        v.addProperty("carrier_id", carrierId);
        v.addProperty("plate_number", "京A12345");
        v.addProperty("car_type", "H01");
        v.addProperty("car_length", 4.2);
        v.addProperty("max_capacity", 10.0);
        v.addProperty("engine_number", "");
        v.addProperty("frame_number", "");
        v.addProperty("certification_status", 0);
        v.addProperty("warning_content", warning);
        v.addProperty("licence_end_date", "");
        server.insert("vehicles", v);
    }

    /** The wallet's withdrawal entry, once the wallet has its user info. */
    private ZhangHuChongZhiTiXianActivity openWithdrawal() throws Exception {
        ZhangHuGuanLiActivity wallet = start(ZhangHuGuanLiActivity.class);
        // A non-empty balance text shows the wallet's user info has arrived.
        waitFor(() -> text(wallet, R.id.tv_zhanghuyue).length() > 0);
        click(wallet, R.id.ll_tixian);
        return start(ZhangHuChongZhiTiXianActivity.class, shadowOf(wallet).getNextStartedActivity());
    }

    /** The class of the screen that the activity started last, else "none". */
    private static String started(Activity activity) {
        // Each started intent is handed out once, so repeated calls see only later starts; "none"
        // means nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? "none" : next.getComponent().getClassName();
    }

    /** Taps the positive button of the dialog on screen (the dialog hands the tap on through the looper). */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the click handler queued on the main looper would not yet have run when
        // the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean shown(Activity activity, int id) {
        // A preview counts as shown once its ImageView has a drawable.
        return ((ImageView) activity.findViewById(id)).getDrawable() != null;
    }

    /** Taps the view that opens the image picker and returns the file as the picked image. */
    private void pick(Activity activity, int id, File file) throws Exception {
        click(activity, id);
        // The tap must have started an activity for result. Its request is answered with code 1004
        // and the picked items under "extra_result_items".
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(new ImageItem(file.getAbsolutePath()));
        shadowOf(activity).receiveResult(request.intent, 1004, new Intent().putExtra("extra_result_items", items));
    }

    private static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        // A black 64×40 RGB image, saved as PNG in the app's cache directory under the given name.
        ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
