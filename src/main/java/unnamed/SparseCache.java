/*
 * Maps int keys to SparseEntry objects, creating and storing an entry the first time a key is
 * requested, so later calls return that same entry; entries must be set before use.
 */
package unnamed;

import android.util.SparseArray;

import java.util.Set;

public final class SparseCache {

    public SparseArray entries;
    public int capacity;
    public Set unusedKeys;

    public SparseEntry getOrCreateEntry(int key) {
        SparseArray sparseArray = this.entries;
        SparseEntry entry = (SparseEntry) sparseArray.get(key);
        if (entry == null) {
            entry = new SparseEntry();
            sparseArray.put(key, entry);
        }
        return entry;
    }
}
