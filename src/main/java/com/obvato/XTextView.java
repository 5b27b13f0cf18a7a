/*
 * Reports taps on a text view's left or right compound drawable to a registered listener.
 * onTouchEvent hit-tests each finger-up against the drawables' widths, while the perform methods
 * fire the same callbacks without a touch. Nothing is reported until a listener has been set.
 */
package com.obvato;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class XTextView extends TextView {
    /**
     * Indices into the array returned by getCompoundDrawables, which is ordered left, top, right,
     * bottom.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;
    private DrawableClickListener mDrawableClickListener;

    public XTextView(Context context) {
        super(context);
        // Made clickable so the base onTouchEvent claims the gesture from its ACTION_DOWN, which
        // lets the later ACTION_UP reach this view.
        this.setClickable(true);
    }

    public XTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);
    }

    public XTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setClickable(true);
    }

    public interface DrawableClickListener {
        void onDrawableLeftClick(View v);

        void onDrawableRightClick(View v);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        mDrawableClickListener = listener;
    }

    public void performDrawableLeftClick() {
        if (mDrawableClickListener != null) {
            mDrawableClickListener.onDrawableLeftClick(this);
        }
    }

    public void performDrawableRightClick() {
        if (mDrawableClickListener != null) {
            mDrawableClickListener.onDrawableRightClick(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right drawable is tested first, and a hit consumes the event. Hit zones use the
        // bounds width and ignore padding: on a 300 px view with a 48 px right drawable, any x
        // from 252 up counts as a right tap.
        if (event.getAction() == MotionEvent.ACTION_UP && mDrawableClickListener != null) {
            Drawable drawable = this.getCompoundDrawables()[DRAWABLE_RIGHT];
            if (drawable != null && event.getX() >= (this.getWidth() - drawable.getBounds().width())) {
                mDrawableClickListener.onDrawableRightClick(this);
                return true;
            }
            drawable = this.getCompoundDrawables()[DRAWABLE_LEFT];
            if (drawable != null && event.getX() <= drawable.getBounds().width()) {
                mDrawableClickListener.onDrawableLeftClick(this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

}
