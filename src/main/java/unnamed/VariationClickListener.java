/*
 * Turns a tap on a row into a played move. The tapped ChessMove's wrapped move is looked up again
 * in the same list through GameViewerFragment.findMatchingMove. The match and the Integer paired
 * with it go to the fragment's board.playMove.
 */
package unnamed;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.pgnviewer.activity.GameViewerFragment;

import java.util.ArrayList;

/**
 * A tap in the variation list plays the chosen continuation; showing its position hides the list.
 */
public final class VariationClickListener implements AdapterView.OnItemClickListener {
    public final GameViewerFragment fragment;
    public final ArrayList moves;
    public final byte kind;

    public VariationClickListener(GameViewerFragment fragment, ArrayList moves, byte kind) {
        this.fragment = fragment;
        this.moves = moves;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes moves directly, so the adapter must show this same list in the same
        // order. The Pair carries a ChessMove first and an Integer second.
        Pair pair = GameViewerFragment.findMatchingMove(((ChessMove) moves.get(position)).getWrappedMove(), moves);
        ChessMove move = (ChessMove) pair.first;
        // When the lookup gives no move, the tap does nothing.
        if (move != null) {
            fragment.board.playMove(move, (Integer) pair.second);
        }
    }
}
