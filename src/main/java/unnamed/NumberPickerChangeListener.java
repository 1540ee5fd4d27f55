/*
 * Keeps a number option's summary in step with its value by passing both the new value and the
 * default as text.
 */
package unnamed;

import android.preference.Preference;

import com.talviro.chess.controller.activity.UciEngineOptionsActivity;

/**
 * Shows a changed number option in its summary. The new value is always accepted.
 */
public final class NumberPickerChangeListener implements Preference.OnPreferenceChangeListener {
    public final UciEngineOptionsActivity activity;
    public final Preference preference;
    public final int defaultValue;

    public NumberPickerChangeListener(UciEngineOptionsActivity activity, Preference preference, int defaultValue) {
        this.activity = activity;
        this.preference = preference;
        this.defaultValue = defaultValue;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        // The summary goes to the preference captured at construction, not to pref; "" + newValue
        // turns any value into its string, so an Integer 5 becomes "5".
        UciEngineOptionsActivity.setSummaryWithDefault(preference, "" + newValue, "" + defaultValue);
        // Returning true lets the preference store the new value.
        return true;
    }
}
