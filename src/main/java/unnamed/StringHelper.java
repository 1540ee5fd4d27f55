/*
 * Concatenates three strings in order; by Java's string concatenation, a null argument appears as
 * the text "null".
 */
package unnamed;

/**
 * String joining.
 */
public final class StringHelper {
    public static String concat(String a, String b, String c) {
        return a + b + c;
    }
}
