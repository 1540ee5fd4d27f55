/*
 * Holds a start CodePointState and a current one, where initialize() resets the current state, the
 * state byte and the pending count. hasEmojiPresentation reads the current state's property table.
 */
package unnamed;

public final class VariationSelectorTracker {
	public CodePointState lookahead;
	public byte state = 1;
	public final CodePointState initialState;
	public int lastCodePoint;
	public int pendingCount;
	public CodePointState currentState;

	public VariationSelectorTracker(CodePointState state) {
		this.initialState = state;
		this.currentState = state;
	}

	public final void initialize() {
		state = 1;
		currentState = initialState;
		pendingCount = 0;
	}

	/**
	 * Checks entry 6 of the table: a lookup result of 0 counts as absent, and otherwise the value
	 * is read at the returned index plus the table's offset.
	 */
	public final boolean hasEmojiPresentation() {
		boolean found;
		PropertyTable subtableProperties = currentState.holder.getTable();
		int tableIndex = subtableProperties.lookup(6);
		if ((tableIndex != 0) && (subtableProperties.values.get(tableIndex + subtableProperties.offset) != 0)) {
			found = true;
		} else {
			// Emoji presentation is also true if the previous code point is VS16
			found = lastCodePoint == 0xFE0F;
		}
		return found;
	}
}
