/*
 * Result of matching a board reading. An index of -1 with a null move means nothing matched, so
 * check before casting move.
 */
package unnamed;

/**
 * A move of the game matched by a board reading, with its index among the candidate moves (-1 and
 * null when none matches).
 */
public final class MoveMatch {
    public final int index;
    public final Object move;

    public MoveMatch(int index, Object move) {
        this.index = index;
        this.move = move;
    }
}
