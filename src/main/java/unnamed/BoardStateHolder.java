/*
 * Adds a pieces content holder to StateHolderBase, null until assigned.
 */
package unnamed;

public abstract class BoardStateHolder extends StateHolderBase {
	public ContentHolder pieces = null;
}
