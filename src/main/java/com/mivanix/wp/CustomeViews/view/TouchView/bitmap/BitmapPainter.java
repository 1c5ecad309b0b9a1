/*
 * Wraps one bitmap as a Drawable that draws it through a dithering, bitmap-filtering paint. The
 * bitmap's pixel size is read once in the constructor and reported as both intrinsic and minimum
 * size, so a null bitmap gives 0 by 0. Alpha and color filter changes go to the shared paint and
 * affect every later draw.
 */
package com.mivanix.wp.CustomeViews.view.TouchView.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BitmapPainter extends Drawable {
	protected Bitmap bitmap;

	protected Paint paint;

	protected int width;

	protected int height;

	public BitmapPainter(Bitmap bitmap) {
		this.bitmap = bitmap;

		if ( bitmap != null ) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		} else {
			width = height = 0;
		}

		paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
	}

	@Override
	public void draw(Canvas canvas) {
		// A recycled bitmap cannot be drawn, so it is skipped here just like a null one.
		if ( bitmap == null || bitmap.isRecycled() )
			return;

		Rect bounds = getBounds();
		// Empty bounds, as when none were ever set, draw the bitmap unscaled at the canvas origin;
		// otherwise the whole bitmap (null source rect) is stretched to fill the bounds.
		if ( bounds.isEmpty() ) {
			canvas.drawBitmap(bitmap, 0, 0, paint);
		} else {
			canvas.drawBitmap(bitmap, null, bounds, paint);
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public int getMinimumHeight() {
		return height;
	}

	@Override
	public int getMinimumWidth() {
		return width;
	}

}
