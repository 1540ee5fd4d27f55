/*
 * Dispatches the position editor's buttons by kind to the fragment. The piece kinds select a setup
 * piece, and the other kinds handle the colour toggle, the whole-board reset or the activity's
 * set-position action. After every change of selection it calls updateSelectedPieces.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.talviro.chess.pgn.wrapper.ChessData;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.pgnviewer.activity.PositionEditorActivity;
import com.talviro.pgnviewer.activity.PositionEditorFragment;

/**
 * Clicks in the position editor: kinds 0-5 pick king, queen, rook, bishop, knight or pawn for
 * placing; 6 sets the position; 7 switches the palette between white and black pieces; 8 puts up
 * the initial position, or clears the board when it already shows the initial position.
 */
public final class PieceClickListener implements View.OnClickListener {
    /**
     * Indexed by kinds 0 to 5, so this order must match the buttons' kinds; a kind of 9 or more
     * falls to default and throws ArrayIndexOutOfBoundsException.
     */
    private static final ChessData.Piece[] PIECES = {
            ChessData.Piece.KING, ChessData.Piece.QUEEN, ChessData.Piece.ROOK,
            ChessData.Piece.BISHOP, ChessData.Piece.KNIGHT, ChessData.Piece.PAWN
    };
    public final PositionEditorFragment fragment;
    public final byte kind;

    public PieceClickListener(PositionEditorFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        PositionEditorFragment f = fragment;
        switch (kind) {
            case 6: {
                Activity activity = f.getActivity();
                // Only a PositionEditorActivity host handles the set-position action, and in any
                // other host the click does nothing.
                if (activity instanceof PositionEditorActivity) {
                    ((PositionEditorActivity) activity).onSetPositionClick(v);
                }
                break;
            }
            case 7:
                // The palette colour follows whiteAtBottom here, and the icons are redrawn before
                // the selection is rebuilt.
                f.whiteAtBottom = !f.whiteAtBottom;
                f.updatePieceIcons();
                // the selected piece keeps its type in the new colour
                ChessData.Piece selected = f.selectedPiece;
                // The selection is cleared first, so selectSetupPiece starts from no selection
                // when it selects the same type again.
                f.selectedPiece = ChessData.Piece.NONE;
                f.selectSetupPiece(selected);
                f.updateSelectedPieces();
                break;
            case 8: {
                ChessPosition initial = new ChessPosition();
                ChessPosition position;
                // Compares against a fresh initial position: from any other board the first press
                // gives the initial position, and a second press on it gives an empty board.
                if (f.position.hasSameBoard(initial)) {
                    position = new ChessPosition();
                    position.clearBoard();
                } else {
                    position = initial;
                }
                f.position = position;
                // The new position is handed to the board view and redrawn, and the legality
                // display and Chess960 picker are updated, so all of them follow the new position.
                f.board.setSetupPosition(position);
                f.board.invalidate();
                f.updateLegality(f.position);
                f.syncChess960Picker();
                break;
            }
            default:
                f.selectSetupPiece(PIECES[kind]);
                f.updateSelectedPieces();
                break;
        }
    }
}
