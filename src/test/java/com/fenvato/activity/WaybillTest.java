/*
 * Robolectric tests that drive the waybill screens against the test server, from the tab's buckets
 * through detail, loading, unloading, receipt, settlement and rating. Each test first builds its
 * waybills on the server with waybill(), which publishes a listing as the owner and takes it as
 * the carrier, and then overwrites the waybill's status. The UI is then opened through
 * waybillTab() and detail(). The tests assert both on views and toasts and on the server rows that
 * the app changed. The owner's token and the listing counter are shared by the calls to waybill()
 * within one test.
 */
package com.fenvato.activity;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.fenvato.AppTestBase;
import com.fenvato.vo.WaybillItem;
import com.google.gson.JsonObject;
import com.wl.jhm.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.CertApi;
import backend.DriverApi;
import backend.VehicleApi;
import backend.WaybillApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WaybillTest extends AppTestBase {

    /**
     * The carrier's mobile, from which waybill() derives the driver's mobile and the plate, and so
     * the number the detail screen dials.
     */
    private static final String CARRIER = "13800000021";
    private static final String OWNER = "13800000022";
    /** 河南省郑州市金水区 and 山东省济南市历下区 of the geocoding stand-in */
    private static final double[] JINSHUI = {34.800156, 113.660555};
    /**
     * Latitude then longitude, passed to locateAt() to place the device for loading, for the track
     * and for unloading.
     */
    private static final double[] LIXIA = {36.666257, 117.076441};
    private static final double[] SHIZHONG = {36.651335, 116.997475};

    /**
     * Registered on the first waybill() call and reused, so all of a test's listings belong to one
     * shipper; a test may set it first to have that shipper logged in.
     */
    private String ownerToken;
    /**
     * Counts the listings made so far, so that each goods name is unique and server.find by
     * goods_name returns the listing just published.
     */
    private int listings;

    @Before
    public void grant() {
        // Granted before each test so that locating the device and placing a phone call start
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
    }

    /** A shipper's token; registering does not log the app in. */
    private String shipper() throws Exception {
        // Uses the token from the register response because no session is kept in the app.
        return register("registerTuoYunUser", OWNER).get("token").getAsString();
    }

    /** The app logged in as a company carrier; returns its token. */
    private String carrier() throws Exception {
        // Identity 1 registers the company kind of carrier that waybill() gives a driver and
        // vehicle.
        return login("registerChengYunUser", CARRIER, "identity", "1").Token;
    }

    /**
     * A waybill made as the app makes one: the owner publishes a listing (郑州金水区 to 济南历下区), the carrier
     * takes it with a driver and vehicle of its own (added and approved once). Then put at the status.
     */
    private JsonObject waybill(String carrierToken, int status) throws Exception {
        // Lazily registers the shipper, so one owner publishes every listing of the test.
        if (ownerToken == null) ownerToken = shipper();
        String name = "钢材" + (++listings);
        call("publishGoodsInfo", "token", ownerToken, "goodsName", name, "goodsDesc", "盘螺", "fromProvince", "河南省",
                "fromCity", "郑州市", "fromDistrict", "金水区", "fromOther", "花园路1号", "toProvince", "山东省",
                "toCity", "济南市", "toDistrict", "历下区", "toOther", "泉城路2号", "weight", "20000", "volume", "10",
                "price", "3000", "quoteWay", "1", "loadTime", "2030-01-02 08:00:00", "payType", "0",
                "consignee", "钱收货", "consigneeMobile", "13900000002", "loader", "赵装货", "loaderMobile", "13900000001",
                "lossWeight", "0", "lossPrice", "0", "needCarNum", "1", "transportMode", "0",
                "goodsTypeCode", "0400", "businessTypeCode", "1002996");
        JsonObject goods = server.find("goods", "goods_name", name);
        JsonObject carrier = server.tokens.get(carrierToken);
        // With CARRIER this gives "137" + "00000021" = "13700000021", which is the number the
        // detail screen later dials.
        String driverMobile = "137" + carrier.get("mobile").getAsString().substring(3);
        // With CARRIER this gives "豫A" + "00021" = "豫A00021".
        String plate = "豫A" + carrier.get("mobile").getAsString().substring(6);
        // The driver and vehicle are created and approved only on the first waybill of each
        // carrier; later calls find the driver by mobile and reuse both.
        if (server.find("drivers", "mobile", driverMobile) == null) {
            // The carrier's certification is approved before the driver and vehicle uploads, and
            // the uploads name a file that the server must already hold.
            CertApi.approve(server, carrier.get("id").getAsInt());
            server.files.put("lic.png", new byte[]{1});
            call("addDriverPicture", "token", carrierToken, "name", "张司机", "mobile", driverMobile, "picLicenceFront", "lic.png",
                    "picLicenceBack", "lic.png", "picIdFront", "lic.png", "picIdBack", "lic.png", "picQualification", "lic.png");
            call("addVehiclePicture", "token", carrierToken, "plateNumber", plate, "picMain", "lic.png");
            DriverApi.approve(server, server.find("drivers", "mobile", driverMobile).get("id").getAsInt());
            VehicleApi.approve(server, server.find("vehicles", "plate_number", plate).get("id").getAsInt());
        }
        call("addWaybill", "token", carrierToken, "goodsId", goods.get("id").getAsString(),
                "vehicleId", server.find("vehicles", "plate_number", plate).get("id").getAsString(),
                "driverId", server.find("drivers", "mobile", driverMobile).get("id").getAsString());
        // Found through the listing's id, since each listing gets a single waybill here.
        JsonObject w = server.find("waybills", "goods_id", goods.get("id").getAsInt());
        // Writes the status straight into the row, which the later assertions read for the app's
        // own changes, so the test can start from any step without walking the flow.
        w.addProperty("status", status);
        return w;
    }

    /** The main screen on its waybill tab, once the list has come. */
    private MainActivity waybillTab(int count) throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_tab_waybill);
        // Waits until the tab's views exist and its total count reads "(count)", so the list has
        // arrived before callers read rows or bucket counts.
        waitFor(() -> main.findViewById(R.id.waybillManage_title_num0) != null
                && ("(" + count + ")").equals(text(main, R.id.waybillManage_title_num0)));
        return main;
    }

    /** The waybill tab's rows, laid out. */
    private RecyclerView rows(MainActivity main) {
        // The rows only exist after a layout pass, so the list is measured and laid out at a fixed
        // 1080 by 4000 pixels, tall enough for every row a test makes.
        RecyclerView rv = main.findViewById(R.id.lv_waybill);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** Opens the detail of the tab's first row. */
    private YunDanXiangQingActivity detail(MainActivity main) throws Exception {
        // The click starts the detail screen; waitForStarted returns that intent, and the screen
        // is then created from it.
        rows(main).getChildAt(0).performClick();
        return start(YunDanXiangQingActivity.class, waitForStarted(main));
    }

    /**
     * Counts the server's track points for the waybill by scanning the whole tracks table.
     */
    private int tracks(JsonObject w) {
        int n = 0;
        for (JsonObject t : server.table("tracks")) {
            if (t.get("waybill_id").getAsInt() == w.get("id").getAsInt()) n++;
        }
        return n;
    }

    @Test
    public void waybillTabSortsIntoBucketsWithCountsAndSaysWhenABucketIsEmpty() throws Exception {
        String carrier = carrier();
        // Makes one waybill of each status from -1 to 3 for the logged-in carrier.
        for (int status = -1; status <= 3; status++) waybill(carrier, status);
        waybill(register("registerChengYunUser", "13800000029", "identity", "1").get("token").getAsString(), 0); // another carrier's
        // The tab counts five because the other carrier's waybill is not listed.
        MainActivity main = waybillTab(5);
        assertEquals("(2)", text(main, R.id.waybillManage_title_num1));
        assertEquals("(2)", text(main, R.id.waybillManage_title_num2));
        assertEquals("(1)", text(main, R.id.waybillManage_title_num3));
        assertEquals("(0)", text(main, R.id.waybillManage_title_num4));
        click(main, R.id.waybillManage_ll_3);
        RecyclerView rv = rows(main);
        assertEquals(1, rv.getChildCount());
        // The texts are passed as the failure message, so a failing run shows what the row said.
        assertTrue(texts(rv), texts(rv).contains("待结算"));
        click(main, R.id.waybillManage_ll_4);
        // An empty bucket shows its message in the refresh layout instead of rows.
        assertTrue(texts(main.findViewById(R.id.srl_waybill)).contains("您当前没有符合查询条件的运单！"));
    }

    @Test
    public void ownerCancelsAWaybillAwaitingConfirmationAndTheListingGetsItsCarBack() throws Exception {
        // Logs the app in as the owner; waybill() then reuses this token instead of registering a
        // second shipper.
        ownerToken = login("registerTuoYunUser", OWNER).Token;
        // The carrier is registered but not logged in, so the tab shows the owner's view of the
        // waybill.
        JsonObject w = waybill(register("registerChengYunUser", CARRIER, "identity", "1").get("token").getAsString(), -1);
        MainActivity main = waybillTab(1);
        rows(main).getChildAt(0).findViewById(R.id.btn_cancel).performClick();
        confirmDialog();
        waitForToast("运单取消成功");
        waitFor(() -> "(0)".equals(text(main, R.id.waybillManage_title_num0)));
        assertNull(server.byId("waybills", w.get("id").getAsInt()));
        // The listing asked for one car, so cancelling its only waybill brings the remaining cars
        // back to 1.
        assertEquals(1, server.byId("goods", w.get("goods_id").getAsInt()).get("remain_car_num").getAsInt());
    }

    @Test
    public void carrierSignsTheContractAndConfirmsThenViewsTheSignedContract() throws Exception {
        JsonObject w = waybill(carrier(), -1);
        YunDanXiangQingActivity detail = detail(waybillTab(1));
        // Status -1 gives the confirm button; waiting on its text makes sure the detail has
        // loaded.
        waitFor(() -> "确认运单".equals(text(detail, R.id.btn_commit)));
        // the agreement draft opens in the document view
        waitFor(() -> {
            click(detail, R.id.ll_xieyi);
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        WebViewActivity draft = start(WebViewActivity.class, shadowOf(detail).getNextStartedActivity());
        // The page counter of the document view appears once the agreement has been rendered.
        waitFor(() -> texts(draft.findViewById(R.id.super_file_view)).contains("1/1"));

        click(detail, R.id.btn_commit);
        waitForToast("请先同意货物运输协议");
        click(detail, R.id.waybill_agree);
        click(detail, R.id.btn_commit);
        waitForToast("订单已确认");
        // Confirming moves the waybill from -1 to 0, and the detail screen closes itself.
        assertEquals(0, w.get("status").getAsInt());
        assertTrue(detail.isFinishing());

        // the signed contract, from the waybill's detail
        YunDanXiangQingActivity again = detail(waybillTab(1));
        click(again, R.id.ll_hetong);
        WebViewActivity signed = start(WebViewActivity.class, waitForStarted(again));
        waitFor(() -> texts(signed.findViewById(R.id.super_file_view)).contains("1/1"));
    }

    @Test
    public void loadingNeedsTheOnSitePhotoThenUnloadingEndsTheTrackBetween() throws Exception {
        JsonObject w = waybill(carrier(), 0);
        // a destination that the geocoder does not know
        w.addProperty("to_province", "江苏省");
        w.addProperty("to_city", "南京市");
        w.addProperty("to_district", "玄武区");
        locateAt(JINSHUI[0], JINSHUI[1]);
        YunDanXiangQingActivity detail = detail(waybillTab(1));
        waitFor(() -> "确认装货".equals(text(detail, R.id.btn_commit)));
        // The detail shows the device's resolved position, and the same address is handed to the
        // loading screen.
        assertEquals("河南省郑州市金水区", text(detail, R.id.tv_cur_pos));
        click(detail, R.id.btn_commit);
        Intent toLoad = waitForStarted(detail);
        assertEquals("河南省郑州市金水区", toLoad.getStringExtra("waybill_address"));

        LoadGoodsActivity load = start(LoadGoodsActivity.class, toLoad);
        pick(load, R.id.iv_load_bill, picture(), R.id.iv_preview_load_bill);
        pick(load, R.id.iv_load_weight, picture(), R.id.iv_preview_load_weight); // the weighing slip is shown and previewed, not sent
        click(load, R.id.iv_preview_load_weight);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        type(load, R.id.et_weight, "20000");
        click(load, R.id.btn_commit);
        // The on-site photo is checked before the weight, so the valid weight typed earlier does
        // not hide this refusal.
        waitForToast("请添加现场装货照片（带水印）");
        pick(load, R.id.iv_zh_fj, picture(), R.id.iv_preview_zh_fj);
        // A lone dot passes the photo check and is then refused as a number.
        type(load, R.id.et_weight, ".");
        click(load, R.id.btn_commit);
        waitForToast("请填写正确的数字");
        type(load, R.id.et_weight, "20000");
        type(load, R.id.et_volume, "10");
        click(load, R.id.btn_commit);
        waitForToast("提交成功");
        // The device is at the origin district, so no origin mismatch warning is shown.
        assertFalse(ShadowToast.showedToast("运单出发地与实际装货地址不符"));
        assertEquals(1, w.get("status").getAsInt());
        assertEquals(10, w.get("load_volume").getAsDouble(), 0);
        // The photo field names an upload that the server holds.
        assertTrue(server.files.containsKey(w.get("pic_load_photo").getAsString()));
        // Loading starts the location reporting, and its first point is taken at the loading
        // place.
        waitFor(() -> tracks(w) == 1); // reporting began at the loading place

        locateAt(LIXIA[0], LIXIA[1]);
        // Advancing the main looper two seconds lets the reporting run again at the new position.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> tracks(w) == 2);
        // The detail has to be reopened, because the one from the loading step is not updated.
        locateAt(SHIZHONG[0], SHIZHONG[1]); // unloading in another district than the waybill's destination
        YunDanXiangQingActivity detail2 = detail(waybillTab(1));
        waitFor(() -> "确认卸货".equals(text(detail2, R.id.btn_commit)));
        click(detail2, R.id.btn_commit);
        UnloadGoodsActivity unload = start(UnloadGoodsActivity.class, waitForStarted(detail2));
        // The unloading bill has no preview view to check, hence 0.
        pick(unload, R.id.btn_unload_bill, picture(), 0);
        pick(unload, R.id.btn_unxh_fj, picture(), R.id.iv_preview_unxh_fj);
        type(unload, R.id.et_rece_weight, ".");
        type(unload, R.id.et_final_price, "3100");
        click(unload, R.id.btn_commit);
        waitForToast("请填写正确的数字");
        type(unload, R.id.et_rece_weight, "19990");
        click(unload, R.id.btn_commit);
        waitForToast("提交成功");
        // The unloading position resolves to a different district from the listing's destination,
        // so the mismatch warning appears but the submission still goes through.
        assertTrue(ShadowToast.showedToast("运单目的地与实际卸货地址不符"));
        assertEquals(2, w.get("status").getAsInt());
        // The final price typed on this screen replaces the listing's 3000.
        assertEquals(3100, w.get("real_price").getAsDouble(), 0);

        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // After the looper has advanced four seconds, the short sleep gives any report still in
        // flight time to reach the server before counting.
        Thread.sleep(300);
        assertEquals(2, tracks(w)); // no more reports after unloading
    }

    @Test
    public void detailShowsTheDriversPositionTheTrackScreenDrawsItAndCallsTheDriver() throws Exception {
        String token = carrier();
        JsonObject w = waybill(token, 1);
        // The note number joins the listing and waybill ids, as in "TY-5-7", so these reports are
        // filed under this waybill.
        String note = "TY-" + w.get("goods_id").getAsInt() + "-" + w.get("id").getAsInt();
        call("reportLocation", "token", token, "shippingNoteNumber", note, "latitude", "" + JINSHUI[0], "longitude", "" + JINSHUI[1]);
        call("reportLocation", "token", token, "shippingNoteNumber", note, "latitude", "" + LIXIA[0], "longitude", "" + LIXIA[1]);
        MainActivity main = waybillTab(1);
        rows(main).getChildAt(0).performClick();
        // Built through a controller rather than start(), so the test can later destroy the screen
        // itself.
        ActivityController<YunDanXiangQingActivity> screen = Robolectric.buildActivity(YunDanXiangQingActivity.class, waitForStarted(main)).setup();
        YunDanXiangQingActivity detail = screen.get();
        // The detail shows the district of the last reported point, not the first.
        waitFor(() -> "山东省济南市历下区".equals(text(detail, R.id.tv_cur_pos)));

        click(detail, R.id.iv_driver_call);
        confirmDialog();
        Intent call = waitForStarted(detail);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the driver's mobile that waybill() derived from CARRIER.
        assertEquals("tel:13700000021", call.getDataString());

        click(detail, R.id.ll_gujui);
        ActivityController<YunShuGuiJiActivity> track = Robolectric.buildActivity(YunShuGuiJiActivity.class, waitForStarted(detail)).setup();
        AMap map = ((MapView) track.get().findViewById(R.id.map_view)).getMap();
        waitFor(() -> map.getPolylines().size() == 1);
        // The two reported points form the single line on the track screen.
        assertEquals(2, map.getPolylines().get(0).getPoints().size());
        assertEquals(2, map.getMapScreenMarkers().size()); // start and current

        // leaving either screen releases its map
        AMap detailMap = ((MapView) detail.findViewById(R.id.map_view)).getMap();
        // Only the driver's current position is marked on the detail screen's map.
        assertEquals(1, detailMap.getMapScreenMarkers().size());
        track.pause().stop().destroy();
        screen.pause().stop().destroy();
        // Each screen clears its own map when destroyed, so both checks are made only after both
        // have been torn down.
        assertTrue(map.getPolylines().isEmpty() && detailMap.getMapScreenMarkers().isEmpty());
    }

    @Test
    public void confirmingReceiptAwaitsSettlementThenTheFinishedWaybillOffersRating() throws Exception {
        JsonObject w = waybill(carrier(), 2);
        YunDanXiangQingActivity detail = detail(waybillTab(1));
        // Status 2 offers receipt confirmation at once, with no wait for loading.
        assertEquals("确认收货", text(detail, R.id.btn_commit));
        click(detail, R.id.btn_commit);
        waitForToast("确认收货成功");
        assertEquals(3, w.get("status").getAsInt());

        WaybillApi.settle(server, w.get("id").getAsInt());
        // Settling releases the listing's price of 3000 as withdrawable.
        assertEquals(3000, w.get("withdrawable_amount").getAsDouble(), 0);
        YunDanXiangQingActivity finished = detail(waybillTab(1));
        // Only the finished waybill shows the rating row.
        assertEquals(View.VISIBLE, finished.findViewById(R.id.ll_evaluate).getVisibility());
        click(finished, R.id.tv_pingjia);
        assertEquals(YunDanPingJiaActivity.class.getName(), waitForStarted(finished).getComponent().getClassName());
    }

    @Test
    public void aStepFromAnOutdatedStateIsRefusedByTheServer() throws Exception {
        waybill(carrier(), 2);
        MainActivity main = waybillTab(1);
        rows(main).getChildAt(0).performClick();
        Intent open = waitForStarted(main);
        // Both screens are created from the same intent, so both show status 2 and offer receipt
        // confirmation.
        YunDanXiangQingActivity first = start(YunDanXiangQingActivity.class, open);
        YunDanXiangQingActivity stale = start(YunDanXiangQingActivity.class, open);
        click(first, R.id.btn_commit);
        waitForToast("确认收货成功");
        click(stale, R.id.btn_commit);
        // The server refuses the second confirmation because the status is already 3, and the
        // refused screen stays open.
        waitForToast("运单状态不符，不能进行此操作");
        assertFalse(stale.isFinishing());
    }

    @Test
    public void unstartedConfirmGoodsScreenOpensAndAsksForTheCode() throws Exception {
        // Called only to log the app in as a carrier; the token is not needed.
        carrier();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmGoodsActivity.class);
        // An empty waybill item is enough to open the screen, because the code check comes before
        // any use of its fields.
        intent.putExtra("waybill", new WaybillItem());
        ConfirmGoodsActivity confirm = start(ConfirmGoodsActivity.class, intent);
        click(confirm, R.id.btn_commit);
        waitForToast("请填写收货验证码");
        click(confirm, R.id.btn_back);
        assertTrue(confirm.isFinishing());
    }
}
