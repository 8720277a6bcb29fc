/*
 * Draws one anti-aliased filled circle centred in the bounds; alpha and colour filter changes go
 * to the same Paint that draw uses.
 */
package com.lanraria.common.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 在边界内画一个实心圆
 */
public class CircleColorDrawable extends Drawable {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleColorDrawable(int color) {
		paint.setColor(color);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// The radius is half the shorter side, so bounds of 100 by 60 give a radius of 30 and the
		// circle touches the top and bottom edges.
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Translucent because everything outside the circle stays transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
