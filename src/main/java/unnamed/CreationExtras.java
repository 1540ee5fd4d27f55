/*
 * Holds a map of extras whose contents alone decide equality, hash code and string form.
 */
package unnamed;

import java.util.LinkedHashMap;

public abstract class CreationExtras {
    public final LinkedHashMap extras = new LinkedHashMap();

    /**
     * Any two instances with equal maps are equal, even across different subclasses; map equality
     * ignores insertion order.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof CreationExtras) {
            if (extras.equals(((CreationExtras) obj).extras)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.extras.hashCode();
    }

    @Override
    public final String toString() {
        return "CreationExtras(extras=" + this.extras + ")";
    }
}
