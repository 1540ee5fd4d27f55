/*
 * Holds two RecyclerView ItemHolderInfo slots and a count, with instances taken from a shared pool
 * of up to 20.
 */
package unnamed;

import androidx.core.util.Pools;
import androidx.recyclerview.widget.RecyclerView;

public final class RecyclablePair {

    public static final Pools.SimplePool pool = new Pools.SimplePool(20);
    public RecyclerView.ItemAnimator.ItemHolderInfo first;
    public RecyclerView.ItemAnimator.ItemHolderInfo second;
    public int count;

    /**
     * Returns a pooled instance with its fields as they were left, or a new empty one when the
     * pool is empty.
     */
    public static RecyclablePair obtain() {
        RecyclablePair res = (RecyclablePair) pool.acquire();
        return res == null
                ? new RecyclablePair()
                : res;
    }
}
