/*
 * Spinner adapter that shows the evaluation symbols in the annotation editor fragment's figurine
 * typeface, in both the closed spinner and its drop-down rows.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talviro.pgnviewer.activity.AnnotationEditorFragment;

/**
 * Spinner adapter of the evaluation symbols (=, ∞, ±, ...). The rows use the editor's figurine
 * font, which carries these symbols.
 */
public final class EvaluationAdapter extends ArrayAdapter<CharSequence> {
    public final AnnotationEditorFragment fragment;

    public EvaluationAdapter(AnnotationEditorFragment fragment, Context context, CharSequence[] symbols) {
        // Rows use the platform's simple spinner layout, whose root is a TextView, so withFont
        // finds a view to style.
        super(context, android.R.layout.simple_spinner_item, symbols);
        this.fragment = fragment;
    }

    /**
     * Applied on every call because the framework can hand back a recycled row view; when the
     * fragment has no figurine typeface yet, the row keeps its default font.
     */
    private View withFont(View view) {
        if (view instanceof TextView && fragment.figurineTypeface != null) {
            ((TextView) view).setTypeface(fragment.figurineTypeface);
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withFont(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withFont(super.getDropDownView(position, convertView, parent));
    }
}
