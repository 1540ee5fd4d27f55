/*
 * Maps a tapped row to the move at the same position in moves and asks the fragment to play it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.talviro.pgnviewer.activity.GameViewerFragment;

import java.util.List;

/**
 * A tap on a book move of the opening explorer plays it.
 */
public final class OpeningClickListener implements AdapterView.OnItemClickListener {
    public final GameViewerFragment fragment;
    public final List moves;
    public final byte kind;

    public OpeningClickListener(GameViewerFragment fragment, List moves, byte kind) {
        this.fragment = fragment;
        this.moves = moves;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The moves list must be in the same order as the adapter's rows, or the wrong move is
        // played; the kind is not consulted.
        fragment.makeMove(((OpeningMove) moves.get(position)).move, false);
    }
}
