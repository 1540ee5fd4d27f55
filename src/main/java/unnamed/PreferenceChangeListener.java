/*
 * Keeps an engine option's summary in step with its value; both kinds follow the same path.
 */
package unnamed;

import android.preference.Preference;

import com.talviro.chess.controller.activity.UciEngineOptionsActivity;

/**
 * Shows a changed engine option value in its summary: kind 0 for list options, kind 1 for text
 * options. The new value is always accepted.
 */
public final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final UciEngineOptionsActivity activity;
    public final Preference preference;
    public final String defaultValue;
    public final byte kind;

    public PreferenceChangeListener(UciEngineOptionsActivity activity, Preference preference, String defaultValue, byte kind) {
        this.activity = activity;
        this.preference = preference;
        this.defaultValue = defaultValue;
        this.kind = kind;
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        // newValue must be a String, as list and text preferences supply; the summary goes to the
        // preference captured at construction.
        UciEngineOptionsActivity.setSummaryWithDefault(preference, (String) newValue, defaultValue);
        // Returning true lets the preference store the value.
        return true;
    }
}
