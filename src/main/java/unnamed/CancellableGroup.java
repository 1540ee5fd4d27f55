/*
 * On close, calls cancel(true) on each held item, which must therefore all be Cancellable, then
 * empties the list so a later close finds nothing left.
 */
package unnamed;

public class CancellableGroup extends ClosableScope {
    public static final ViewUtils sentinel = new ViewUtils((byte) 1);
    public final ItemList items = new ItemList();
    public boolean disposed = false;

    @Override
    public final void onClosed() {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            ((Cancellable) items.get(i)).cancel(true);
        }
        items.clear();
    }
}
