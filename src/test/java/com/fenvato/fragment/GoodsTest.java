/*
 * Robolectric tests of the goods tab and the screens reached from it: listing, filtering,
 * publishing, editing, delisting and taking an order. Listings are published straight to the test
 * server through publish(), and then the main screen is built and its text or rows are checked.
 * Tests that expect the tab to change after another screen finishes keep the controller, and pause
 * and resume it to reload the list. Form tests check the refusal toasts in the order the form
 * tests its fields, and check the stored goods row after a success.
 */
package com.fenvato.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.fenvato.AppTestBase;
import com.fenvato.activity.AddWaybillActivity;
import com.fenvato.activity.AddWaybillActivitynew;
import com.fenvato.activity.FaBuHuoYuanActivity;
import com.fenvato.activity.MainActivity;
import com.fenvato.vo.GoodsItem;
import com.google.gson.JsonObject;
import com.obvato.NiceAddressSelector;
import com.obvato.NiceSpinner;
import com.wl.jhm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

import backend.CertApi;
import backend.DriverApi;
import backend.VehicleApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tall screen, so the tab lays out every row of a test's listings. */
@Config(qualifiers = "h2000dp")
public class GoodsTest extends AppTestBase {

    /** A listing published through the server by the shipper of the token; returns its id. */
    private int publish(String token, String name, String fromCity, String fromDistrict, int cars) throws IOException {
        // The listing's car count goes into needCarNum, which the tab shows as the number of
        // remaining cars.
        call("publishGoodsInfo", "token", token, "goodsName", name, "goodsDesc", "整车", "fromProvince", "河北省",
                "fromCity", fromCity, "fromDistrict", fromDistrict, "fromOther", "一号库", "toProvince", "山东省",
                "toCity", "济南市", "toDistrict", "历下区", "toOther", "二号库", "weight", "30", "volume", "0",
                "price", "100", "quoteWay", "0", "loadTime", "2030-01-02 08:00:00", "payType", "0",
                "consignee", "李四", "consigneeMobile", "13900000002", "loader", "张三", "loaderMobile", "13900000001",
                "lossWeight", "0", "lossPrice", "0", "needCarNum", String.valueOf(cars), "transportMode", "0",
                "goodsTypeCode", "0400", "businessTypeCode", "1002996");
        // Looked up by goods name, so each name must be unique within a test.
        return server.find("goods", "goods_name", name).get("id").getAsInt();
    }

    private String shipperToken(String mobile) throws IOException {
        // Registers without logging the app in, for a listing that belongs to someone other than
        // the app's user.
        return register("registerTuoYunUser", mobile).get("token").getAsString();
    }

    private ActivityController<MainActivity> mainScreen() {
        // Returned as a controller so callers can pause and resume the screen to reload its list.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static String shown(MainActivity main) {
        // All text under the main frame, so a listing's fields can be matched without locating its
        // row.
        return texts(main.findViewById(R.id.fl_main));
    }

    /** The view of the first row of the goods tab. */
    private static View row(MainActivity main) {
        // Only laid-out rows are children; the tall screen from the class annotation makes the
        // first listing one of them.
        return ((RecyclerView) main.findViewById(R.id.lv_goods)).getChildAt(0);
    }

    /** The form filled up to the goods type, with transport mode 派车. */
    private void fillUpToGoodsType(FaBuHuoYuanActivity form) {
        // The agreement is ticked first, since without it the form is refused before any other
        // check.
        click(form, R.id.fabuhuoyuan_agree);
        type(form, R.id.fabuhuoyuan_edit_car, "2");
        type(form, R.id.fabuhuoyuan_editname, "钢材");
        type(form, R.id.fabuhuoyuan_editprice, "100");
        type(form, R.id.fabuhuoyuan_editweight, "30");
        // Selects the 派车 transport mode; a test that unticks it gets the transport-mode refusal.
        click(form, R.id.fabuhuoyuan_pai);
        type(form, R.id.fabuhuoyuan_editremark, "整车");
        type(form, R.id.fabuhuoyuan_loader, "张三");
        type(form, R.id.fabuhuoyuan_loader_tel, "13900000001");
    }

    @Test
    public void shipperSeesOwnListingsAndTheAddButton() throws Exception {
        // Published by another shipper, so the logged-in shipper must not see it.
        publish(shipperToken("13800000102"), "煤炭", "唐山市", "路南区", 1);
        publish(login("registerTuoYunUser", "13800000101").Token, "钢材", "石家庄市", "长安区", 2);
        MainActivity main = mainScreen().get();
        waitFor(() -> shown(main).contains("钢材"));
        // The listing asked for two cars, and the row shows both as remaining.
        assertTrue(shown(main).contains("剩余2车"));
        assertFalse(shown(main).contains("煤炭"));
        click(main, R.id.btn_add_good);
        assertEquals(FaBuHuoYuanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void carrierSeesAllListingsAndFiltersByOrigin() throws Exception {
        publish(shipperToken("13800000101"), "钢材", "石家庄市", "长安区", 2);
        publish(shipperToken("13800000102"), "煤炭", "唐山市", "路南区", 1);
        login("registerChengYunUser", "13800000201", "identity", "1");
        MainActivity main = mainScreen().get();
        waitFor(() -> shown(main).contains("钢材") && shown(main).contains("煤炭"));
        // Carriers get no add button; only shippers publish.
        assertEquals(View.GONE, main.findViewById(R.id.btn_add_good).getVisibility());

        NiceAddressSelector from = main.findViewById(R.id.nas_from);
        from.performClick();
        // An empty district keeps all of 石家庄市, and pressing OK in the popup applies the filter,
        // which leaves out the 唐山市 listing.
        from.setAddress("河北省", "石家庄市", "");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> shown(main).contains("钢材") && !shown(main).contains("煤炭"));
    }

    @Test
    public void noListingsShowsTheEmptyText() throws Exception {
        login("registerTuoYunUser", "13800000101");
        MainActivity main = mainScreen().get();
        waitFor(() -> shown(main).contains("您当前没有货源！"));
    }

    @Test
    public void shipperPublishesAListing() throws Exception {
        login("registerTuoYunUser", "13800000101");
        ActivityController<MainActivity> tab = mainScreen();
        click(tab.get(), R.id.btn_add_good);
        FaBuHuoYuanActivity form = start(FaBuHuoYuanActivity.class, shadowOf(tab.get()).getNextStartedActivity());
        fillUpToGoodsType(form);
        click(form, R.id.fabuhuoyuan_good_type);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 3, 3);
        click(form, R.id.fabuhuoyuan_load_time);
        AlertDialog timePicker = ShadowAlertDialog.getLatestAlertDialog();
        // The time picker is accepted at its default time, and kept so it can be told apart from
        // the address dialog.
        confirmDialog();
        type(form, R.id.fabuhuoyuan_receiver, "李四");
        type(form, R.id.fabuhuoyuan_receiver_tel, "13900000002");
        // the address pickers open once the province file has been read
        waitFor(() -> {
            click(form, R.id.fabuhuoyuan_birthland);
            return ShadowAlertDialog.getLatestAlertDialog() != timePicker;
        });
        // Accepting the picker's defaults gives the origin district 东城区, as asserted below.
        confirmDialog();
        type(form, R.id.fabuhuoyuan_from, "一号库");
        click(form, R.id.fabuhuoyuan_destination);
        confirmDialog();
        type(form, R.id.fabuhuoyuan_to, "二号库");
        click(form, R.id.fabuhuoyuan_commit);
        waitForToast("发布成功");
        assertTrue(form.isFinishing());

        JsonObject g = server.find("goods", "goods_name", "钢材");
        assertEquals("0400", g.get("goods_type").getAsString());
        assertEquals("1002996", g.get("business_type_code").getAsString());
        assertEquals("东城区", g.get("from_district").getAsString());
        assertEquals(2, g.get("remain_car_num").getAsInt());
        // Pausing and resuming the tab makes it request the list again, and the new listing then
        // shows up.
        tab.pause().resume();
        waitFor(() -> shown(tab.get()).contains("钢材"));
    }

    @Test
    public void publishChecksTheAgreementThenTheTransportModeThenTheGoodsType() throws Exception {
        login("registerTuoYunUser", "13800000101");
        FaBuHuoYuanActivity form = start(FaBuHuoYuanActivity.class);
        click(form, R.id.fabuhuoyuan_commit);
        waitForToast("需要您仔细阅读相关协议，并同意");
        fillUpToGoodsType(form);
        // Unticking the mode chosen by the helper leaves none selected.
        form.<android.widget.RadioButton>findViewById(R.id.fabuhuoyuan_pai).setChecked(false);
        click(form, R.id.fabuhuoyuan_commit);
        waitForToast("请选择运输模式！");
        click(form, R.id.fabuhuoyuan_zhai);
        click(form, R.id.fabuhuoyuan_commit);
        // The goods type is checked last; since no check passed, no listing was stored.
        waitForToast("货物类型不能为空！");
        assertTrue(server.table("goods").isEmpty());
    }

    @Test
    public void shipperEditsAListingFromItsRow() throws Exception {
        // Published with an empty district, which the edit must keep empty.
        int id = publish(login("registerTuoYunUser", "13800000101").Token, "钢材", "石家庄市", "", 2);
        // These fields and the business code are changed on the server row before the tab loads,
        // so the form has non-default values to carry through.
        for (String field : new String[]{"quote_way", "pay_type", "transport_mode"}) server.byId("goods", id).addProperty(field, 1);
        server.byId("goods", id).addProperty("business_type_code", "1003997");
        ActivityController<MainActivity> tab = mainScreen();
        waitFor(() -> shown(tab.get()).contains("钢材"));
        row(tab.get()).performClick();
        FaBuHuoYuanActivity form = start(FaBuHuoYuanActivity.class, shadowOf(tab.get()).getNextStartedActivity());
        assertEquals("钢材", form.<android.widget.TextView>findViewById(R.id.fabuhuoyuan_editname).getText().toString());
        type(form, R.id.fabuhuoyuan_editname, "钢管");
        // A listing opened from its row is saved through the modify button, not the publish
        // button.
        click(form, R.id.fabuhuoyuan_modify);
        waitForToast("修改成功");
        JsonObject g = server.byId("goods", id);
        assertEquals("钢管", g.get("goods_name").getAsString());
        // The form sends the values it loaded, so they are stored unchanged.
        for (String field : new String[]{"quote_way", "pay_type", "transport_mode"}) assertEquals(1, g.get(field).getAsInt());
        assertEquals("1003997", g.get("business_type_code").getAsString());
        assertEquals("", g.get("from_district").getAsString());
        tab.pause().resume();
        waitFor(() -> shown(tab.get()).contains("钢管"));
    }

    @Test
    public void delistedListingIsNoLongerOfferedToCarriers() throws Exception {
        int id = publish(login("registerTuoYunUser", "13800000101").Token, "钢材", "石家庄市", "长安区", 2);
        String carrier = register("registerChengYunUser", "13800000201", "identity", "1").get("token").getAsString();
        MainActivity main = mainScreen().get();
        waitFor(() -> shown(main).contains("钢材"));
        // The delist button of the shipper's own row; the carrier's list request then returns
        // nothing for it.
        row(main).findViewById(R.id.btn_sold_out).performClick();
        waitForToast("下架成功");
        assertEquals(0, call("getGoodsList", "token", carrier, "pageIndex", "0", "pageSize", "10").getAsJsonArray("list").size());
        row(main).findViewById(R.id.btn_putaway).performClick();
        waitForToast("上架成功");
        // Relisting sets the listing's status back to 0, and the carrier sees it again.
        assertEquals(0, server.byId("goods", id).get("status").getAsInt());
        assertEquals(1, call("getGoodsList", "token", carrier, "pageIndex", "0", "pageSize", "10").getAsJsonArray("list").size());
    }

    @Test
    public void carrierCannotEditAnotherOnesListing() throws Exception {
        int id = publish(shipperToken("13800000101"), "钢材", "石家庄市", "长安区", 2);
        login("registerChengYunUser", "13800000201", "identity", "1");
        GoodsItem item = new GoodsItem();
        // The item is built from the server row's JSON, as if the carrier had opened the shipper's
        // listing.
        item.parseItem(new org.json.JSONObject(server.byId("goods", id).toString()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaBuHuoYuanActivity.class).putExtra("goodsItem", item);
        FaBuHuoYuanActivity form = start(FaBuHuoYuanActivity.class, intent);
        type(form, R.id.fabuhuoyuan_editname, "钢管");
        click(form, R.id.fabuhuoyuan_pai);
        click(form, R.id.fabuhuoyuan_modify);
        // The server refuses an edit by anyone but the publisher, and the name stays as it was.
        waitForToast("只能操作自己发布的货源");
        assertEquals("钢材", server.byId("goods", id).get("goods_name").getAsString());
    }

    @Test
    public void carrierTakesAnOrderWithItsDriverAndVehicle() throws Exception {
        int goodsId = publish(shipperToken("13800000101"), "钢材", "石家庄市", "长安区", 2);
        String token = login("registerChengYunUser", "13800000201", "identity", "1").Token;
        int carrierId = loginUser().ID;
        // The carrier's certification is approved before the driver and vehicle uploads, and the
        // uploads name a file that the server already holds.
        CertApi.approve(server, carrierId);
        server.files.put("lic.png", new byte[]{1});
        call("addDriverPicture", "token", token, "name", "王五", "mobile", "13700000001", "picLicenceFront", "lic.png",
                "picLicenceBack", "lic.png", "picIdFront", "lic.png", "picIdBack", "lic.png", "picQualification", "lic.png");
        call("addVehiclePicture", "token", token, "plateNumber", "冀A12345", "picMain", "lic.png");
        DriverApi.approve(server, server.find("drivers", "mobile", "13700000001").get("id").getAsInt());
        VehicleApi.approve(server, server.find("vehicles", "plate_number", "冀A12345").get("id").getAsInt());

        ActivityController<MainActivity> tab = mainScreen();
        // Waits for the two remaining cars, so the row is there before its take button is clicked.
        waitFor(() -> shown(tab.get()).contains("剩余2车"));
        row(tab.get()).findViewById(R.id.btn_waybilladd).performClick();
        AddWaybillActivitynew take = start(AddWaybillActivitynew.class, shadowOf(tab.get()).getNextStartedActivity());
        AutoCompleteTextView driver = take.findViewById(R.id.ns_driver);
        AutoCompleteTextView vehicle = take.findViewById(R.id.ns_vehicle);
        // The driver and vehicle suggestions arrive in the background, and typing before they are
        // set would match nothing.
        waitFor(() -> driver.getAdapter() != null && vehicle.getAdapter() != null);
        // The driver's name alone does not match any suggestion, so the screen asks for a driver.
        type(take, R.id.ns_driver, "王五");
        click(take, R.id.btn_waybill_add);
        waitForToast("请选择司机");
        // The suggestion text joins the name and the mobile with a slash, and that full text
        // selects the driver.
        type(take, R.id.ns_driver, "王五/13700000001");
        type(take, R.id.ns_vehicle, "冀A12345");
        click(take, R.id.btn_waybill_add);
        waitForToast("摘单成功");

        JsonObject w = server.find("waybills", "goods_id", goodsId);
        // A newly taken order starts at -1, awaiting confirmation.
        assertEquals(-1, w.get("status").getAsInt());
        assertEquals("冀A12345", w.get("plate_number").getAsString());
        assertEquals("王五", w.get("driver_name").getAsString());
        assertEquals(carrierId, w.get("carrier_id").getAsInt());
        tab.pause().resume();
        // Taking one order leaves one of the listing's two cars.
        waitFor(() -> shown(tab.get()).contains("剩余1车"));
    }

    @Test
    public void earlierTakeOrderScreenOpens() throws Exception {
        login("registerChengYunUser", "13800000201", "identity", "1");
        AddWaybillActivity take = start(AddWaybillActivity.class);
        // This screen picks the driver with a spinner rather than the text field of the newer
        // screen.
        assertTrue(take.findViewById(R.id.ns_driver) instanceof NiceSpinner);
        click(take, R.id.btn_waybill_add);
        // With nothing picked, this screen also refuses on the driver first.
        waitForToast("请选择司机");
    }
}
