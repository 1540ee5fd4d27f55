/*
 * Runs a list preference of board colour pairs whose dialog rows come from PreferenceListAdapter
 * instead of the stock list. The constructor uses the built-in colour arrays when the XML gives no
 * entries. Each time the dialog opens, onPrepareDialogBuilder records the index of the current
 * value and empties radioButtons, so the adapter starts from a clean list of buttons.
 */
package com.talviro.chess.view.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.talviro.pgnviewer.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.PreferenceListAdapter;

/**
 * Board colours: a list of "dark light" pairs drawn as rows with a radio button
 * (PreferenceListAdapter kind 0). Checking a row stores its value and closes the dialog.
 */
public class BoardPreference extends ListPreference {
    public final List<RadioButton> radioButtons = new ArrayList<>();
    public int selectedIndex;
    public final Context appContext;

    public BoardPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The application context is kept because it does not hold on to the activity that created
        // the preference.
        this.appContext = context.getApplicationContext();
        if (getEntries() == null) {
            setEntries(R.array.board_colors_entries);
            setEntryValues(R.array.board_colors_values);
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // findIndexOfValue gives -1 when the stored value is not among the entries.
        this.selectedIndex = findIndexOfValue(getValue());
        this.radioButtons.clear();
        builder.setAdapter(new PreferenceListAdapter(this, (byte) 0), null);
        // Without a positive button, checking a row is the only way to choose a value.
        builder.setPositiveButton(null, null);
    }
}
