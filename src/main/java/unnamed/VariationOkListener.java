/*
 * Turns a confirmed multi-choice dialog into fragment.addVariations calls, one per EvaluationScore
 * in lines whose index is in indices. The dialog's own selection arguments are ignored. The result
 * depends only on the two lists as they stand when OK is pressed.
 */
package unnamed;

import android.content.DialogInterface;

import com.talviro.pgnviewer.activity.GameViewerFragment;

import java.util.List;

/**
 * OK of the "choose variation(s) to add" dialog: adds the engine lines whose indices are still
 * checked.
 */
public final class VariationOkListener implements DialogInterface.OnClickListener {
    public final GameViewerFragment fragment;
    public final List indices;
    public final List lines;
    public final byte kind;

    public VariationOkListener(GameViewerFragment fragment, List indices, List lines, byte kind) {
        this.fragment = fragment;
        this.indices = indices;
        this.lines = lines;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Lines are added in their own order, not the order their indices were checked. An index
        // listed twice still adds its line once, and indices at or beyond lines.size() are never
        // reached.
        for (int i = 0; i < lines.size(); i++) {
            if (indices.contains(Integer.valueOf(i))) {
                // Every selected entry of lines must be an EvaluationScore, or the cast throws
                // ClassCastException.
                fragment.addVariations((EvaluationScore) lines.get(i));
            }
        }
    }
}
