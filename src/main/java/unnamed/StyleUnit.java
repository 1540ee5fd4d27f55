/*
 * Value type for one reading, whose equality, hash and text form all come from the contents of its
 * int array, so two readings with the same numbers are equal and the text form parses back through
 * the String constructor.
 */
package unnamed;

import java.util.Arrays;

/**
 * One RFID reading of a Certabo square (the 5 id bytes of the stone on it). EMPTY (= NONE) is the
 * all-zero reading of an empty square.
 */
public final class StyleUnit {
    public static final StyleUnit EMPTY = new StyleUnit(new int[5]);
    /**
     * NONE is the same instance as EMPTY, so identity and equals checks agree for both names.
     */
    public static final StyleUnit NONE = EMPTY;

    /**
     * The array is kept as passed, not copied, so writing to it later changes equals and hashCode,
     * including for an instance already used as a map key.
     */
    public final int[] data;

    public StyleUnit(int[] data) {
        this.data = data;
    }

    /**
     * From the stored key form, Arrays.toString(data), e.g. "[1, 2, 3, 4, 5]".
     */
    public StyleUnit(String key) {
        String body = key.replace("[", "").replace("]", "").trim();
        // An empty body yields a zero-length array, because splitting an empty string would give
        // one empty part and parseInt would throw on it.
        String[] parts = body.isEmpty() ? new String[0] : body.split(",");
        this.data = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A part that is not an integer throws NumberFormatException out of the constructor.
            this.data[i] = Integer.parseInt(parts[i].trim());
        }
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof StyleUnit && Arrays.equals(data, ((StyleUnit) obj).data);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public final String toString() {
        return Arrays.toString(data);
    }
}
