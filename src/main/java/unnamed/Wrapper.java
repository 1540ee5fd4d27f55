/*
 * Holds a fixed reference to one BoardState, set at construction.
 */
package unnamed;

public final class Wrapper {
    public final BoardState source;

    public Wrapper(BoardState boardState) {
        this.source = boardState;
    }
}
