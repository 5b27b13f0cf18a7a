/*
 * Drives the driver-management screens of a carrier account under Robolectric, with the server
 * held in `server`. Each test logs in or certifies a carrier and seeds drivers, either through the
 * addDriver server call or through one of the add screens. It then opens or refreshes
 * DriverManagerActivity and checks the rows against the server's drivers table. The add, modify,
 * deregister and dial flows are tapped through their dialogs. Results are read back from toasts,
 * started intents and server rows. After each server-side change the list is reloaded by calling
 * onRefresh directly, since the screen does not reload by itself in these tests.
 */
package com.fenvato.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.DriverItem;
import com.google.gson.JsonObject;
import com.fenvato.AppTestBase;
import com.wl.jhm.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;

import backend.CertApi;
import backend.DriverApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DriverTest extends AppTestBase {

    /** Adds a driver through the server as the form screen does; returns its id. */
    private int addDriver(String name, String mobile, String licenceEnd) throws Exception {
        // Every picture field below names this one-byte upload, so the driver row points at a file
        // the server already holds.
        server.files.put("lic.png", new byte[]{1});
        call("addDriver", "token", loginUser().Token, "name", name, "mobile", mobile, "endDate", licenceEnd,
                "picLicenceFront", "lic.png", "picLicenceBack", "lic.png", "picIdFront", "lic.png",
                "picIdBack", "lic.png", "picQualification", "lic.png");
        // The id is read back by mobile, so the mobile must be unique in the drivers table for the
        // result to be this driver.
        return server.find("drivers", "mobile", mobile).get("id").getAsInt();
    }

    private DriverManagerActivity manager() throws InterruptedException {
        DriverManagerActivity m = start(DriverManagerActivity.class);
        // The list loads asynchronously. With no drivers on the server the screen is ready once
        // the empty notice shows; otherwise it is ready once the list has at least one row.
        waitFor(() -> server.table("drivers").isEmpty() ? texts(m.findViewById(R.id.srl_driver)).contains("您当前没有司机")
                : rows(m.findViewById(R.id.lv_driver)) > 0);
        return m;
    }

    @Test
    public void listShowsDriversEmptyTextAndRefusesUncertifiedAdding() throws Exception {
        // Logs in without any certification, so the add button must refuse with a toast instead of
        // opening a form.
        login("registerChengYunUser", "13800000201", "identity", "1");
        DriverManagerActivity m = manager();
        assertTrue(texts(m.findViewById(R.id.srl_driver)).contains("您当前没有司机，请添加！"));
        click(m, R.id.tv_add_driver);
        waitForToast("无法添加司机，请您先实名认证");

        // Certification is approved on the server only, and the screen learns of it through the
        // refresh below. The driver added afterwards is approved too, so its row shows the
        // certified badge checked at the end.
        CertApi.approve(server, loginUser().ID);
        DriverApi.approve(server, addDriver("李四", "13900000201", ""));
        m.onRefresh(m.findViewById(R.id.srl_driver));
        waitFor(() -> rows(m.findViewById(R.id.lv_driver)) == 1);
        RecyclerView list = m.findViewById(R.id.lv_driver);
        // An empty licence end date gives no expiry text, so the row holds just the name, the
        // mobile and the deregister label, joined with " | ".
        assertEquals("姓名：李四 | 手机号13900000201 | 注销 | ", texts(row(list, 0)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_authen).getVisibility());
    }

    @Test
    public void addByFormFillsTheLicenceFieldsByOcrAndTheDriverCanLogIn() throws Exception {
        certifiedCarrier("13800000202");
        DriverManagerActivity m = manager();
        click(m, R.id.tv_add_driver);
        // The chooser dialog's cancel button leads to the form screen that fills fields from
        // recognition; its confirm button, used in the next test, leads to the photo-only screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_cancel).performClick();
        AddDriverActivitynew a = next(m, AddDriverActivitynew.class);

        // The licence picture carries the values recognition is expected to return. The name and
        // ID number must then appear in the form, and the licence type and end date in the saved
        // driver row.
        pick(a, R.id.btn_pick_jiashizheng_pos, picture("name=王五", "type=A2", "address=河北省石家庄市长安区",
                "begin_date=2020-03-01", "end_date=2026-03-01", "idcard=130102199001011234"), R.id.iv_preview_jiashizheng_pos);
        waitFor(() -> "王五".equals(text(a, R.id.ee_username)));
        assertEquals("130102199001011234", text(a, R.id.ee_idcard_number));
        // The fields recognition does not fill are typed by hand before the remaining photos are
        // picked.
        type(a, R.id.ee_mobile, "13900000202");
        type(a, R.id.ee_from_department, "石家庄市公安局交通警察支队");
        type(a, R.id.ee_road_work_certificate_num, "130102199001011234");
        pick(a, R.id.btn_pick_jiashizheng_neg, picture(), R.id.iv_preview_jiashizheng_neg);
        pick(a, R.id.btn_pick_qua_certificate, picture(), R.id.iv_preview_qua_certificate);
        pick(a, R.id.btn_pick_idcard_positive, picture(), R.id.iv_preview_idcard_positive);
        pick(a, R.id.btn_pick_idcard_negative, picture(), R.id.iv_preview_idcard_negative);
        click(a, R.id.btn_commit);
        waitForToast("添加成功");

        // The saved row is looked up by the mobile typed above. Its licence type and end date
        // prove the recognised values reached the server.
        JsonObject d = server.find("drivers", "mobile", "13900000202");
        assertEquals("A2", d.get("driving_type").getAsString());
        assertEquals("2026-03-01", d.get("licence_end_date").getAsString());
        m.onRefresh(m.findViewById(R.id.srl_driver));
        waitFor(() -> rows(m.findViewById(R.id.lv_driver)) == 1);
        assertTrue(texts(row(m.findViewById(R.id.lv_driver), 0)).startsWith("姓名：王五 | 手机号13900000202"));
        // the driver logs in with an SMS code
        call("sendCode", "mobile", "13900000202");
        // The code that sendCode stored for this mobile is replayed, and the new account's session
        // must report role 5.
        JsonObject session = call("login", "mobile", "13900000202", "code", server.codes.get("13900000202"));
        assertEquals(5, session.getAsJsonObject("user_info").get("role").getAsInt());
    }

    @Test
    public void addByPhotosRefusesAMobileInUse() throws Exception {
        certifiedCarrier("13800000203");
        DriverManagerActivity m = manager();
        click(m, R.id.tv_add_driver);
        // The confirm button of the same chooser opens the photo-only screen, where name and
        // mobile are typed and all five pictures are picked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        AddDriverPictureActivity a = next(m, AddDriverPictureActivity.class);
        type(a, R.id.ee_username, "赵六");
        // This is the carrier's own mobile, already registered, so the first commit is refused.
        // Changing only the mobile and committing again must succeed without picking the photos
        // again.
        type(a, R.id.ee_usermobile, "13800000203");
        pick(a, R.id.btn_add_jiashizheng_positive, picture(), R.id.iv_preview_jiashizheng_pos);
        pick(a, R.id.btn_add_jiashizheng_negative, picture(), R.id.iv_preview_jiashizheng_neg);
        pick(a, R.id.btn_add_qua_certificate, picture(), R.id.iv_preview_qua_certificate);
        pick(a, R.id.btn_addidpos, picture(), R.id.iv_preview_idcard_positive);
        pick(a, R.id.btn_addidneg, picture(), R.id.iv_preview_idcard_negative);
        click(a, R.id.btn_commit);
        waitForToast("该手机号已注册");
        type(a, R.id.ee_usermobile, "13900000203");
        click(a, R.id.btn_commit);
        waitForToast("添加成功");

        m.onRefresh(m.findViewById(R.id.srl_driver));
        waitFor(() -> rows(m.findViewById(R.id.lv_driver)) == 1);
        assertTrue(texts(row(m.findViewById(R.id.lv_driver), 0)).startsWith("姓名：赵六 | 手机号13900000203"));
    }

    @Test
    public void expiringLicenceIsRenewed() throws Exception {
        certifiedCarrier("13800000204");
        // The end date is computed from today, so the row's countdown reads 5 days on any run
        // date.
        addDriver("孙七", "13900000204", LocalDate.now().plusDays(5).toString());
        DriverManagerActivity m = manager();
        View r = row(m.findViewById(R.id.lv_driver), 0);
        assertTrue(texts(r).contains("驾驶证:5天后到期 | 修改 | "));
        // tv_xiugai_car on a driver row opens ModifyDriverActivity for that driver.
        r.findViewById(R.id.tv_xiugai_car).performClick();
        ModifyDriverActivity a = next(m, ModifyDriverActivity.class);
        type(a, R.id.ee_begin_date, "2025-01-01");
        // An end date six years ahead leaves nothing due, so after the refresh the row must lose
        // its expiry text.
        type(a, R.id.ee_end_date, LocalDate.now().plusYears(6).toString());
        pick(a, R.id.btn_pic_jiashizheng_pos, picture(), R.id.iv_preview_jiashizheng_pos);
        pick(a, R.id.btn_pic_jiashizheng_neg, picture(), R.id.iv_preview_jiashizheng_neg);
        click(a, R.id.btn_add);
        waitForToast("修改成功");

        m.onRefresh(m.findViewById(R.id.srl_driver));
        waitFor(() -> !texts(row(m.findViewById(R.id.lv_driver), 0)).contains("到期"));
    }

    @Test
    public void deregisterAfterConfirmingEndsTheDriversLogin() throws Exception {
        certifiedCarrier("13800000205");
        addDriver("周八", "13900000205", "");
        DriverManagerActivity m = manager();
        // tv_modify on a driver row is the deregister action here. It asks for confirmation before
        // the request is sent.
        row(m.findViewById(R.id.lv_driver), 0).findViewById(R.id.tv_modify).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要注销该司机？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("撤销成功");
        waitFor(() -> texts(m.findViewById(R.id.srl_driver)).contains("您当前没有司机，请添加！"));
        // Deregistering must also remove the driver's login account, so no user row with that
        // mobile may remain.
        assertNull(server.find("users", "mobile", "13900000205"));
    }

    @Test
    public void callAsksForThePhonePermissionThenDials() throws Exception {
        certifiedCarrier("13800000206");
        addDriver("吴九", "13900000206", "");
        DriverManagerActivity m = manager();
        View tel = row(m.findViewById(R.id.lv_driver), 0).findViewById(R.id.iv_tel);
        // With CALL_PHONE not granted, confirming the dial dialog only toasts and requests the
        // permission.
        tel.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("请设置拨打电话权限");
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(m).getLastRequestedPermission().requestedPermissions);
        // only the permission request started, no call
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(m).getNextStartedActivity().getAction());
        // The queue of started activities must then be empty: the permission request was the only
        // start, and no call intent followed it.
        assertNull(shadowOf(m).getNextStartedActivity());

        // Once the permission is granted, the same tap and confirmation must start a direct call
        // intent to the driver's mobile.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tel.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent call = waitForStarted(m);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000206", call.getDataString());
    }

    @Test
    public void earlierScreensOpen() throws Exception {
        certifiedCarrier("13800000207");
        // The older add screen checks the name first, so tapping its add button on an empty form
        // gives the name prompt.
        AddDriverActivity old = start(AddDriverActivity.class);
        click(old, R.id.tv_add_driver);
        waitForToast("请填写司机姓名");

        Bundle bundle = new Bundle();
        // DriverXiangQingActivity reads a DriverItem from the extra "bundle" under the key
        // "driverItem". An empty item is enough for it to open and for its back button to finish
        // it.
        bundle.putSerializable("driverItem", new DriverItem());
        DriverXiangQingActivity d = start(DriverXiangQingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverXiangQingActivity.class).putExtra("bundle", bundle));
        click(d, R.id.iv_back);
        assertTrue(d.isFinishing());
    }

    @Test
    public void formsStopAtTheFirstMissingField() throws Exception {
        certifiedCarrier("13800000208");
        // Each form validates in a fixed order and reports only the first empty field, so filling
        // the name moves the prompt on to the next required field.
        AddDriverActivitynew form = start(AddDriverActivitynew.class);
        click(form, R.id.btn_commit);
        waitForToast("请填写司机姓名");
        type(form, R.id.ee_username, "王五");
        click(form, R.id.btn_commit);
        waitForToast("请填写准驾车型");
        click(form, R.id.iv_btn_left);
        assertTrue(form.isFinishing());

        AddDriverPictureActivity photos = start(AddDriverPictureActivity.class);
        type(photos, R.id.ee_username, "王五");
        click(photos, R.id.btn_commit);
        waitForToast("请填写司机电话");

        ModifyDriverActivity modify = start(ModifyDriverActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyDriverActivity.class).putExtra("driverItem", new DriverItem()));
        type(modify, R.id.ee_begin_date, "2025-01-01");
        click(modify, R.id.btn_add);
        waitForToast("请填写驾驶证有效截止日期");
    }

    @Test
    public void recognitionEndsWhenTheUploadFails() throws Exception {
        certifiedCarrier("13800000209");
        File empty = picture();
        new FileOutputStream(empty).close(); // the server refuses an empty upload: its reply has no "data"
        // recognitionEnds is run for two failures: a reply without data, and then no reachable
        // server. The form's recognition must stop in both cases.
        recognitionEnds(AddDriverActivitynew.class, R.id.btn_pick_jiashizheng_pos, empty);
        HttpUtils.SERVERURL = "http://127.0.0.1:1"; // no server there
        recognitionEnds(AddDriverActivitynew.class, R.id.btn_pick_jiashizheng_pos, picture());
    }
}
