/*
 * Item-selection listener whose target and action depend on kind. Kind 0 sets an op mode from the
 * position, and kind 1 mirrors the position onto a ListPopupWindow's list view. Any other kind
 * stores the position as a SaveGameActivity's selected result index.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.ListPopupWindow;

import com.talviro.pgnviewer.activity.SaveGameActivity;

public final class SelectionListener implements AdapterView.OnItemSelectedListener {

    public final byte kind;
    public final Object target;

    public SelectionListener(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void clearSelection(AdapterView adapterView) {
    }

    private final void resetSelection(AdapterView adapterView) {
    }

    private final void noOpSelection(AdapterView adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // The target is cast per kind, so it must match the kind given to the constructor or a
        // ClassCastException follows.
        switch(this.kind) {
            case 0:
                OpModeItem item = (OpModeItem) this.target;
                item.setOpMode(position);

                return;
            case 1:
                var selectedItemId = position;
                ListPopupWindow popup = (ListPopupWindow) this.target;
                // The list selection is unhidden only for a real position, and only while the
                // drop-down list exists (setListSelectionHidden is package-private in appcompat;
                // the public list takes the selection instead).
                if (selectedItemId != -1 && popup.getListView() != null) {
                    popup.getListView().setSelection(selectedItemId);
                }

                return;
            default:
                ((SaveGameActivity) this.target).selectedResultIndex = position;

                return;
        }
    }

    /**
     * Clearing the selection leaves the op mode, the popup list and the stored index as they were.
     */
    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
