/*
 * Draws a rating of 0 to 5 as five five-pointed stars and lets touch set it. setRating clamps the
 * value and redraws, onTouchEvent turns the finger position into a whole star count, and onDraw
 * paints each star filled or grey from the stored rating.
 */
package com.obvato;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars showing a rating; touching a star sets the rating to it.
 */
public class SimpleRatingBar extends View {

    private static final int STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(float rating) {
        // Clamps to 0..5, e.g. 7 becomes 5 and -1 becomes 0.
        this.rating = Math.max(0, Math.min(STARS, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 24dp per star, five squares in a row.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STARS, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Rounds up to the touched star, e.g. width 500 and x 230 give ceil(2.3) = 3;
            // positions past either end are clamped by setRating.
            setRating((float) Math.ceil(event.getX() * STARS / getWidth()));
        }
        // Returning true keeps MOVE events coming, so dragging updates the rating.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float starWidth = getWidth() / (float) STARS;
        float radius = Math.min(starWidth, getHeight()) / 2f;
        for (int i = 0; i < STARS; i++) {
            star.reset();
            for (int k = 0; k < 10; k++) {
                // Ten points 36 degrees apart, starting at the top and alternating between the
                // outer radius and 0.45 of it, trace the star outline.
                double angle = Math.PI / 5 * k - Math.PI / 2;
                float len = k % 2 == 0 ? radius : radius * 0.45f;
                float x = starWidth * i + starWidth / 2 + (float) (len * Math.cos(angle));
                float y = getHeight() / 2f + (float) (len * Math.sin(angle));
                if (k == 0) star.moveTo(x, y);
                else star.lineTo(x, y);
            }
            star.close();
            // A fractional rating fills the partial star too, e.g. 2.5 fills stars 0 to 2.
            paint.setColor(i < rating ? Color.rgb(255, 160, 0) : Color.LTGRAY);
            canvas.drawPath(star, paint);
        }
    }
}
