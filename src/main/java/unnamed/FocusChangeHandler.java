/*
 * Keeps the search form's focused field and stored field values in step; each field's value is
 * written at the moment focus leaves it.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.talviro.pgnviewer.activity.SearchMasterGamesActivity;

/**
 * Focus listener of the master-game search fields: a field that gains focus becomes the
 * activity's focusedView (so a search click can clear it first); a field that loses focus stores
 * its trimmed text in the activity's private preferences under its fieldKeys key.
 */
public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final SearchMasterGamesActivity activity;
    public final SharedPreferences preferences;

    public FocusChangeHandler(SearchMasterGamesActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Attached only to EditText fields; any other view would fail this cast.
        EditText field = (EditText) view;
        if (hasFocus) {
            activity.focusedView = field;
            return;
        }
        // A field with no entry in fieldKeys is not saved.
        String key = (String) activity.fieldKeys.get(field);
        if (key != null) {
            // commit() writes synchronously, so the value is stored before the next field takes
            // focus.
            preferences.edit().putString(key, SearchMasterGamesActivity.getTrimmedText(field)).commit();
        }
    }
}
