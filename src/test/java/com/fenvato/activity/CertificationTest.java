/*
 * Drives AuthenticationActivity and ESignShiMingRenZhengActivity through the AppTestBase helpers
 * against the in-process backend, and each test logs in with its own mobile number. The wizard
 * tests fill one step at a time through personalStep and then bankStep; this order is needed
 * because each helper waits for the next step's views to appear. They then check validation
 * toasts, the row the server stored, and how a reopened wizard shows the review state. Liveness
 * requests are caught with nextStarted, run as a separate Robolectric activity, and their result
 * is handed back to the screen that asked for it.
 */
package com.fenvato.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenvato.AppTestBase;
import com.fenvato.vo.User;
import com.google.gson.JsonObject;
import com.obvato.NiceSpinner;
import com.obvato.StepperIndicator;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.wl.jhm.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.CertApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Certification wizard (personal, bank and company steps) and the e-sign identity check.
 */
public class CertificationTest extends AppTestBase {

    @Test
    public void individualCertificationIsSubmittedOnceAndThenShownAsPending() throws Exception {
        User user = login("registerTuoYunUser", "13800000601");
        AuthenticationActivity auth = start(AuthenticationActivity.class);
        // the identity-check SDK cannot start without a key: the failure is shown, the form still opens
        waitForToast("appKey无效，初始化失败");
        // InitCDP must stay false after that failed initialisation.
        assertFalse(user.InitCDP);
        StepperIndicator si = auth.findViewById(R.id.si_renzheng);
        // An account from registerTuoYunUser gets four steps, against five for the company account
        // in the next test.
        assertEquals(4, si.getStepCount());

        // Pressing Next on an empty form must stop at the first validation toast.
        click(auth, R.id.btn_next);
        assertEquals("请填写用户姓名", ShadowToast.getTextOfLatestToast());
        // The emergency contact is typed, but the emergency mobile is left empty. The row below
        // expects the fixed value the app sends for an empty field.
        type(auth, R.id.ee_emergency_contact, "李四");
        personalStep(auth);

        click(auth, R.id.btn_next);
        assertEquals("请填写开户行", ShadowToast.getTextOfLatestToast());
        bankStep(auth);
        click(auth, R.id.btn_next);
        // Submission goes over HTTP and the toast arrives through the main looper, so the test
        // polls instead of asserting at once.
        waitForToast("提交成功");
        assertTrue(auth.isFinishing());
        // one submission only: the server refuses a second one while the first is under review
        Thread.sleep(300);
        waitFor(() -> true);
        // showedToast checks every toast shown during the test, not only the latest one.
        assertFalse(ShadowToast.showedToast("认证审核中，请勿重复提交"));

        // The test reads the stored user row by ID, so it checks what the app sent rather than
        // what the screen shows.
        JsonObject row = server.byId("users", user.ID);
        assertEquals(CertApi.PENDING, row.get("certification_status").getAsInt());
        assertEquals("王小明", row.get("username").getAsString());
        assertEquals("110101199001011234", row.get("idcard_number").getAsString());
        assertEquals("中国银行", row.get("company_bank").getAsString());
        assertEquals("李四", row.get("emergency_contact").getAsString());
        assertEquals("无", row.get("emergency_mobile").getAsString());
        // The stored ID-photo name must be a file the server received, which proves the upload
        // happened.
        assertTrue(server.files.containsKey(row.get("pic_idcard_negative").getAsString()));

        // the login is refreshed (as the Me screen does on resume): reopening shows 认证中 and no Next
        user.refreshInfo();
        waitFor(() -> user.CertificationStatus == CertApi.PENDING);
        AuthenticationActivity again = start(AuthenticationActivity.class);
        StepperIndicator pending = again.findViewById(R.id.si_renzheng);
        assertEquals(2, pending.getCurrentStep());
        // Step index 2 is labelled with the number 3, because the labels count from 1.
        assertTrue(texts(pending).contains("3 认证中"));
        assertEquals(View.GONE, again.findViewById(R.id.btn_next).getVisibility());
    }

    @Test
    public void companyCarrierCertificationSendsTheCompanyAndPowerOfAttorney() throws Exception {
        // registerChengYunUser with identity 1 gives five steps, and the company step comes after
        // the bank step.
        User user = login("registerChengYunUser", "13800000602", "identity", "1");
        AuthenticationActivity auth = start(AuthenticationActivity.class);
        StepperIndicator si = auth.findViewById(R.id.si_renzheng);
        assertEquals(5, si.getStepCount());
        personalStep(auth);
        bankStep(auth);
        click(auth, R.id.btn_next);
        assertEquals(2, si.getCurrentStep());
        // The company form appears only after Next, so the test waits for its field before typing.
        waitFor(() -> auth.findViewById(R.id.ee_company) != null);

        click(auth, R.id.btn_next);
        assertEquals("请填写公司名称", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.ee_company, "顺达物流有限公司");
        type(auth, R.id.ee_company_phone, "02112345678");
        type(auth, R.id.ee_company_address, "上海市浦东新区1号");
        type(auth, R.id.ee_unified_credit_code, "91310000MA1234567X");
        // picture() with no lines writes a PNG with no text chunk. Its numbered file name lets the
        // picker find it.
        pick(auth, R.id.fl_business_license, picture(), R.id.iv_preview_business_license);
        click(auth, R.id.btn_next);
        // The licence is present but the power of attorney is missing, so this toast is the next
        // check in line.
        assertEquals("请添加授权委托书图片", ShadowToast.getTextOfLatestToast());
        pick(auth, R.id.fl_commission, picture(), R.id.iv_preview_commission);
        click(auth, R.id.btn_next);
        waitForToast("提交成功");

        JsonObject row = server.byId("users", user.ID);
        assertEquals(CertApi.PENDING, row.get("certification_status").getAsInt());
        assertEquals("顺达物流有限公司", row.get("company").getAsString());
        assertEquals("91310000MA1234567X", row.get("unified_credit_code").getAsString());
        assertEquals(0, row.get("is_legal").getAsInt());
        assertTrue(server.files.containsKey(row.get("pic_commission").getAsString()));
        assertTrue(server.files.containsKey(row.get("pic_business_license").getAsString()));
        // Every captured log message is scanned for the bank account number, company name and
        // credit code that were typed above.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) { // no account or company data in the log
            for (String data : new String[]{"6222000011112222", "顺达物流有限公司", "91310000MA1234567X"}) {
                assertFalse(log.msg, log.msg.contains(data));
            }
        }
        // the back office approves: after the refresh every step is done and there is no Next
        CertApi.approve(server, user.ID);
        user.refreshInfo();
        waitFor(() -> user.CertificationStatus == CertApi.CERTIFIED);
        AuthenticationActivity done = start(AuthenticationActivity.class);
        // A current step of 5 on a five-step indicator means every step is complete.
        assertEquals(5, ((StepperIndicator) done.findViewById(R.id.si_renzheng)).getCurrentStep());
        assertEquals(View.GONE, done.findViewById(R.id.btn_next).getVisibility());
    }

    @Test
    public void emergencyMobileIsSentAsTyped() throws Exception {
        // This is the mirror of the first test: the mobile is typed and the contact is left empty,
        // so the contact gets the fixed value.
        User user = login("registerTuoYunUser", "13800000603");
        AuthenticationActivity auth = start(AuthenticationActivity.class);
        type(auth, R.id.ee_emergency_mobile, "13900000009");
        personalStep(auth);
        bankStep(auth);
        click(auth, R.id.btn_next);
        waitForToast("提交成功");
        JsonObject row = server.byId("users", user.ID);
        assertEquals("13900000009", row.get("emergency_mobile").getAsString());
        assertEquals("无", row.get("emergency_contact").getAsString());
    }

    @Test
    public void stepAfterTheBankCardOpensTheCompanyFormAtItsStep() throws Exception {
        login("registerChengYunUser", "13800000604", "identity", "1");
        AuthenticationActivity auth = start(AuthenticationActivity.class);
        // This calls doStep directly with index 1, the bank step (personalStep waits for index 1
        // with the bank spinner). The earlier steps are never filled in.
        auth.doStep(1);
        waitFor(() -> auth.findViewById(R.id.ee_company) != null);
        assertEquals(2, ((StepperIndicator) auth.findViewById(R.id.si_renzheng)).getCurrentStep());
        click(auth, R.id.btn_next);
        assertTrue(ShadowToast.showedToast("请填写公司名称"));
    }

    @Test
    public void eSignIdentityCheckMatchesTheLivenessPhoto() throws Exception {
        // With an 18-character ID number, the match returns 1.00, and the screen finishes with
        // RESULT_OK.
        ESignShiMingRenZhengActivity esign = startESign("110101199001011234");
        click(esign, R.id.btn_next);
        // Next before the liveness photo is refused with this toast.
        assertEquals("请上传本人活体检测照片", ShadowToast.getTextOfLatestToast());
        click(esign, R.id.tv_interactive);
        liveness(esign);
        // Once a liveness photo is held, the button that starts the check is hidden.
        assertEquals(View.GONE, esign.findViewById(R.id.tv_interactive).getVisibility());
        click(esign, R.id.btn_next);
        waitForToast("匹配相似度：1.00");
        assertEquals(Activity.RESULT_OK, shadowOf(esign).getResultCode());
        assertTrue(esign.isFinishing());
    }

    @Test
    public void eSignIdentityCheckFailsOnAMalformedIdNumber() throws Exception {
        // This ID number is one digit shorter than the valid one above. The match returns 0.00 and
        // the screen stays open.
        ESignShiMingRenZhengActivity esign = startESign("11010119900101123");
        click(esign, R.id.tv_interactive);
        liveness(esign);
        click(esign, R.id.btn_next);
        waitForToast("匹配相似度：0.00");
        assertFalse(esign.isFinishing());
    }

    /**
     * The activity reads the name and ID number from these two extras.
     */
    private ESignShiMingRenZhengActivity startESign(String idNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ESignShiMingRenZhengActivity.class);
        intent.putExtra("username", "张三");
        intent.putExtra("cardnumber", idNo);
        return start(ESignShiMingRenZhengActivity.class, intent);
    }

    /** Fills the personal step with both ID photos, passes the liveness check and waits for the bank step. */
    private void personalStep(AuthenticationActivity auth) throws Exception {
        // Each pick waits for its preview to show, so both photos are in place before Next.
        pick(auth, R.id.ll_pic_idcard_positive, picture(), R.id.iv_preview_idcard_positive);
        pick(auth, R.id.ll_pic_idcard_negative, picture(), R.id.iv_preview_idcard_negative);
        type(auth, R.id.ee_username, "王小明");
        type(auth, R.id.ee_idcard_number, "110101199001011234");
        type(auth, R.id.ee_user_address, "北京市东城区1号");
        type(auth, R.id.ee_end_time, "2035.01.01");
        // Next on a complete personal step opens the liveness check for a result. Only after that
        // result does the wizard move to the bank step.
        click(auth, R.id.btn_next);
        liveness(auth);
        StepperIndicator si = auth.findViewById(R.id.si_renzheng);
        waitFor(() -> si.getCurrentStep() == 1 && auth.findViewById(R.id.sp_company_bank) != null);
    }

    private void bankStep(AuthenticationActivity auth) throws Exception {
        NiceSpinner banks = auth.findViewById(R.id.sp_company_bank);
        // The spinner is clicked again on each poll until its popup is showing, because the bank
        // step may not be ready for the first click.
        waitFor(() -> {
            banks.performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The test scans the dropdown's adapter and taps the entry whose label matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("中国银行".equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        type(auth, R.id.ee_bank_account_number, "6222000011112222");
        type(auth, R.id.ee_bank_person, "王小明");
    }

    /** Runs the liveness activity that the screen started and hands its result back. */
    private void liveness(Activity activity) throws Exception {
        ShadowActivity.IntentForResult request = nextStarted(activity);
        assertEquals(MotionLivenessActivity.class.getName(), request.intent.getComponent().getClassName());
        MotionLivenessActivity camera = Robolectric.buildActivity(MotionLivenessActivity.class, request.intent).setup().get();
        // The test waits until the liveness activity finishes itself, then passes its result code
        // and intent to the screen's onActivityResult.
        waitFor(camera::isFinishing);
        shadowOf(activity).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /** The next activity started for a result, past the permission requests. */
    private ShadowActivity.IntentForResult nextStarted(Activity activity) throws InterruptedException {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        // Each poll consumes one started request. Permission requests have no component, so they
        // are passed over until the activity's own intent comes up.
        waitFor(() -> (request[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && request[0].intent.getComponent() != null);
        return request[0];
    }
}
