/*
 * Adapter for game list rows, each a GameListItem. Rows show the item's HTML title and summary,
 * while ArrayAdapter's filter compares against each item's toString, which is its searchText.
 */
package unnamed;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talviro.pgnviewer.R;

/**
 * Rows of the game list: players (with Elo) and a summary line. The filter matches the row text.
 */
public final class GameListAdapter extends ArrayAdapter<GameListItem> {
    public Activity activity;

    public GameListAdapter(Activity activity, int textViewResourceId) {
        super(activity, R.layout.gamelist_item, textViewResourceId);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super sets the TextView with textViewResourceId to toString(), the search text; the two
        // fields below then show the formatted title and summary.
        View view = super.getView(position, convertView, parent);
        GameListItem item = getItem(position);
        // Both strings are parsed as HTML, so markup in title and summaryHtml is rendered.
        if (item != null) {
            ((TextView) view.findViewById(R.id.item_title)).setText(Html.fromHtml(item.title));
            ((TextView) view.findViewById(R.id.item_summary)).setText(Html.fromHtml(item.summaryHtml));
        }
        return view;
    }
}
