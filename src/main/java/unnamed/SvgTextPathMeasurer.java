/*
 * Walks SVG text runs, advancing an x position by each run's measured width. Mode 0 is built with
 * a caller's Path and adds each run's glyph outlines to it. Mode 1 builds its own RectF and unions
 * each run's bounds into it. canHandle rejects textPath in both modes: mode 0 logs a warning,
 * while mode 1 first adds the bounds of the referenced path. Outlines and bounds are added only
 * when renderer.U() is true, but x advances either way.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

public final class SvgTextPathMeasurer extends AndroidHelpers {

    public final byte mode;
    public float currentX;
    public final float y;
    public final com.caverock.androidsvg.i renderer;
    // Path collecting the text outlines in mode 0, RectF accumulating the text bounds otherwise
    public final Object bounds;

    /**
     * Mode 0 writes into the caller's Path, which collects outlines across every call.
     */
    public SvgTextPathMeasurer(com.caverock.androidsvg.i renderer, final float currentX, final float y, Path clipPath) {
        this.mode = (byte) 0;
        this.renderer = renderer;
        this.currentX = currentX;
        this.y = y;
        this.bounds = clipPath;
    }

    public SvgTextPathMeasurer(com.caverock.androidsvg.i renderer, final float currentX, final float y) {
        this.mode = (byte) 1;
        this.renderer = renderer;
        this.bounds = new RectF();
        this.currentX = currentX;
        this.y = y;
    }

    @Override
    public void setSubtitle(String str) {
        switch (mode) {
            case 0: {
                if (renderer.U()) {
                    Path spanPath = new Path();
                    renderer.c.d.getTextPath(str, 0, str.length(), currentX, y, spanPath);
                    Path clipPath = (Path) bounds;
                    clipPath.addPath(spanPath);
                }
                // x advances even when nothing was added, so later runs keep their positions.
                currentX += renderer.c.d.measureText(str);
            } break;
            default: {
                if (renderer.U()) {
                    Rect bbox = new Rect();
                    renderer.c.d.getTextBounds(str, 0, str.length(), bbox);
                    RectF rect = new RectF(bbox);
                    // getTextBounds gives bounds relative to the text origin, so offsetting by
                    // currentX and y moves them to this run's position.
                    rect.offset(currentX, y);
                    ((RectF) bounds).union(rect);
                }
                currentX += renderer.c.d.measureText(str);
            }
        }
    }

    @Override
    public boolean canHandle(SvgObject object) {
        switch (mode) {
            case 0: {
                boolean result = true;
                if (object instanceof SvgTextPath) {
                    Log.w("SVGAndroidRenderer", "Using <textPath> elements in a clip path is not supported.");
                    result = false;
                }
                return result;
            }
            default: {
                boolean result = true;
                if (object instanceof SvgTextPath) {
                    // A textPath is not measured as plain text here; instead the bounds of the
                    // path it references, after that path's own transform, are added.
                    result = false;
                    SvgTextPath tpath = (SvgTextPath) object;
                    SvgReference ref = object.document.E(tpath.href);
                    if (ref == null) {
                        // A missing reference adds nothing to the bounds.
                        com.caverock.androidsvg.i.o("TextPath path reference '%s' not found", tpath.href);
                    } else {
                        SvgPath pathNode = (SvgPath) ref;
                        SvgPathBuilder pgen = new SvgPathBuilder(pathNode.definition);
                        Path path = pgen.path;
                        if (pathNode.transform != null) {
                            path.transform(pathNode.transform);
                        }
                        RectF bounds = new RectF();
                        path.computeBounds(bounds, true);
                        ((RectF) this.bounds).union(bounds);
                    }
                }
                return result;
            }
        }
    }
}
