/*
 * Draws its image rotated by a stored angle about its own centre; setDegree stores the angle and
 * invalidate schedules the redraw.
 */
package com.obvato;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotatingImageView extends ImageView {
	public RotatingImageView(Context context) {
		super(context);
	}

	public RotatingImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 旋转角度
	 */
	int mdegree = 0;

	@Override
	protected void onDraw(Canvas canvas) {
		// 获取当前ImageView的位置
		int top = getTop();
		int left = getLeft();
		int bottom = getBottom();
		int right = getRight();

		canvas.save(); // 缓存当前画布
		// The pivot is the view's centre in local coordinates: a 200x100 view rotates about (100,
		// 50).
		canvas.rotate(mdegree, (right - left) / 2f, (bottom - top) / 2f); // 旋转后画布
		// 调用父类ImageView的onDraw方法，在旋转了的画布上操作
		super.onDraw(canvas);
		// Restoring keeps the rotation from affecting anything drawn afterwards.
		canvas.restore(); // 恢复旋转前画布
	}

	public void setDegree(int degree) {
		this.mdegree = degree;
		invalidate();
	}
}
