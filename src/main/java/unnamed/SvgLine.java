/*
 * Board overlay element named "line" with two endpoint coordinate pairs.
 */
package unnamed;

public final class SvgLine
extends BaseBoardOverlay
{
	public com.caverock.androidsvg.g x1, y1;
	public com.caverock.androidsvg.g x2, y2;

	@Override
	public final String getTagName()
	{
		return "line";
	}
}
