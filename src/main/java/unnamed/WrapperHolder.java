package unnamed;

/**
 * Pairs an owner with a SharedBuffer of its own. flagged starts false.
 */
public final class WrapperHolder {
	public final EngineHost owner;
	public final SharedBuffer buffer = new SharedBuffer();
	public boolean flagged;

	public WrapperHolder(EngineHost ob) {
		this.flagged = false;
		this.owner = ob;
	}
}
