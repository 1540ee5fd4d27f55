/*
 * Stores string pairs in one flat array, each key at an even index with its value right after it.
 * Lookups ignore the case of keys, while equality compares the arrays exactly, so case and order
 * both matter there.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StringPairTable {
    public final String[] pairs;

    public StringPairTable(StringListBuilder builder) {
        ArrayList<String> pairsList = builder.values;
        // Copies the builder's list, so later changes to the builder do not reach this table.
        this.pairs = pairsList.toArray(new String[pairsList.size()]);
    }

    public final StringListBuilder toBuilder() {
        StringListBuilder builder = new StringListBuilder((byte) 1);
        Collections.addAll(builder.values, this.pairs);
        return builder;
    }

    /**
     * Returns every value whose key matches ignoring case, in insertion order, as an unmodifiable
     * list, or an empty list when none match.
     */
    public final List findValues(String key) {
        int pairCount = size();

        List values = null;
        for (int i = 0; i < pairCount; i++) {
            if (key.equalsIgnoreCase(getKey(i))) {
                if (values == null) {
                    values = new ArrayList(2);
                }
                values.add(getValue(i));
            }
        }

        if (values != null) {
            return Collections.unmodifiableList(values);
        } else {
            return Collections.emptyList();
        }
    }

    public final String getKey(int index) {
        return pairs[index * 2];
    }

    public final String getValue(int index) {
        return pairs[index * 2 + 1];
    }

    public final int size() {
        // An odd-length array leaves its last element out of every pair count.
        return pairs.length / 2;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof StringPairTable && Arrays.equals(((StringPairTable) other).pairs, pairs);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(pairs);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, size = size(); i < size; i++) {
            sb.append(getKey(i)).append(": ").append(getValue(i)).append("\n");
        }
        return sb.toString();
    }

    public final String lookup(String key) {
        // Scans from the last pair backwards, so with duplicate keys the latest value wins, e.g.
        // pairs a=1, A=2 give "2" for "a".
        for (int i = pairs.length - 2; i >= 0; i -= 2) {
            if (key.equalsIgnoreCase(pairs[i])) {
                return pairs[i + 1];
            }
        }
        return null;
    }
}
