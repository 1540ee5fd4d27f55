/*
 * Untyped immutable pair; readers cast first and second back to their real types.
 */
package unnamed;

/**
 * A pair: the PGN reader's (move text, NAG or -1).
 */
public final class ParseResult {
    public final Object first;
    public final Object second;

    public ParseResult(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
