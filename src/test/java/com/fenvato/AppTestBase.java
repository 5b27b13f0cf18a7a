package com.fenvato;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.User;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The one helper of the tests: the backend stand-in on 127.0.0.1, registering and logging in
 * through its HTTP requests, and idling the main looper while replies arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Backend server;

    @Before
    public void startServer() throws Exception {
        // xUtils keeps the first Application it is given; each test has a new one
        java.lang.reflect.Field app = org.xutils.x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, RuntimeEnvironment.getApplication());
        server = new Backend(0);
        HttpUtils.SERVERURL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected User loginUser() {
        return ((HBWLApplication) RuntimeEnvironment.getApplication()).getLoginUser();
    }

    /** A plain POST to the backend, as the app's requests are; returns ret_data. */
    protected JsonObject call(String api, String... kv) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/" + api).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject reply = Backend.json(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(reply.toString(), reply.get("ret_status").getAsInt() == 1);
            return reply.has("ret_data") && reply.get("ret_data").isJsonObject() ? reply.getAsJsonObject("ret_data") : reply;
        }
    }

    /** Registers through registerApi with the SMS code the server sent; returns {token, user_info}. */
    protected JsonObject register(String registerApi, String mobile, String... extra) throws IOException {
        call("sendCode", "mobile", mobile);
        String[] kv = new String[extra.length + 4];
        kv[0] = "mobile";
        kv[1] = mobile;
        kv[2] = "code";
        kv[3] = server.codes.get(mobile);
        System.arraycopy(extra, 0, kv, 4, extra.length);
        return call(registerApi, kv);
    }

    /** Registers and logs the app in as that user, as the login screen does with the reply. */
    protected User login(String registerApi, String mobile, String... extra) throws Exception {
        User user = loginUser();
        user.parseUser(new org.json.JSONObject(register(registerApi, mobile, extra).toString()));
        user.keepLogin();
        return user;
    }

    /** Runs the main looper until the condition holds, at most 30 s. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), met);
    }

    protected void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another and returns that intent. */
    protected Intent waitForStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        allowQuickClick();
        activity.findViewById(id).performClick();
    }

    /** Every text that the view shows, in layout order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t.length() > 0) sb.append(t).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(texts(g.getChildAt(i)));
        }
        return sb.toString();
    }

    /** xUtils drops an @Event click that comes within 300 ms of the one before, as a double tap. */
    private static void allowQuickClick() {
        try {
            java.lang.reflect.Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler")
                    .getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
