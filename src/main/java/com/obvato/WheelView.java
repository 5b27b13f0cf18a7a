/*
 * Shows a list of strings as a scrolling wheel whose height fits exactly 2 * offset + 1 rows.
 * setItems builds one TextView per item with offset blank rows above and below, and measures one
 * row to get itemHeight, so that scrollY = index * itemHeight puts that item in the middle row.
 * After a touch ends, settleCheck polls until scrolling stops, then snaps to the nearest row
 * through setSeletion, which recolors the rows, scrolls and calls the listener. Scrolls asked for
 * before layout are held in scrollPending and done in onLayout.
 */
package com.obvato;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items. It shows 2 * offset + 1 rows and the middle row is the selection;
 * a scroll that comes to rest snaps to the nearest row and reports it to the listener.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private final LinearLayout views;
    private final Paint linePaint = new Paint();
    private List<String> items = new ArrayList<String>();
    private int offset = 1;
    /**
     * Height of one row in pixels, 0 until setItems runs; onMeasure and every scroll position
     * depend on it.
     */
    private int itemHeight;
    private int selectedIndex;
    /**
     * Set when a scroll must wait for layout, since before layout the content has no height to
     * scroll over.
     */
    private boolean scrollPending;
    private OnWheelViewListener listener;

    /** Checks every 50 ms after the finger lifts whether the scroll has come to rest. */
    private final Runnable settleCheck = new Runnable() {
        private int lastY = -1;

        @Override
        public void run() {
            // The scroll, including a fling, has not stopped while scrollY still changes between
            // two checks 50 ms apart.
            if (getScrollY() != lastY) {
                lastY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            // Resetting lastY makes the next gesture start with a fresh comparison.
            lastY = -1;
            if (itemHeight > 0) {
                // Rounds to the nearest row, e.g. scrollY 95 with itemHeight 40 gives 2.375, so
                // item 2.
                setSeletion(Math.round(getScrollY() / (float) itemHeight));
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(2);
    }

    /** Number of rows shown above and below the selected one. */
    public void setOffset(int offset) {
        // Must be called before setItems, which builds the blank rows and sizes the view from it.
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        // Copies the list, so later changes by the caller do not reach the wheel.
        items = new ArrayList<String>(list);
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(createRow(""));
        }
        for (String item : items) {
            views.addView(createRow(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createRow(""));
        }
        // All rows share padding and text size, so the first row, a blank one, gives the height
        // used for all of them.
        View first = views.getChildAt(0);
        first.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        itemHeight = first.getMeasuredHeight();
        // Keeps the old selection while it is still in range, else takes the last item; an empty
        // list gives 0.
        selectedIndex = Math.min(selectedIndex, Math.max(0, items.size() - 1));
        refreshRows();
        scrollPending = true;
        requestLayout();
    }

    /** Index of the selected item, 0 being the first item. */
    public int getSeletedIndex() {
        return selectedIndex;
    }

    /** Selects the item, scrolls it to the middle row and reports it to the listener. */
    public void setSeletion(int index) {
        if (items.isEmpty()) {
            return;
        }
        // Out-of-range indices are clamped, e.g. -3 becomes 0; the listener is called on every
        // call, even when the index is unchanged, which includes each snap after a scroll.
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        refreshRows();
        if (getHeight() > 0) {
            smoothScrollTo(0, selectedIndex * itemHeight);
        } else {
            scrollPending = true;
        }
        if (listener != null) {
            listener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private TextView createRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setSingleLine(true);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    /** The selected row in dark text, the others in grey. */
    private void refreshRows() {
        // Row i + offset holds item i, because offset blank rows come first.
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex + offset ? 0xFF333333 : Color.GRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to 2 * offset + 1 rows, e.g. offset 1 and itemHeight 40 give 120px;
        // before setItems this is 0.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            scrollPending = false;
            // Jumps without animation to the pending selection.
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Removing the pending check first keeps a single polling loop when touches end in
            // quick succession.
            removeCallbacks(settleCheck);
            postDelayed(settleCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    /** Two lines frame the middle row. */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The canvas is in content coordinates, so adding scrollY keeps both lines fixed over the
        // middle row while the content scrolls.
        float top = getScrollY() + offset * itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }
}
