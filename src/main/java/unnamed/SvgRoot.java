/*
 * Model of the svg element that reports the tag name svg and holds four fields of androidsvg type
 * g.
 */
package unnamed;

/** An {@code <svg>} element. */
public final class SvgRoot extends AbstractDecoder {
    public com.caverock.androidsvg.g fillPaint;
    public com.caverock.androidsvg.g strokePaint;
    public com.caverock.androidsvg.g clipPaint;
    public com.caverock.androidsvg.g maskPaint;

    @Override
    public final String getTagName() {
        return "svg";
    }
}
