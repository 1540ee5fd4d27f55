/*
 * An SVG circle element with tag name "circle", holding center coordinates and radius.
 */
package unnamed;

public final class SvgCircle extends BaseBoardOverlay {
    @Override
    public String getTagName() {
        return "circle";
    }

    public com.caverock.androidsvg.g centerX;
    public com.caverock.androidsvg.g centerY;
    public com.caverock.androidsvg.g radius;
}
