/*
 * Returns a list's size; the getClass call makes a null list fail with NullPointerException.
 */
package unnamed;

import java.util.List;

public abstract class CollectionUtils2 extends BoardProtocolBase {

    public static int sizeOf(List list) {
        list.getClass(); // null check
        return list.size();
    }

}
