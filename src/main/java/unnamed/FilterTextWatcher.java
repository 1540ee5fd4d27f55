/*
 * Text watcher on the filter field that filters the game list adapter again on each change.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.talviro.pgnviewer.activity.GameListFragment;

/**
 * Filters the game list while the filter text is typed.
 */
public final class FilterTextWatcher implements TextWatcher {
    public final GameListFragment fragment;

    public FilterTextWatcher(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The text is also kept on the fragment; Filter.filter runs asynchronously and updates the
        // adapter when it is done.
        fragment.filterText = s;
        fragment.adapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
