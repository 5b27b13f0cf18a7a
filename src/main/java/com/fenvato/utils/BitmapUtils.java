package com.fenvato.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers: save as JPEG, and stamp text (time, address) on a copy of a picture.
 */
public class BitmapUtils {

    /** Writes the picture to path as a JPEG; false when it cannot be written. */
    public static boolean saveAsJPG(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            L.d("saveAsJPG failed: " + e);
            return false;
        }
    }

    /** A copy of the picture with the time and, below it, the address in the bottom left corner. */
    public static Bitmap drawWaterMarker(Bitmap bitmap, String time, String address) {
        if (bitmap == null) {
            return null;
        }
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        Paint paint = textPaint(Math.max(12, marked.getWidth() / 30f), Color.WHITE);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        float padding = paint.getTextSize() / 2;
        float lineHeight = paint.getTextSize() * 1.3f;
        float bottom = marked.getHeight() - padding;
        canvas.drawText(address == null ? "" : address, padding, bottom, paint);
        canvas.drawText(time == null ? "" : time, padding, bottom - lineHeight, paint);
        return marked;
    }

    /** A copy of the picture with the text (size in dp) in its bottom left corner, paddings in dp. */
    public static Bitmap drawTextToLeftBottom(Context context, Bitmap bitmap, String text, int size, int color,
                                              int paddingLeft, int paddingBottom) {
        if (bitmap == null) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        Paint paint = textPaint(size * density, color);
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(marked).drawText(text == null ? "" : text, paddingLeft * density, marked.getHeight() - paddingBottom * density, paint);
        return marked;
    }

    private static Paint textPaint(float textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        return paint;
    }
}
