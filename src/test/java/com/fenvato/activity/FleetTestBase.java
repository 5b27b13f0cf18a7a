package com.fenvato.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvato.AppTestBase;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.robolectric.Robolectric;

import backend.CertApi;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** What the vehicle and driver tests share: a certified carrier, pictures to pick, list rows. */
abstract class FleetTestBase extends AppTestBase {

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

    /** Taps the pick button, picks the image in the picker and waits until the screen shows it. */
    protected void pick(Activity screen, int button, File image, int preview) throws InterruptedException {
        click(screen, button);
        ShadowActivity.IntentForResult toPicker = shadowOf(screen).getNextStartedActivityForResult();
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, toPicker.intent).setup().get();
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int position = 0;
        while (!image.getName().equals(list.getAdapter().getItem(position))) position++;
        list.performItemClick(null, position, position);
        shadowOf(screen).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ImageView shown = screen.findViewById(preview);
        waitFor(() -> shown.getDrawable() != null);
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
