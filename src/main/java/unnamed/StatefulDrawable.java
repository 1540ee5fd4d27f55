package unnamed;

public final class StatefulDrawable extends BaseShapeDrawable {
    @Override
    public boolean isStateful() {
        // Always reports stateful, so state changes are always passed to this drawable.
        return true;
    }

    public StatefulDrawable(ShapeAppearanceModel shapeAppearanceModel) {
        super(shapeAppearanceModel);
    }
}
