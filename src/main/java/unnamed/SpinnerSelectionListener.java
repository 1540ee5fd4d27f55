/*
 * Spinner listener that parses the selected entry as an integer and writes it into the en passant
 * field of a position editor fragment. An elementId of 0 targets the eboard editor, and any other
 * id targets the plain editor. The fragment passed in must be of the matching type, or the cast
 * fails when an item is selected.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.talviro.pgnviewer.activity.PositionEditorFragment;
import com.talviro.pgnviewer.activity.eboard.EboardPositionEditorFragment;

import java.util.List;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final byte elementId;
    public final Fragment fragment;
    public final List items;

    private void ignoreSelectionOne(AdapterView adapterView) {
    }

    private void ignoreSelectionTwo(AdapterView adapterView) {
    }

    public SpinnerSelectionListener(Fragment fragment, List arrayList, byte id) {
        this.elementId = id;
        this.items = arrayList;
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int pos, long id) {
        byte elementId = this.elementId;
        List key = this.items;
        Fragment baseFrag = this.fragment;
        switch (elementId) {
            case 0: {
                // pos indexes the list directly, so the list must be in the same order as the
                // spinner's adapter. An entry that does not parse, such as a text placeholder,
                // stores -1.
                String str = (String) key.get(pos);
                try {
                    ((EboardPositionEditorFragment) baseFrag).enPassantSquare = Integer.parseInt(str);
                } catch (NumberFormatException ignored) {
                    ((EboardPositionEditorFragment) baseFrag).enPassantSquare = -1;
                }
                break;
            }
            default: {
                String str = (String) key.get(pos);
                try {
                    ((PositionEditorFragment) baseFrag).enPassantSquare = Integer.parseInt(str);
                } catch (NumberFormatException ignored) {
                    ((PositionEditorFragment) baseFrag).enPassantSquare = -1;
                }
                break;
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        byte elementId = this.elementId;
    }
}
