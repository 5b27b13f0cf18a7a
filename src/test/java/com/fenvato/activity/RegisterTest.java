/*
 * Robolectric tests for the sign-up and account screens. They cover the shipper and carrier
 * registration forms, the agreement and policy pages reached from them and from settings, the
 * push-off dialog, and account cancellation. Each test starts a screen and types or clicks. It
 * then checks the toast, the next started activity, the logged-in user and the test server's
 * `users` table. Verification codes are never guessed: `sendCode` waits until the server has
 * issued one for the number and types that value, so every later register or login call uses a
 * real code.
 */
package com.fenvato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenvato.AppTestBase;
import com.google.gson.JsonObject;
import com.wl.jhm.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration, agreements, privacy policy, settings, the static pages and cancelling the account. */
public class RegisterTest extends AppTestBase {

    /**
     * getNextStartedActivity removes the intent it returns from the queue, so a screen that starts
     * two activities in turn can be followed twice; the class name is checked before the activity
     * is started from that intent.
     */
    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /**
     * The code is issued asynchronously, so the helper waits until the server has recorded one for
     * this number and then types the actual value.
     */
    private void sendCode(Activity screen, String mobile) throws InterruptedException {
        type(screen, R.id.et_mobile, mobile);
        click(screen, R.id.btn_sendcode);
        waitFor(() -> server.codes.containsKey(mobile));
        type(screen, R.id.et_code, server.codes.get(mobile));
    }

    /**
     * identityRadio selects which identity button is ticked, either company or driver. The
     * server's user row is returned so callers can check the stored role fields.
     */
    private JsonObject registerCarrier(String mobile, int identityRadio) throws InterruptedException {
        RegisterChengYunRenActivity reg = start(RegisterChengYunRenActivity.class);
        sendCode(reg, mobile);
        ((RadioButton) reg.findViewById(identityRadio)).setChecked(true);
        ((CheckBox) reg.findViewById(R.id.registerChengyunren_agree)).setChecked(true);
        click(reg, R.id.btn_register);
        // The screen finishes itself after a successful registration, so waiting for that ensures
        // the success toast below has already been shown.
        waitFor(reg::isFinishing);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        return server.find("users", "mobile", mobile);
    }

    @Test
    public void registerAsShipperFromTheLoginScreenThenLogIn() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_register);
        // The register link on the login screen leads to the shipper registration form.
        RegisterHuoZhuActivity reg = follow(login, RegisterHuoZhuActivity.class);
        sendCode(reg, "13800000101");
        TextView sendButton = reg.findViewById(R.id.btn_sendcode);
        // While the resend countdown runs, the send button stays disabled.
        assertFalse(sendButton.isEnabled());
        // Advancing the main looper clock by 120 seconds runs the countdown to its end, which
        // restores the label and re-enables the button.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertEquals("验证码", sendButton.getText().toString());
        assertTrue(sendButton.isEnabled());

        ((CheckBox) reg.findViewById(R.id.registerHuoZhu_agree)).setChecked(true);
        click(reg, R.id.btn_registerHuoZhu);
        waitForToast("注册成功！");
        assertTrue(reg.isFinishing());
        // The device now holds the new shipper as logged in with role 3 and the registered number.
        assertEquals(3, loginUser().UserRole);
        assertEquals("13800000101", loginUser().UserMobile);

        // After logging out, a fresh code is needed; a successful login forwards to the main
        // screen.
        loginUser().logout();
        LoginActivity again = start(LoginActivity.class);
        sendCode(again, "13800000101");
        click(again, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
    }

    @Test
    public void registerAsCarrierAsCompanyOrDriver() throws Exception {
        // A company carrier is stored with role 2 on the server and also becomes the device user
        // with that role.
        JsonObject company = registerCarrier("13800000102", R.id.rb_qiye);
        assertEquals(2, company.get("role").getAsInt());
        assertEquals(2, loginUser().UserRole);
        // The second registration runs while the first carrier is still logged in; a driver is
        // stored with role 4 and is_driver set to 1.
        JsonObject driver = registerCarrier("13800000103", R.id.rb_siji);
        assertEquals(4, driver.get("role").getAsInt());
        assertEquals(1, driver.get("is_driver").getAsInt());
    }

    @Test
    public void switchBetweenTheTwoRegistrationScreens() {
        RegisterHuoZhuActivity shipper = start(RegisterHuoZhuActivity.class);
        // Each registration screen finishes itself and opens the other, so the switch can go back
        // and forth.
        click(shipper, R.id.tv_ccreg);
        assertTrue(shipper.isFinishing());
        RegisterChengYunRenActivity carrier = follow(shipper, RegisterChengYunRenActivity.class);
        click(carrier, R.id.tv_hzreg);
        assertTrue(carrier.isFinishing());
        follow(carrier, RegisterHuoZhuActivity.class);
    }

    @Test
    public void agreementsShowTheirTitleAndText() {
        RegisterHuoZhuActivity shipper = start(RegisterHuoZhuActivity.class);
        click(shipper, R.id.tv_service_agreement);
        // The same shipper screen is followed twice; this works because follow consumes each
        // started intent in turn.
        String service = texts(follow(shipper, RegisterAgreementActivity.class).getWindow().getDecorView());
        // The service agreement must not contain the party wording that the VAT agreement checked
        // below does contain.
        assertTrue(service, service.contains("服务协议") && service.contains("货运信息服务") && !service.contains("甲方"));
        click(shipper, R.id.tv_trading_rules);
        String rules = texts(follow(shipper, RegisterAgreementActivity.class).getWindow().getDecorView());
        assertTrue(rules, rules.contains("交易规则") && rules.contains("承运人报价"));

        RegisterChengYunRenActivity carrier = start(RegisterChengYunRenActivity.class);
        click(carrier, R.id.tv_VAT_agreement);
        String vat = texts(follow(carrier, RegisterAgreementActivity.class).getWindow().getDecorView());
        assertTrue(vat, vat.contains("《代开增值税专用发票协议》") && vat.contains("即将注册为承运人的用户")
                && vat.contains("代开增值税专用发票，甲方保证"));

        // Agreement type 3 is the transport contract; the name passed as "jiafang" must appear in
        // its text, along with the fixed platform and signing fields.
        Intent contract = new Intent(RuntimeEnvironment.getApplication(), RegisterAgreementActivity.class)
                .putExtra("agreementType", 3).putExtra("jiafang", "张三");
        String transport = texts(start(RegisterAgreementActivity.class, contract).getWindow().getDecorView());
        assertTrue(transport, transport.contains("《物流运输合同》") && transport.contains("张三")
                && transport.contains("货运宝平台") && transport.contains("签订日期") && transport.contains("平台所在地"));
    }

    @Test
    public void privacyPolicyOpensFromSettingsAndRegistration() throws Exception {
        login("registerTuoYunUser", "13800000104");
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.rl_privacy_policy);
        PrivacyPolicyActivity policy = follow(settings, PrivacyPolicyActivity.class);
        // Under test the pdf view is read as a TextView, and its text gives the document name and
        // a page count of 1/1.
        assertEquals("隐私政策.pdf  1/1", ((TextView) policy.findViewById(R.id.pdfview)).getText().toString());
        // The header back button closes the policy screen.
        click(policy, R.id.super_head_back);
        assertTrue(policy.isFinishing());

        RegisterChengYunRenActivity carrier = start(RegisterChengYunRenActivity.class);
        // The carrier form has its own policy link leading to the same screen.
        click(carrier, R.id.tv_privacy_policy);
        follow(carrier, PrivacyPolicyActivity.class);
    }

    @Test
    public void settingsUserAgreementPushAndStaticPages() throws Exception {
        // Logs in as a carrier with identity "0", unlike the "1" used elsewhere.
        login("registerChengYunUser", "13800000105", "identity", "0");
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.tv_user_agreement);
        YongHuXieYiActivity agreement = follow(settings, YongHuXieYiActivity.class);
        assertTrue(texts(agreement.getWindow().getDecorView()).contains("用户协议"));
        click(agreement, R.id.btn_back);
        assertTrue(agreement.isFinishing());

        click(settings, R.id.tv_tuisong);
        AlertDialog push = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of the push dialog switches push off; idling the looper lets the
        // result toast and the finish of the settings screen run.
        push.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("关闭成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());

        // Both static pages are plain screens that close on their back button; the simple class
        // name labels a failed assertion.
        for (Class<? extends Activity> page : new Class[]{AnQuanJiaShiActivity.class, YinSiZhengCeActivity.class}) {
            Activity a = start(page);
            click(a, R.id.btn_back);
            assertTrue(page.getSimpleName(), a.isFinishing());
        }
    }

    @Test
    public void cancelAccountLogsOutAndTheNumberCanNoLongerLogIn() throws Exception {
        login("registerTuoYunUser", "13800000106");
        CancellationAccountActivity cancel = start(CancellationAccountActivity.class);
        click(cancel, R.id.btnCancel);
        waitForToast("注销成功");
        // A successful cancellation sends the user to the login screen, clears the device login
        // and deletes the server's user row.
        assertEquals(LoginActivity.class.getName(), shadowOf(cancel).getNextStartedActivity().getComponent().getClassName());
        assertFalse(loginUser().isLogin());
        assertNull(server.find("users", "mobile", "13800000106"));

        LoginActivity login = start(LoginActivity.class);
        // The server still issues a code to the deleted number, but logging in with it is refused
        // as unregistered.
        sendCode(login, "13800000106");
        click(login, R.id.btn_login);
        waitForToast("该手机号未注册");
    }

    @Test
    public void invalidMobileIsRefused() throws Exception {
        RegisterHuoZhuActivity reg = start(RegisterHuoZhuActivity.class);
        // Ten digits is one short of a valid mobile number, so the screen refuses it before any
        // request is made and shows the toast at once.
        type(reg, R.id.et_mobile, "1380000010");
        click(reg, R.id.btn_sendcode);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // No code was sent, so the countdown never starts and the button stays enabled.
        assertTrue(reg.findViewById(R.id.btn_sendcode).isEnabled());
    }

    @Test
    public void emptyCodeIsRefused() {
        RegisterChengYunRenActivity reg = start(RegisterChengYunRenActivity.class);
        type(reg, R.id.et_mobile, "13800000107");
        // The code check comes before the agreement check, so an empty code is reported even
        // though the agreement box is unticked.
        click(reg, R.id.btn_register);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementNotTickedIsRefused() {
        RegisterHuoZhuActivity reg = start(RegisterHuoZhuActivity.class);
        type(reg, R.id.et_mobile, "13800000108");
        type(reg, R.id.et_code, "123456");
        click(reg, R.id.btn_registerHuoZhu);
        // With a mobile and a code filled in but the agreement unticked, the form is refused
        // locally and stays open.
        assertEquals("需要您仔细阅读相关协议，并同意", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
    }

    @Test
    public void wrongCodeAndTakenNumberShowTheServersMessage() throws Exception {
        register("registerTuoYunUser", "13800000109");
        RegisterChengYunRenActivity reg = start(RegisterChengYunRenActivity.class);
        type(reg, R.id.et_mobile, "13800000110");
        // A code never issued by the server is rejected with the server's own message.
        type(reg, R.id.et_code, "000000x");
        ((CheckBox) reg.findViewById(R.id.registerChengyunren_agree)).setChecked(true);
        click(reg, R.id.btn_register);
        waitForToast("验证码错误");

        // A real code for the number already registered above passes the code check, and the
        // server then refuses the number as taken.
        sendCode(reg, "13800000109");
        click(reg, R.id.btn_register);
        waitForToast("该手机号已注册");
        assertFalse(reg.isFinishing());
    }
}
