// Stand-in for SenseTime's MotionLivenessActivity (a liveness camera): writes a plain placeholder photo and returns RESULT_OK.
package com.sensetime.liveness.motion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * No camera is at hand: the "capture" is a plain placeholder face (a skin-coloured oval on grey),
 * written as JPEG to resultImageFile(), where the liveness photo is read back; then RESULT_OK.
 * If the photo cannot be written the result is RESULT_CANCELED.
 */
public class MotionLivenessActivity extends Activity {

    /** Where the last liveness photo is kept. */
    public static File resultImageFile() {
        return new File(Environment.getExternalStorageDirectory(), "liveness/motion_liveness.jpg");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(writePlaceholder() ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private static boolean writePlaceholder() {
        Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.LTGRAY);
        Paint face = new Paint(Paint.ANTI_ALIAS_FLAG);
        face.setColor(Color.rgb(240, 200, 170));
        canvas.drawOval(new RectF(120, 140, 360, 460), face);
        File file = resultImageFile();
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) return false;
        try (OutputStream out = new FileOutputStream(file)) {
            return photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            photo.recycle();
        }
    }
}
