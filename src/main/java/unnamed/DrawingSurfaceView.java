/*
 * Draws a square frame on a translucent surface stacked above its window. Subclasses supply
 * drawFrame, and the surface callbacks, redraw and setSelected all call it with the smaller of
 * width and height as size.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Base of the small surface views (palette pieces, editor buttons): redraws through drawFrame with
 * the smaller side as size whenever the surface is created or changes, and when its selection
 * changes. highlighted is the selection state.
 */
public abstract class DrawingSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public boolean highlighted = false;

    public DrawingSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Z-order on top with a translucent pixel format lets any area drawFrame leaves clear show
        // what lies underneath.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    public abstract void drawFrame(SurfaceHolder holder, int size);

    public final void redraw() {
        drawFrame(getHolder(), Math.min(getWidth(), getHeight()));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        highlighted = selected;
        redraw();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawFrame(holder, Math.min(getWidth(), getHeight()));
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Takes the size from the callback's own width and height, so a 300 by 200 surface is
        // drawn at size 200.
        drawFrame(holder, Math.min(width, height));
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
