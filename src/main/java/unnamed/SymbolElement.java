/*
 * Decoder element whose tag name is "symbol", also marked as a SymbolMarker.
 */
package unnamed;

public final class SymbolElement
extends AbstractDecoder
implements SymbolMarker
{
	@Override
	public final String getTagName()
	{
		return "symbol";
	}
}
