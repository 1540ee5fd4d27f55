/*
 * Spinner selection callback that writes the chosen position into one of two char fields of the
 * annotation editor, with kind choosing the field.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.talviro.pgnviewer.activity.AnnotationEditorFragment;

/**
 * Records the symbol chosen in one of the annotation editor's spinners as its index: kind 1 the
 * move symbol (moveNag), kind 0 the evaluation symbol (evaluationNag). Index 0 is "no symbol".
 */
public final class SymbolSelectionListener implements AdapterView.OnItemSelectedListener {
    public final AnnotationEditorFragment fragment;
    public final byte kind;

    public SymbolSelectionListener(AnnotationEditorFragment fragment, byte kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only kind 1 writes moveNag; every other kind value, not just 0, writes evaluationNag.
        if (kind == 1) {
            // The position is cast to char, so what is stored is the item index, not the item's
            // text.
            fragment.moveNag = (char) position;
        } else {
            fragment.evaluationNag = (char) position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
