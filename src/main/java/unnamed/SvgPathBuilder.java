/*
 * PathSink that turns replayed drawing commands into an android Path. Every command except close
 * records its end point in lastX and lastY, and arcTo passes that point as the arc's start.
 */
package unnamed;

import android.graphics.Path;

public final class SvgPathBuilder implements PathSink {
    public final Path path = new Path();
    public float lastX;
    public float lastY;

    public SvgPathBuilder(PathSource source) {
        // A null source leaves the path empty.
        if (source != null) {
            source.replayTo(this);
        }
    }

    @Override
    public final void moveTo(float x, float y) {
        this.path.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public final void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        this.path.cubicTo(x1, y1, x2, y2, x3, y3);
        this.lastX = x3;
        this.lastY = y3;
    }

    @Override
    public final void arcTo(
            float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) {
        // Hands the current point, the arc parameters and this builder itself to androidsvg's i.a.
        // The end point is recorded only after that call returns.
        com.caverock.androidsvg.i.a(this.lastX, this.lastY, rx, ry, xAxisRotation, largeArcFlag, sweepFlag, x, y, this);
        this.lastX = x;
        this.lastY = y;
    }

    @Override
    public final void close() {
        this.path.close();
    }

    @Override
    public final void quadTo(float x1, float y1, float x2, float y2) {
        this.path.quadTo(x1, y1, x2, y2);
        this.lastX = x2;
        this.lastY = y2;
    }

    @Override
    public final void lineTo(float x, float y) {
        this.path.lineTo(x, y);
        this.lastX = x;
        this.lastY = y;
    }
}
