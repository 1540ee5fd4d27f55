/*
 * Turns a tapped promotion piece into a legal move from the walker's current position and passes
 * it to the board listener as a made move.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessData;
import com.talviro.chess.view.Board;
import com.talviro.util.Optional;

/**
 * A tap on a piece of the promotion dialog makes the promotion move with that piece, hands it to
 * the board's listener and closes the dialog.
 */
public final class PromotionPieceClickListener implements AdapterView.OnItemClickListener {
    public final Board board;
    public final int from;
    public final int to;
    public final DialogInterface dialog;

    public PromotionPieceClickListener(Board board, int from, int to, DialogInterface dialog) {
        this.board = board;
        this.from = from;
        this.to = to;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The adapter's pieces are piece codes: the type in bits 0 to 2, the colour in bit 7
        // (its getItem gives the position, not the code).
        int code = (Integer) ((PromotionListAdapter) parent.getAdapter()).pieces.get(position);
        // The low three bits index Piece.values(), so the type order in the codes must match the
        // enum order; from and to are the squares captured at construction.
        Optional move = Board.findMove(board.walker.getCurrentPosition(), from, to, ChessData.Piece.values()[code & 7]);
        // When no matching move exists or the board has no listener, nothing is played.
        if (move.isPresent() && board.boardListener.isPresent()) {
            ((MoveListener) board.boardListener.get()).onMoveMade((ChessMove) move.get());
        }
        // The dialog closes in every case, so a failed lookup also ends the promotion.
        dialog.dismiss();
    }
}
