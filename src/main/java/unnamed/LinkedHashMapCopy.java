/*
 * Creates an instance seeded via putAll from another's a, defaulting to DefaultMaps.DEFAULT.
 */
package unnamed;

public final class LinkedHashMapCopy extends kh {
    public LinkedHashMapCopy(kh creationExtras) {
        creationExtras.getClass();
        this.a.putAll(creationExtras.a);
    }

    public LinkedHashMapCopy() {
        this(DefaultMaps.DEFAULT);
    }
}
