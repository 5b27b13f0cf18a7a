/*
 * Robolectric tests for the carrier's vehicle screens: the paged list, the OCR-filled form, the
 * photo form with a trailer, licence renewal, deregistration, the earlier add and detail screens,
 * field validation, and recognition failure. Vehicles are either added directly through the
 * server's `addVehicle` call by `addVehicle`, or through the screens by picking generated pictures
 * into image views. `manager` opens the list and waits until it has loaded. Most tests start from
 * `certifiedCarrier`, because an uncertified carrier cannot add vehicles. Results are checked
 * against the server's `vehicles` table and `files` map and against the list rows as rendered
 * text.
 */
package com.fenvato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.VehicleItem;
import com.google.gson.JsonObject;
import com.obvato.NiceSpinner;
import com.fenvato.AppTestBase;
import com.wl.jhm.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;

import backend.CertApi;
import backend.VehicleApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VehicleTest extends AppTestBase {

    /** Adds a vehicle through the server as the photo screen does; returns its id. */
    private int addVehicle(String plate, String licenceEnd) throws Exception {
        // A one-byte file is stored first, so the vehicle's main picture names an upload that
        // exists.
        server.files.put("lic.png", new byte[]{1});
        call("addVehicle", "token", loginUser().Token, "plateNumber", plate, "carType", "厢式货车",
                "picMain", "lic.png", "loadWeight", "1500", "licenceEndDate", licenceEnd);
        return server.find("vehicles", "plate_number", plate).get("id").getAsInt();
    }

    private VehicleManagerActivity manager() throws InterruptedException {
        VehicleManagerActivity m = start(VehicleManagerActivity.class);
        // An empty vehicles table has no rows to wait for, so the empty-list text is the sign that
        // loading has finished.
        waitFor(() -> server.table("vehicles").isEmpty() ? texts(m.findViewById(R.id.srl_vehicle)).contains("您当前没有车辆")
                : rows(m.findViewById(R.id.lv_vehicle)) > 0);
        return m;
    }

    @Test
    public void listPagesOfTenShowsEmptyTextAndRefusesUncertifiedAdding() throws Exception {
        login("registerChengYunUser", "13800000101", "identity", "1");
        VehicleManagerActivity m = manager();
        assertTrue(texts(m.findViewById(R.id.srl_vehicle)).contains("您当前没有车辆，请添加！"));
        click(m, R.id.tv_add_vehicle);
        // Before certification, the add button is refused with a toast.
        waitForToast("无法添加车辆，请您先实名认证");

        // The carrier is approved directly on the server, so adding vehicles is now allowed.
        CertApi.approve(server, loginUser().ID);
        // i runs from 0 to 10 inclusive, which adds 11 vehicles, one more than a page of 10; %05d
        // gives plates 京A00000 to 京A00010.
        for (int i = 0; i <= 10; i++) addVehicle(String.format("京A%05d", i), "");
        // Only the first plate is approved, which is what makes its row show the authenticated
        // mark below.
        VehicleApi.approve(server, server.find("vehicles", "plate_number", "京A00000").get("id").getAsInt());
        m.onRefresh(m.findViewById(R.id.srl_vehicle));
        waitFor(() -> rows(m.findViewById(R.id.lv_vehicle)) == 10);
        RecyclerView list = m.findViewById(R.id.lv_vehicle);
        // Row 0 is the last vehicle added (京A00010), so the list is newest first. The length reads
        // 0.0 because none was sent, and the load comes from the 1500 given to addVehicle.
        assertEquals("京A00010 | 车型：厢式货车/0.0米 | 最大载重1500.0千克 | 查看 | 注销 | ", texts(row(list, 0)));
        // Loading more fetches the second page, holding the single 11th vehicle.
        m.onLoadMore(m.findViewById(R.id.srl_vehicle));
        waitFor(() -> rows(list) == 11);
        // Row 10 is 京A00000, the approved one, which is the only row showing the mark.
        assertEquals(View.VISIBLE, row(list, 10).findViewById(R.id.iv_authen).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.iv_authen).getVisibility());
    }

    @Test
    public void addByFormFillsTheLicenceFieldsByOcr() throws Exception {
        certifiedCarrier("13800000102");
        VehicleManagerActivity m = manager();
        click(m, R.id.tv_add_vehicle);
        // The cancel button of the chooser dialog opens the form screen; its confirm button, used
        // in the photo test, opens the photo screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel).performClick();
        AddVehicleActivitynew a = next(m, AddVehicleActivitynew.class);

        // The key=value pairs given to picture are what recognition reads from the front of the
        // licence; the plate and model fields are then checked against them.
        pick(a, R.id.iv_pic_xing_shi_zheng_pos, picture("carNumber=京B23456", "carType=重型半挂牵引车", "owner=张三运输有限公司",
                "model=解放牌CA4250", "vin=LFWSRXSJ1JAD12345", "engine=CA6DM2-42E5", "use_Property=货运",
                "register_date=2018-05-06", "issue_date=2018-05-07"), R.id.iv_preview_xingcezheng_main);
        waitFor(() -> "京B23456".equals(text(a, R.id.ee_car_num)));
        assertEquals("解放牌CA4250", text(a, R.id.ee_model));
        // The back-side pairs fill the remaining fields; the note field is the last one waited on.
        pick(a, R.id.iv_pic_xing_shi_zheng_neg, picture("recordId=110000123456", "cross_weight=8800kg",
                "overall_dimension=6850×2490×3450mm", "inspection_record=检验有效期至2026年05月", "note=无",
                "load_weight=40000kg"), R.id.iv_preview_xingcezheng_fan);
        waitFor(() -> "无".equals(text(a, R.id.ee_note)));
        type(a, R.id.ee_from_department, "北京市公安局公安交通管理局");
        type(a, R.id.ee_row_number, "京交运管110000001");
        // An end date one year ahead keeps the licence valid.
        type(a, R.id.ee_lisence_time_end, LocalDate.now().plusYears(1).toString());
        pick(a, R.id.iv_pic_ren_che_he_ying, picture(), R.id.iv_preview_rencheheying);
        pick(a, R.id.iv_pic_ying_yun_zheng, picture(), R.id.iv_preview_yingyunzheng);
        // Turning on the declaration switch shows the declaration row, whose preview opens a
        // dialog.
        click(a, R.id.sb_is_legal);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_shengming).getVisibility());
        click(a, R.id.iv_preview_shengming);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        click(a, R.id.btn_commit);
        waitForToast("添加成功");
        assertTrue(a.isFinishing());

        JsonObject v = server.find("vehicles", "plate_number", "京B23456");
        // The recognised type is stored as a code, and the capacity comes from the back side's
        // load_weight of 40000kg.
        assertEquals("Q00", v.get("car_type").getAsString());
        assertEquals(40000.0, v.get("max_capacity").getAsDouble(), 0);
        assertEquals("2", v.get("plate_color").getAsString());
        m.onRefresh(m.findViewById(R.id.srl_vehicle));
        waitFor(() -> rows(m.findViewById(R.id.lv_vehicle)) == 1);
        // The list shows the stored type code under its display name.
        assertTrue(texts(row(m.findViewById(R.id.lv_vehicle), 0)).startsWith("京B23456 | 车型：牵引车/0.0米 | 最大载重40000.0千克"));
    }

    @Test
    public void addByPhotosWithTrailer() throws Exception {
        certifiedCarrier("13800000103");
        VehicleManagerActivity m = manager();
        click(m, R.id.tv_add_vehicle);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        AddVehiclePictureActivity a = next(m, AddVehiclePictureActivity.class);
        type(a, R.id.ee_car_num, "津C34567");
        pick(a, R.id.ll_pos_jia_shi_zheng, picture(), R.id.iv_preview_xingcezheng_main);
        pick(a, R.id.ll_neg_jia_shi_zheng, picture(), R.id.iv_preview_xingcezheng_fan);
        pick(a, R.id.ll_yingyunzheng, picture(), R.id.iv_preview_yingyunzheng);
        // the driver-with-vehicle photo is shown and previewed, though it is not sent
        pick(a, R.id.ll_rencheheying, picture(), R.id.iv_preview_rencheheying);
        click(a, R.id.iv_preview_rencheheying);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // With the trailer switch on, the form requires the trailer licence picture; the first
        // submit is refused until it is picked.
        click(a, R.id.sb_is_legal_gua);
        type(a, R.id.ee_car_num_gua, "津D4567挂");
        click(a, R.id.btn_add_vehicle);
        waitForToast("请添加挂车行驶证图片");
        pick(a, R.id.ll_gua, picture(), R.id.iv_preview_xingcezheng_gua);
        click(a, R.id.btn_add_vehicle);
        waitForToast("添加成功");

        JsonObject v = server.find("vehicles", "plate_number", "津C34567");
        assertEquals("津D4567挂", v.get("trailer_plate_number").getAsString());
        // The trailer picture was uploaded under the name stored in the vehicle row.
        assertTrue(server.files.containsKey(v.get("pic_gua_car_drive_permit").getAsString()));
        m.onRefresh(m.findViewById(R.id.srl_vehicle));
        waitFor(() -> rows(m.findViewById(R.id.lv_vehicle)) == 1);
    }

    @Test
    public void expiredLicenceIsRenewed() throws Exception {
        certifiedCarrier("13800000104");
        // An end date of yesterday makes the licence expired, so the row shows the ban text and
        // the modify button.
        addVehicle("冀E45678", LocalDate.now().minusDays(1).toString());
        VehicleManagerActivity m = manager();
        View r = row(m.findViewById(R.id.lv_vehicle), 0);
        assertTrue(texts(r).contains("行驶证已到期禁止拉货"));
        assertEquals(View.VISIBLE, r.findViewById(R.id.tv_xiugai_car).getVisibility());
        r.findViewById(R.id.tv_xiugai_car).performClick();
        ModifyVehicleActivity a = next(m, ModifyVehicleActivity.class);
        type(a, R.id.ee_first_register_date, "2024-01-01");
        // A new end date 20 days ahead is sent, so the row should count 20 days to expiry.
        type(a, R.id.ee_driver_license_end, LocalDate.now().plusDays(20).toString());
        type(a, R.id.ee_first_issue_date, "2018-05-07");
        pick(a, R.id.h_rl_pic_jiashizheng_pos, picture(), R.id.iv_preview_jiashizheng_pos);
        pick(a, R.id.h_rl_pic_jiashizheng_neg, picture(), R.id.iv_preview_jiashizheng_neg);
        click(a, R.id.btn_commit);
        waitForToast("修改成功");

        m.onRefresh(m.findViewById(R.id.srl_vehicle));
        waitFor(() -> texts(row(m.findViewById(R.id.lv_vehicle), 0)).contains("行驶证:20天后到期 | "));
        // After renewal, the ban text is gone.
        assertTrue(!texts(row(m.findViewById(R.id.lv_vehicle), 0)).contains("禁止拉货"));
    }

    @Test
    public void deregisterAfterConfirming() throws Exception {
        certifiedCarrier("13800000105");
        addVehicle("晋F56789", "");
        VehicleManagerActivity m = manager();
        // This row button opens the deregistration confirmation dialog checked next.
        row(m.findViewById(R.id.lv_vehicle), 0).findViewById(R.id.tv_modify_car).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要注销该车辆？", messageOf(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("撤销成功");
        // Once the only vehicle is removed, the list falls back to its empty text and the server
        // table is empty.
        waitFor(() -> texts(m.findViewById(R.id.srl_vehicle)).contains("您当前没有车辆，请添加！"));
        assertTrue(server.table("vehicles").isEmpty());
    }

    @Test
    public void earlierScreensOpen() throws Exception {
        certifiedCarrier("13800000106");
        AddVehicleActivity old = start(AddVehicleActivity.class);
        // The earlier add screen is ready once its type spinner shows its first type.
        waitFor(() -> "牵引车".equals(((NiceSpinner) old.findViewById(R.id.ns_che_xing)).getText()));

        // The detail screen gets a vehicle that already names a main licence picture, passed
        // inside a Bundle under the "bundle" extra.
        VehicleItem item = new VehicleItem();
        item.Pic_main_car_drive_permit = "f1.png";
        Bundle bundle = new Bundle();
        bundle.putSerializable("VehicleItem", item);
        Intent details = new Intent(RuntimeEnvironment.getApplication(), VehicleXiangQingActivity.class).putExtra("bundle", bundle);
        VehicleXiangQingActivity d = start(VehicleXiangQingActivity.class, details);
        // only the newly picked picture is sent
        pick(d, R.id.btn_xingchezheng_main, picture(), R.id.btn_xingchezheng_main_demo);
        click(d, R.id.btn_save);
        // The server holds exactly one file, the one picked on this screen.
        waitFor(() -> server.files.size() == 1);
        assertNotEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        click(d, R.id.iv_back);
        assertTrue(d.isFinishing());
        // This detail screen opens with no extras and still has a content view.
        assertTrue(start(CheLiangXiangQingActivity.class).findViewById(android.R.id.content) != null);
    }

    @Test
    public void earlierFormTakesACarLengthAndSendsNoDeclarationWithTheSwitchOff() throws Exception {
        certifiedCarrier("13800000109");
        AddVehicleActivity old = start(AddVehicleActivity.class);
        waitFor(() -> "牵引车".equals(((NiceSpinner) old.findViewById(R.id.ns_che_xing)).getText()));
        type(old, R.id.ee_che_pai_hao, "京C12345");
        click(old, R.id.ns_che_chang);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        pick(old, R.id.tv_pic_xingchezheng_main, picture(), R.id.iv_preview_xingcezheng_main);
        pick(old, R.id.tv_pic_xingchezheng_gua, picture(), R.id.iv_preview_xingcezheng_gua);
        pick(old, R.id.tv_pic_rencheheying, picture(), R.id.iv_preview_rencheheying);
        pick(old, R.id.tv_pic_yingyunzheng, picture(), R.id.iv_preview_yingyunzheng);
        click(old, R.id.tv_add);
        // Four pictures were picked, so four uploads are expected; with the declaration switch
        // off, no declaration file is sent.
        waitFor(() -> server.files.size() == 4);
        assertNotEquals("文件不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formsStopAtTheFirstMissingField() throws Exception {
        certifiedCarrier("13800000107");
        AddVehicleActivitynew form = start(AddVehicleActivitynew.class);
        // Each form reports only the first missing field, so the test fills one field at a time
        // and checks the next message.
        click(form, R.id.btn_commit);
        waitForToast("请填写车牌号");
        type(form, R.id.ee_car_num, "京B23456");
        click(form, R.id.btn_commit);
        waitForToast("请填写车辆类型");
        // an image without licence text is not recognised, and the user types the fields
        pick(form, R.id.iv_pic_xing_shi_zheng_pos, picture(), R.id.iv_preview_xingcezheng_main);
        // Recognition fails on the plain picture, and the form asks for manual entry.
        waitForToast("未能识别证件，请手动填写");
        click(form, R.id.btn_back);
        assertTrue(form.isFinishing());

        AddVehiclePictureActivity photos = start(AddVehiclePictureActivity.class);
        click(photos, R.id.btn_add_vehicle);
        waitForToast("请填写车牌号");
        type(photos, R.id.ee_car_num, "京B23456");
        click(photos, R.id.btn_add_vehicle);
        waitForToast("请添加行驶证主本图片");

        // Renewal with an empty vehicle stops at the licence start date.
        Intent renew = new Intent(RuntimeEnvironment.getApplication(), ModifyVehicleActivity.class).putExtra("VehicleItem", new VehicleItem());
        ModifyVehicleActivity modify = start(ModifyVehicleActivity.class, renew);
        click(modify, R.id.btn_commit);
        waitForToast("请填写行驶证有效起始日期");
    }

    @Test
    public void recognitionEndsWhenTheUploadFails() throws Exception {
        certifiedCarrier("13800000108");
        File empty = picture();
        new FileOutputStream(empty).close(); // the server refuses an empty upload: its reply has no "data"
        // Recognition must end for both licence sides when the upload is refused.
        recognitionEnds(AddVehicleActivitynew.class, R.id.iv_pic_xing_shi_zheng_pos, empty);
        recognitionEnds(AddVehicleActivitynew.class, R.id.iv_pic_xing_shi_zheng_neg, empty);
        HttpUtils.SERVERURL = "http://127.0.0.1:1"; // no server there
        // Recognition must also end when the request cannot reach any server.
        recognitionEnds(AddVehicleActivitynew.class, R.id.iv_pic_xing_shi_zheng_pos, picture());
    }

    private static String messageOf(AlertDialog d) {
        // The dialog's message is read from the platform's standard message TextView.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
