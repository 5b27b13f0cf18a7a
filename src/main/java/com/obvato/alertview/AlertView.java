/*
 * Builds one AlertDialog from a title, a message, an optional cancel label and two label arrays,
 * and reports each tap to the listener with an index. The dialog's own positive and neutral
 * buttons take the first two entries. Any further entries become plain Buttons in a vertical
 * LinearLayout set as the dialog's view. All taps pass through itemClicked, so the listener sees
 * the same positions whichever kind of button was pressed. The dialog is built in the constructor,
 * and show() only displays it.
 */
package com.obvato.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plain dialog with a title, a message and one button per entry. The destructive entries come first,
 * then the others; the listener gets the tapped entry's position (from 0), or -1 for the cancel button.
 */
public class AlertView {

    public enum Style {
        Alert
    }

    /**
     * This value can never clash with an entry, because entry positions count up from 0.
     */
    public static final int CANCEL_POSITION = -1;

    /**
     * This field is not final because it is assigned only after the builder is done. The anonymous
     * click handlers read it only at tap time, by which point it is set.
     */
    private AlertDialog dialog;
    private final OnItemClickListener onItemClickListener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        // An entry's index in this list is the position that gets reported. For example,
        // destructive {"Delete"} and others {"Copy","Share"} give Delete 0 (positive), Copy 1
        // (neutral) and Share 2 (an extra view button).
        List<String> items = new ArrayList<>();
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        // With no cancel label there is no negative button, so -1 is never reported.
        if (cancel != null) {
            builder.setNegativeButton(cancel, listener(CANCEL_POSITION));
        }
        // With both arrays null or empty, only the cancel button is shown, if there is one.
        if (items.size() > 0) {
            builder.setPositiveButton(items.get(0), listener(0));
        }
        if (items.size() > 1) {
            builder.setNeutralButton(items.get(1), listener(1));
        }
        if (items.size() > 2) {
            // The dialog has three buttons of its own; further entries are listed below the message.
            LinearLayout more = new LinearLayout(context);
            more.setOrientation(LinearLayout.VERTICAL);
            for (int i = 2; i < items.size(); i++) {
                Button button = new Button(context);
                button.setText(items.get(i));
                // Each button captures its own copy of the index for its handler.
                final int position = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These buttons sit in the custom view, so the dialog does not close on
                        // its own when they are tapped. It is dismissed here, before the listener
                        // runs.
                        dialog.dismiss();
                        itemClicked(position);
                    }
                });
                more.addView(button);
            }
            builder.setView(more);
        }
        dialog = builder.create();
    }

    /**
     * The listener ignores `which` and reports the fixed position given here. AlertDialog closes
     * itself after its own buttons are tapped.
     */
    private DialogInterface.OnClickListener listener(final int position) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                itemClicked(position);
            }
        };
    }

    /**
     * With a null listener, taps still close the dialog but report nothing. The listener receives
     * this AlertView as its Object argument.
     */
    private void itemClicked(int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, position);
        }
    }

    public void show() {
        dialog.show();
    }
}
