/*
 * Robolectric tests for the startup path: splash screen, code login and the kept login. The main
 * test registers a shipper and lets the splash delay pass. It logs in with the code the test
 * server issued, then checks that the saved login is restored and that a later login screen
 * forwards straight to the main screen. The other two tests check that a wrong code and an empty
 * mobile are refused with a toast.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.view.View;

import com.fenvato.AppTestBase;
import com.fenvato.vo.User;
import com.wl.jhm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    @Test
    public void splashThenLoginThenMainScreenAndTheLoginIsKept() throws Exception {
        // The number must already exist on the server, or the code login below would be refused.
        register("registerTuoYunUser", "13800000001");
        WelComeActivity welcome = start(WelComeActivity.class);
        // Three seconds of main-looper time lets the splash delay elapse, after which it starts
        // the login screen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent toLogin = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = start(LoginActivity.class, toLogin);
        type(login, R.id.et_mobile, "13800000001");
        click(login, R.id.btn_sendcode);
        waitFor(() -> server.codes.containsKey("13800000001"));
        type(login, R.id.et_code, server.codes.get("13800000001"));
        click(login, R.id.btn_login);
        Intent toMain = waitForStarted(login);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, toMain);
        // The goods tab is visible for the shipper who just logged in.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_tab_goods).getVisibility());

        // the next start restores the login and the login screen goes straight on
        User restored = new User();
        // getKeepLogin reads the saved login using the login screen as its context; it must report
        // a shipper login, as registered above.
        restored.getKeepLogin(login);
        assertTrue(restored.isLogin());
        assertEquals(User.ROLE_IDV_CONSIGNOR, restored.UserRole);
        LoginActivity again = start(LoginActivity.class);
        // With a kept login, a new login screen at once starts the main screen instead of waiting
        // for input.
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        register("registerTuoYunUser", "13800000002");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_mobile, "13800000002");
        // A code typed without one being sent is refused with the server's message.
        type(login, R.id.et_code, "000000x");
        click(login, R.id.btn_login);
        waitForToast("验证码错误");
    }

    @Test
    public void emptyMobileIsRefused() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // With no mobile typed, the login is refused with the invalid-number toast.
        click(login, R.id.btn_login);
        waitForToast("请输入正确的手机号");
    }
}
