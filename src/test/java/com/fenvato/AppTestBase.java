package com.fenvato;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.User;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import backend.Backend;
import backend.CertApi;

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
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/api/" + api).openConnection();
        connection.setDoOutput(true);
        try (OutputStream os = connection.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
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

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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
    private static int pictures;

    /** Logs the app in as a company carrier whom the back office has certified. */
    protected void certifiedCarrier(String mobile) throws Exception {
        CertApi.approve(server, login("registerChengYunUser", mobile, "identity", "1").ID);
        loginUser().CertificationStatus = 1;
    }

    /** A small PNG in the device's Pictures folder whose text metadata holds the lines. */
    protected File picture(String... lines) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, "card" + (++pictures) + ".png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(2).putInt(2).put((byte) 8).put((byte) 2).array());
        if (lines.length > 0) chunk(png, "tEXt", ("Comment\0" + String.join("\n", lines)).getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            z.write(new byte[]{0, 10, 20, 30, 40, 50, (byte) pictures, 0, 60, 70, 80, 90, 100, 110});
        }
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        try (FileOutputStream out = new FileOutputStream(f)) {
            png.writeTo(out);
        }
        return f;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Taps the pick button, picks the image in the picker and waits until the preview (unless 0) shows it. */
    protected void pick(Activity screen, int button, File image, int preview) throws InterruptedException {
        click(screen, button);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (request[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && request[0].intent.getComponent() != null);
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, request[0].intent).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int position = 0;
        while (!image.getName().equals(list.getAdapter().getItem(position))) position++;
        list.performItemClick(null, position, position);
        shadowOf(screen).receiveResult(request[0].intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        if (preview != 0) {
            ImageView shown = screen.findViewById(preview);
            waitFor(() -> shown.getDrawable() != null);
        }
    }

    /** Picks the licence side on a new form; its recognition dialog shows and then closes. */
    protected void recognitionEnds(Class<? extends Activity> form, int side, File image) throws InterruptedException {
        Activity screen = start(form);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        pick(screen, side, image, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The device's last position, with the location permissions granted. */
    protected static void locateAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Presses the first button of the dialog shown last; its listener runs on the main looper. */
    protected static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row views of a list as laid out on a phone screen. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected static int rows(RecyclerView list) {
        return list == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The screen that the activity starts next (after the login check). */
    protected <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
        Intent i = waitForStarted(from);
        org.junit.Assert.assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(cls, i);
    }
}
