/*
 * Single callback that receives the new flipped state after a board flip.
 */
package unnamed;

/**
 * Told when the board orientation detection (ContextDrawables.flipBoardIfNeeded) flips the board.
 */
public interface PositionListener {
    void onFlipChanged(boolean flipped);
}
