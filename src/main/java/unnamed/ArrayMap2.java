/*
 * Full Map built on BaseArrayMap's storage, adding bulk key checks and removal, a pre-sized
 * putAll, and key, value and entry views. Each view is created on first request and cached in a
 * field, so repeated calls return the same object bound to this map.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class ArrayMap2 extends BaseArrayMap implements Map {
    /**
     * Created lazily by entrySet and reused afterwards; the keySetView and valuesView fields below
     * follow the same pattern.
     */
    public EntrySetView entrySetView;
    public KeySetView keySetView;
    public ValuesView valuesView;

    /**
     * Stops at the first key not present; an empty collection yields true.
     */
    public final boolean containsAllKeys(Collection collection) {
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (!super.containsKey(obj))
                return false;
        }
    	return true;
    }

    /**
     * Reports whether at least one key was removed by comparing the size before and after; absent
     * or repeated keys change nothing.
     */
    public final boolean removeAllKeys(Collection collection) {
        int i = size;
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            super.remove(obj);
        }
        return i != size;
    }

    public ArrayMap2(int i) {
        super(i);
    }

    @Override
    public final Set keySet() {
        KeySetView keyset = keySetView;
        if (keyset == null) {
        	keyset = new KeySetView(this);
        	keySetView = keyset;
        }
        return keyset;
    }

    @Override
    public final void putAll(Map map) {
        int i = size;
        // Grows once to the sum of both sizes, which overestimates when keys overlap, so each put
        // does not trigger its own growth.
        ensureCapacity(map.size() + i);
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final Collection values() {
        ValuesView collection = valuesView;
        if (collection == null) {
        	collection = new ValuesView(this);
        	valuesView = collection;
        }
        return collection;
    }

    @Override
    public final Set entrySet() {
        EntrySetView entryset = entrySetView;
        if (entryset == null) {
        	entryset = new EntrySetView(this);
        	entrySetView = entryset;
        }
        return entryset;
    }

    /**
     * Builds a new map from an existing BaseArrayMap through the base constructor.
     */
    public ArrayMap2(BaseArrayMap arrayMap) {
        super(arrayMap);
    }
}
