/*
 * resolve gives 0 when unit equals StyleUnit.NONE and the value otherwise. unit starts null, so it
 * must be set before resolve is called.
 */
package unnamed;

public final class StyleResolver {
    public StyleUnit unit;
    public final BoardCalibrator styleSet;
    public final int defaultValue;

    public StyleResolver(BoardCalibrator styleSet, int defaultValue) {
        this.styleSet = styleSet;
        this.unit = null;
        this.defaultValue = defaultValue;
    }

    public final int resolve(int value) {
        return this.unit.equals(StyleUnit.NONE) ? 0 : value;
    }
}
