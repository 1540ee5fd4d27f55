/*
 * Formats each ChessMove row of an ArrayAdapter as a numbered SAN string. The platform row layout
 * supplies a TextView. The text comes from the move's pre-move position, optional replacement of
 * piece letters, and the side to play. The typeface style singles out one move object.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talviro.chess.pgn.ChessMove;

import java.util.List;

/**
 * Lists the continuations of the current move for the variation chooser: move number and SAN, in
 * figurines when asked, the main continuation in bold.
 */
public final class VariationListAdapter extends ArrayAdapter {
    public final Object mainVariation;
    public final boolean figurines;
    public final Typeface typeface;

    public VariationListAdapter(Context context, List moves, Object mainVariation, boolean figurines, Typeface typeface) {
        // simple_list_item_1 is a single TextView, which the cast in getView relies on.
        super(context, android.R.layout.simple_list_item_1, moves);
        this.mainVariation = mainVariation;
        this.figurines = figurines;
        this.typeface = typeface;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        ChessMove move = (ChessMove) getItem(position);
        // Integer division: a getFullmoveNumber() of 4 or 5 both show as 3, and 0 or 1 both as 1.
        int number = move.getPreMovePosition().getFullmoveNumber() / 2 + 1;
        String san = move.getMoveString();
        if (figurines) {
            StringBuilder sb = new StringBuilder();
            for (char c : san.toCharArray()) {
                // Uppercase K, Q, R, B and N map to the consecutive Unicode white chess symbols
                // from U+2654, so Nf3 becomes ♘f3. Every other character, such as x, + or a file
                // letter, passes through unchanged.
                int figurine = "KQRBN".indexOf(c);
                sb.append(figurine >= 0 ? (char) ('\u2654' + figurine) : c);
            }
            san = sb.toString();
        }
        // toPlay 0 gives "3. e4", any other value gives "3... e5".
        view.setText(number + (move.getPreMovePosition().getToPlay() == 0 ? ". " : "... ") + san);
        // This is an identity comparison, so only the very object passed as mainVariation is bold;
        // an equal but distinct move stays normal.
        view.setTypeface(typeface, move == mainVariation ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
