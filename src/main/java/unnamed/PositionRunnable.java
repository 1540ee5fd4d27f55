/*
 * Captures a board reading and its kind so they can be posted to the UI thread and applied to the
 * listener's controller there.
 */
package unnamed;

/**
 * Hands a board reading to the e-board controller on the UI thread. Kind 1: a full position;
 * kind 0: occupancy only (stones not yet known), which only updates the board state.
 */
public final class PositionRunnable implements Runnable {
    public final ChessGameListener listener;
    public final int[] board;
    public final byte kind;

    public PositionRunnable(ChessGameListener listener, int[] board, byte kind) {
        this.listener = listener;
        this.board = board;
        this.kind = kind;
    }

    @Override
    public final void run() {
        EboardController controller = listener.controller;
        if (kind == 1) {
            controller.onBoardPosition(board);
        } else {
            controller.boardState.setBoard(board);
            controller.updateSyncState();
        }
    }
}
