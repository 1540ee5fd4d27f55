/*
 * Carries one square and piece value and, when run, passes them to the listener's e-board
 * controller through onBoardSquare.
 */
package unnamed;

/**
 * A square change of an occupancy board (piece lifted or placed), handed to the e-board controller
 * on the UI thread.
 */
public final class BoardUpdateRunnable implements Runnable {
    public final ChessGameListener listener;
    public final int square;
    public final int piece;

    public BoardUpdateRunnable(ChessGameListener listener, int square, int piece) {
        this.listener = listener;
        this.square = square;
        this.piece = piece;
    }

    @Override
    public final void run() {
        // The controller is read when the runnable runs, not when it was made.
        listener.controller.onBoardSquare(square, piece);
    }
}
