/*
 * Callback invoked for each adapter update. It applies the op and shifts item positions for adds,
 * moves, changes and removals. Removals of invisible items are handled apart from removals of
 * items that are laid out or new.
 */
package unnamed;

/**
 * Receives the adapter changes PgnDataFile kind 1 dispatches (as RecyclerView's
 * AdapterHelper.Callback).
 */
public interface AdapterCallback {
    void onDispatch(UpdateOp op);

    void offsetForAdd(int positionStart, int itemCount);

    void offsetForMove(int from, int to);

    void markItemsChanged(int positionStart, int itemCount);

    void offsetPositionsForRemovingInvisible(int positionStart, int itemCount);

    void offsetPositionsForRemovingLaidOutOrNewView(int positionStart, int itemCount);
}
