/*
 * Gathers the four corner treatments, corner sizes and edge styles of a shape, then copies them
 * into a new ShapeAppearanceModel in build.
 */
package unnamed;

public final class ShapeBuilder
{
	public ContextDrawables topLeftCorner, topRightCorner, bottomRightCorner, bottomLeftCorner;
	public CornerSize topLeftSize, topRightSize, bottomRightSize, bottomLeftSize;
	public MultiTypeStyle topLeftEdge, topRightEdge, bottomRightEdge, bottomLeftEdge;

	/**
	 * Defaults are rounded corners of size 0 and edges built from MultiTypeStyle with kind 0, each
	 * part its own instance.
	 */
	public ShapeBuilder()
	{
		topLeftCorner = new RoundedCorner();
		topRightCorner = new RoundedCorner();
		bottomRightCorner = new RoundedCorner();
		bottomLeftCorner = new RoundedCorner();
		topLeftSize = new FixedCornerSize(0.0F);
		topRightSize = new FixedCornerSize(0.0F);
		bottomRightSize = new FixedCornerSize(0.0F);
		bottomLeftSize = new FixedCornerSize(0.0F);
		topLeftEdge = new MultiTypeStyle((byte) 0);
		topRightEdge = new MultiTypeStyle((byte) 0);
		bottomRightEdge = new MultiTypeStyle((byte) 0);
		bottomLeftEdge = new MultiTypeStyle((byte) 0);
	}

	// Leaves all parts unset.
	public ShapeBuilder(int i)
	{
	}

	/**
	 * The model gets the same objects the builder holds, so a later change to one of those objects
	 * shows in both.
	 */
	public final ShapeAppearanceModel build()
	{
		ShapeAppearanceModel model = new ShapeAppearanceModel(0);

		model.topLeftCorner = topLeftCorner;
		model.topRightCorner = topRightCorner;
		model.bottomLeftCorner = bottomLeftCorner;
		model.bottomRightCorner = bottomRightCorner;
		model.topLeftCornerSize = topLeftSize;
		model.topRightCornerSize = topRightSize;
		model.bottomLeftCornerSize = bottomLeftSize;
		model.bottomRightCornerSize = bottomRightSize;
		// The edges are matched by position: top-left to top, top-right to right, bottom-right to
		// bottom and bottom-left to left.
		model.topEdge = topLeftEdge;
		model.rightEdge = topRightEdge;
		model.bottomEdge = bottomRightEdge;
		model.leftEdge = bottomLeftEdge;

		return model;
	}
}
