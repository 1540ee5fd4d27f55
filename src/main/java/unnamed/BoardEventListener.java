/*
 * Lists the callbacks by which e-board drivers and the move matcher report to the game screen.
 * They carry square and whole-board changes as int arrays, moves, highlights, messages and battery
 * readings. They also carry the board id, the board orientation and export progress.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;

/**
 * Events from an e-board driver and from the move matcher, implemented by ChessGameListener.
 */
public interface BoardEventListener {

    void exportToFile(String text, int total, int done);

    void onBoardUpdate(int square, int piece);

    void onCalibrationError();

    void onClear();

    void onEBoardId(String id);

    void onExportFinished();

    void onHighlight(int from, int to, int color);

    void onMessage(String message);

    void onMove(ChessMove move);

    void onMoveAdded(ChessMove move, Integer index);

    void onNavigate();

    void onPieceDataUpdate(int[] board);

    void onPositionSet(int square, int piece, int[] board);

    void onPositionUpdate(int[] board);

    void onRefresh();

    void onReset();

    void onResult(BatteryStatus status);

    void onBoardSync();

    void onToggle(boolean enabled);

    void saveEBoardReversed(boolean reversed);
}
