// Stand-in for the CDP identity SDK's IntentUtils: reads the liveness photo and picked images as bitmaps.
package library.cdpdata.com.cdplibrary.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.sensetime.liveness.motion.MotionLivenessActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class IntentUtils {

    private static final int MAX_SIDE = 1280;

    private IntentUtils() {
    }

    /** The photo the liveness camera took last, or null when there is none. */
    public static Bitmap getBimmapFromPath() {
        return BitmapFactory.decodeFile(MotionLivenessActivity.resultImageFile().getPath());
    }

    /** The image at uri, sampled down by powers of two to a long side near 1280 px. */
    public static Bitmap getBitmapFormUri(Activity activity, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(activity, uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not an image: " + uri);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (decode.inSampleSize * 2) >= MAX_SIDE) decode.inSampleSize *= 2;
        Bitmap bitmap;
        try (InputStream in = open(activity, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, decode);
        }
        if (bitmap == null) throw new IOException("cannot decode: " + uri);
        return bitmap;
    }

    private static InputStream open(Activity activity, Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("cannot open " + uri);
        return in;
    }
}
