/*
 * Draws one image resource at the top-left of the surface, scaled to the view's height with its
 * aspect ratio kept, each time drawFrame is called. setImageId chooses the resource, and zero
 * means none.
 */
package com.talviro.pgnviewer.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import unnamed.DrawingSurfaceView;

public class ImageSurfaceView extends DrawingSurfaceView {

	public int imageResId;

	public ImageSurfaceView(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
		imageResId = 0;
	}

	@Override public void drawFrame(android.view.SurfaceHolder holder, int delta) {
		Canvas c = holder.lockCanvas();
		// Nothing is drawn until setImageId gives a non-zero id and the view has a height, but a
		// locked canvas is still posted.
		if (c != null && this.imageResId != 0 && getHeight() > 0) {
			c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			Bitmap original = BitmapFactory.decodeResource(getResources(), imageResId);
			// Example: a 400 by 200 bitmap in a 100-pixel-high view gives scale 2 and is drawn at
			// 200 by 100. The resource is decoded again on every call.
			float scale = (float) original.getHeight() / (float) getHeight();
			int w = Math.round(original.getWidth() / scale);
			int h = Math.round(original.getHeight() / scale);
			c.drawBitmap(Bitmap.createScaledBitmap(original, w, h, true), 0f, 0f, null);
		}
		if (c != null) holder.unlockCanvasAndPost(c);
	}

	public void setImageId(int imageId) {
		imageResId = imageId;
	}
}
