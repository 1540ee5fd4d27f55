/*
 * Draws text runs along a Path, with fill first and then stroke. After each run the horizontal
 * offset advances, so consecutive runs continue along the path.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;

public final class PathTextSpan extends PositionedTextDrawer {
    public final com.caverock.androidsvg.i renderer;

    public final Path path;

    public PathTextSpan(com.caverock.androidsvg.i svgRenderer, Path path2, float f) {
        super(svgRenderer, f, 0.0f);
        this.renderer = svgRenderer;
        this.path = path2;
    }

    @Override
    public final void drawText(String str) {
        Canvas canvas = this.renderer.a;
        if (this.renderer.U()) {
            if (this.renderer.c.hasFill) {
                canvas.drawTextOnPath(str, this.path, this.x, this.y, this.renderer.c.fillPaint);
            }
            if (this.renderer.c.hasStroke) {
                canvas.drawTextOnPath(str, this.path, this.x, this.y, this.renderer.c.strokePaint);
            }
        }
        // The offset advances by the fill paint's width even when U() skips drawing, which keeps
        // later runs in position.
        this.x += this.renderer.c.fillPaint.measureText(str);
    }
}
