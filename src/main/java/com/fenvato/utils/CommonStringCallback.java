package com.fenvato.utils;

import android.os.Handler;
import android.os.Message;

import org.xutils.common.Callback;

/**
 * Posts the raw reply text to the handler under what; a failure posts what -1 with the error text.
 * The handler may be null.
 */
public class CommonStringCallback implements Callback.CommonCallback<String> {

    public static final int MSG_ERROR = -1;

    private final Handler handler;
    private final int what;

    public CommonStringCallback(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void onSuccess(String result) {
        send(what, result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        send(MSG_ERROR, ex == null || ex.getMessage() == null ? "网络错误" : ex.getMessage());
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }

    private void send(int what, String text) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, text));
        }
    }
}
