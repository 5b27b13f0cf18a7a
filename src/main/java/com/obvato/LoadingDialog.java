/*
 * Shows a modal progress dialog with a spinner and a changeable message, built in code; the int
 * tag is plain state that callers set and read back to tell which pending request the dialog
 * belongs to.
 */
package com.obvato;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal dialog with a spinner and a message; the int tag names the request it waits for.
 */
public class LoadingDialog extends Dialog {

    private final TextView tvMessage;
    private int intTag;

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        tvMessage = new TextView(context);
        tvMessage.setPadding(30, 0, 0, 0);
        layout.addView(tvMessage);
        setContentView(layout);
        // Not cancelable, so the back key cannot close it; it stays until code dismisses it.
        setCancelable(false);
    }

    public void show(String message) {
        tvMessage.setText(message);
        show();
    }

    public void setIntTag(int tag) {
        this.intTag = tag;
    }

    public int getIntTag() {
        return intTag;
    }
}
