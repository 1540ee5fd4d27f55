/*
 * Forwards a tap on a row to that row's radio button, so the whole row acts as a tap target.
 */
package unnamed;

import android.view.View;
import android.widget.RadioButton;

/**
 * A tap anywhere on a row of the board colours (kind 0) or piece set (kind 1) list checks the
 * row's radio button, whose id is the row position.
 */
public final class RowClickListener implements View.OnClickListener {
    public final PreferenceListAdapter adapter;
    public final int position;
    public final byte kind;

    public RowClickListener(PreferenceListAdapter adapter, int position, byte kind) {
        this.adapter = adapter;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void onClick(View row) {
        // Finds the button by the row position used as its view id, and does nothing if none is
        // found; checking a button that is already checked fires no change listener.
        RadioButton radioButton = row.findViewById(position);
        if (radioButton != null)
            radioButton.setChecked(true);
    }
}
