// Stand-in for the CDP identity SDK's CDPDataApi (an identity-check service): init fails, card OCR recognises nothing, face compare checks name and ID number.
package library.cdpdata.com.cdplibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.sensetime.liveness.motion.MotionLivenessActivity;

import library.cdpdata.com.cdplibrary.call.CallBackListener;

/**
 * No service is at hand: init with any app key fails (no key is valid here); card OCR answers code
 * 20000, not recognised; the face compare answers score 1 for a non-blank name with an ID number of
 * 17 digits and a digit or X, else 0. Answers come on the main thread.
 */
public class CDPDataApi {

    private static final CDPDataApi INSTANCE = new CDPDataApi();
    private static final int REQUEST_INTERACTIVE = 1001;

    private final Handler main = new Handler(Looper.getMainLooper());

    public static CDPDataApi getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey, final CallBackListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure("appKey无效，初始化失败");
            }
        });
    }

    /** Starts the liveness camera; its photo is read back with IntentUtils.getBimmapFromPath(). */
    public void startInteractiveActivity(Activity activity, Context context) {
        activity.startActivityForResult(new Intent(context, MotionLivenessActivity.class), REQUEST_INTERACTIVE);
    }

    public void callImageCompareGroupApi(String name, String idNumber, Bitmap photo, int type, final CallBackListener listener) {
        if (photo == null) {
            post(listener, null, "没有照片");
            return;
        }
        boolean known = name != null && !name.trim().isEmpty() && idNumber != null && idNumber.matches("\\d{17}[\\dX]");
        JsonObject data = new JsonObject();
        data.addProperty("score", known ? 1 : 0);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "10000");
        reply.addProperty("msg", "比对完成");
        reply.add("data", data);
        post(listener, reply.toString(), null);
    }

    public void callCardOcrGroupApi(Bitmap card, final CallBackListener listener) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "20000");
        reply.addProperty("message", "未能识别证件，请手动填写");
        post(listener, reply.toString(), null);
    }

    private void post(final CallBackListener listener, final String json, final String error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (json != null) listener.onSuccess(json);
                else listener.onFailure(error);
            }
        });
    }
}
