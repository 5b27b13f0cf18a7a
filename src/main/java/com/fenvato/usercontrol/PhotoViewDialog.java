/*
 * Builds one ImageView in the constructor as the whole content of a full-screen dialog;
 * show(Drawable) puts a picture into it before showing.
 */
package com.fenvato.usercontrol;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

/**
 * Full-screen preview of a picture on black; a tap closes it. Without a picture (null) it shows nothing.
 */
public class PhotoViewDialog extends Dialog {

    private final ImageView imageView;

    public PhotoViewDialog(Context context) {
        // The platform's black full-screen theme without a title bar gives the dialog the whole
        // screen.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        imageView = new ImageView(context);
        // FIT_CENTER scales the whole picture to fit and keeps its aspect ratio, so no part is
        // cropped.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // MATCH_PARENT both ways makes the image view, and so the tap-to-close area, cover the
        // whole dialog.
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        if (window != null) {
            // getWindow may return null; the black window background matches the image view behind
            // the letterbox bars.
            window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    public void show(Drawable drawable) {
        // A null picture returns before show, so the dialog stays hidden and the view keeps its
        // previous picture.
        if (drawable == null) {
            return;
        }
        imageView.setImageDrawable(drawable);
        show();
    }
}
