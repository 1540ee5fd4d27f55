/*
 * Runs a list preference of piece sets that finds them at construction by probing the app's
 * assets. The constructor tries every top-level asset name by opening the file that
 * PieceSet.assetMap gives at index 1 for it. Names whose file opens become both the entries and
 * the values, in the order the asset manager lists them. When the dialog opens, it records the
 * current index and clears radioButtons before PreferenceListAdapter kind 1 builds the rows.
 */
package com.talviro.chess.view.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.talviro.chess.view.PieceSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.PreferenceListAdapter;

/**
 * Piece sets: every asset folder holding PieceSet's piece files, each drawn as a row with the
 * preview drawable named by the lowercased set name and a radio button (PreferenceListAdapter
 * kind 1). Checking a row stores its set name and closes the dialog.
 */
public class PiecesPreference extends ListPreference {
    public final List<RadioButton> radioButtons = new ArrayList<>();
    public int selectedIndex;
    public final HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    public final Context packageContext;

    public PiecesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.packageContext = context;
        if (getEntries() == null) {
            List<String> sets = new ArrayList<>();
            try {
                for (String name : context.getAssets().list("")) {
                    try {
                        // Opening the file and closing it at once only tests that it exists. A
                        // missing file throws IOException, and that name is skipped.
                        context.getAssets().open(PieceSet.assetMap(name).get(1)).close();
                        sets.add(name);
                    } catch (IOException e) {
                        // not a piece set folder
                    }
                }
            } catch (IOException e) {
                // no assets: no sets
            }
            // With no assets or no matching folder, the entries become an empty array, not null.
            CharSequence[] names = sets.toArray(new CharSequence[0]);
            setEntries(names);
            setEntryValues(names);
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        this.selectedIndex = findIndexOfValue(getValue());
        this.radioButtons.clear();
        builder.setAdapter(new PreferenceListAdapter(this, (byte) 1), null);
        builder.setPositiveButton(null, null);
    }
}
