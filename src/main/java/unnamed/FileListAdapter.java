/*
 * Adapter for file picker rows that keeps full paths as items but shows only the last name part of
 * each path.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

/**
 * Rows of the file picker: full paths, shown by their last name part.
 */
public final class FileListAdapter extends ArrayAdapter<String> {
    public final int textViewResourceId;

    public FileListAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super fills the row with the full path first; the name then replaces it in the TextView
        // with textViewResourceId, so "/x/games/a.pgn" shows as "a.pgn". The row layout must
        // contain that id.
        View view = super.getView(position, convertView, parent);
        String path = getItem(position);
        if (path != null)
            ((TextView) view.findViewById(textViewResourceId)).setText(new File(path).getName());
        return view;
    }
}
