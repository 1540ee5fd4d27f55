/*
 * A TimerTask that, when its timer fires, passes the stored trademark string to the board
 * listener's onEBoardId.
 */
package unnamed;

import java.util.TimerTask;

/**
 * Reports the id of a Millennium e-one board once its set-up after detection has been sent.
 */
public final class EOneTask extends TimerTask {
    public final ChessLinkBoard board;
    public final String trademark;

    public EOneTask(ChessLinkBoard board, String trademark) {
        this.board = board;
        this.trademark = trademark;
    }

    @Override
    public final void run() {
        board.listener.onEBoardId(trademark);
    }
}
