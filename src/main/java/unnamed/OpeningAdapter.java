/*
 * Builds explorer rows through ArrayAdapter, then overwrites each row's move text and statistics
 * from its OpeningMove; typeface and useFigurines are read on every getView, so a change to them
 * shows when the rows are drawn again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talviro.pgnviewer.R;

import java.util.List;
import java.util.Locale;

/**
 * Rows of the opening explorer: the move (in figurines when asked), the number of games and the
 * share of White wins, draws and Black wins.
 */
public final class OpeningAdapter extends ArrayAdapter {
    public Context context;
    public Typeface typeface;
    public boolean useFigurines;

    public OpeningAdapter(Context context, int resource, List list) {
        super(context, resource, R.id.opening_move, list);
        this.context = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or recycles the row and puts the item's toString into
        // opening_move, and that text is replaced below.
        View view = super.getView(position, convertView, parent);
        OpeningMove item = (OpeningMove) getItem(position);
        TextView moveView = view.findViewById(R.id.opening_move);
        TextView statsView = view.findViewById(R.id.opening_stats);
        moveView.setTypeface(typeface);
        moveView.setText(GameFileUtils.toFigurineNotation(item.move.getMoveString(), useFigurines));
        // Dividing by at least 1 avoids a division by zero for a move with no games, while the
        // count shown is still the raw item.games.
        int games = Math.max(1, item.games);
        // Losses are whatever remains: 200 games with 90 wins and 60 draws give 50, shown as "200
        // 45% / 30% / 25%"; integer division truncates, so 3 games split 1/1/1 show 33% each.
        int losses = item.games - item.wins - item.draws;
        statsView.setText(String.format(Locale.US, "%d  %d%% / %d%% / %d%%", item.games, 100 * item.wins / games,
                100 * item.draws / games, 100 * losses / games));
        return view;
    }
}
