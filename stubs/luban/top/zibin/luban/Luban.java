// Stand-in for Luban (image compression): scales an image down and re-encodes it as JPEG on a background thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A file of 100 KB or less is passed on as it is (as the library does by default); a larger one is
 * decoded at a power-of-two sample so its long side comes near 1280 px, scaled to at most 1280 px
 * and written as JPEG at quality 60 into the app's cache folder "luban_disk_cache".
 */
public class Luban {

    private static final long LEAST_COMPRESS_BYTES = 100 * 1024;
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context context;
    private String path;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(String path) {
        this.path = path;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        final String source = path;
        final OnCompressListener callback = listener;
        if (callback != null) callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File out = compress(source);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onSuccess(out);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onError(e);
                        }
                    });
                }
            }
        }, "luban").start();
    }

    private File compress(String source) throws IOException {
        if (source == null) throw new IOException("no image given");
        File in = new File(source);
        if (!in.isFile()) throw new IOException("no such image: " + source);
        if (in.length() <= LEAST_COMPRESS_BYTES) return in;

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not an image: " + source);
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (longSide / (decode.inSampleSize * 2) >= MAX_SIDE) decode.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(source, decode);
        if (bitmap == null) throw new IOException("cannot decode: " + source);
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > MAX_SIDE) {
            float scale = (float) MAX_SIDE / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) bitmap.recycle();
            bitmap = scaled;
        }

        File dir = new File(context.getCacheDir(), "luban_disk_cache");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot make " + dir);
        File out = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os)) throw new IOException("cannot encode " + source);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
