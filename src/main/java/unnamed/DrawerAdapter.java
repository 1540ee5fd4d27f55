/*
 * ArrayAdapter that reuses or inflates one row layout for every item and shows only the parts that
 * item fills. The mode spinner is rebuilt on every bind and wired to a SelectionListener for that
 * row's item.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.talviro.pgnviewer.R;

import java.util.List;

/**
 * Rows of the navigation drawer: the View/Edit/Guess mode selector, section headers (items with
 * a tag) and action items (label and key).
 */
public final class DrawerAdapter extends ArrayAdapter<OpModeItem> {
    public Context context;
    public List<OpModeItem> items;
    public int layoutId;
    public final byte kind;

    public DrawerAdapter(Context context, int layoutId, List<OpModeItem> items, byte kind) {
        super(context, layoutId, items);
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.kind = kind;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still carries the previous item's visibility, so every part's visibility
        // is set again below.
        View row = convertView != null ? convertView
            : LayoutInflater.from(context).inflate(layoutId, parent, false);
        OpModeItem item = items.get(position);
        Spinner modeSpinner = row.findViewById(R.id.drawer_mode_spinner);
        TextView header = row.findViewById(R.id.drawer_item_header);
        TextView label = row.findViewById(R.id.drawer_item_label);
        modeSpinner.setVisibility(item.isModeSelector ? View.VISIBLE : View.GONE);
        header.setVisibility(item.tag != null ? View.VISIBLE : View.GONE);
        label.setVisibility(item.label != null ? View.VISIBLE : View.GONE);
        if (item.isModeSelector) {
            // The entries follow the OpMode ordinals stored in the preference opMode.
            CharSequence[] modes = {context.getText(R.string.view_mode), context.getText(R.string.edit_mode),
                context.getText(R.string.guess_the_move_mode)};
            ArrayAdapter<CharSequence> modeAdapter =
                new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, modes);
            modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Clearing the listener first keeps the previous item's listener from receiving
            // selection changes made while this row is set up.
            modeSpinner.setOnItemSelectedListener(null);
            modeSpinner.setAdapter(modeAdapter);
            // item.opMode indexes modes: 0 selects view mode, 1 edit mode and 2 guess-the-move
            // mode.
            modeSpinner.setSelection(item.opMode, false);
            modeSpinner.setOnItemSelectedListener(new SelectionListener(item, (byte) 0));
        }
        // Texts are set even on hidden views; a null tag or label simply leaves the field empty.
        header.setText(item.tag);
        label.setText(item.label);
        return row;
    }
}
