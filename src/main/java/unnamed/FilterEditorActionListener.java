/*
 * Editor action handler on the game list's filter field; it only hides the keyboard and drops
 * focus, because filtering already happens while typing.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.talviro.pgnviewer.activity.GameListFragment;

/**
 * Closes the keyboard when the filter text is confirmed; the list is already filtered.
 */
public final class FilterEditorActionListener implements TextView.OnEditorActionListener {
    public final GameListFragment fragment;

    public FilterEditorActionListener(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        v.clearFocus();
        // Returns true for every action id, so the editor's default action does not run as well.
        return true;
    }
}
