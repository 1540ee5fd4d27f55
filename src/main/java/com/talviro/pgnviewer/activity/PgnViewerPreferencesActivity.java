/*
 * Builds the preference screen from an XML resource and adjusts it before it is shown. The default
 * preferences XML is used unless the starting intent carries extras; in that case the resource id
 * stored under the preferencesResourceId key is loaded instead. A board flag read from
 * AppPreferences then decides whether the eBoard list is emptied or the LED intensity setting is
 * hidden. On API level 33 and above, the language entry is removed from its category.
 */
package com.talviro.pgnviewer.activity;

import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;

import com.talviro.chess.view.preference.SeekBarPreference;
import com.talviro.pgnviewer.R;

import unnamed.AndroidHelpers;
import unnamed.AppPreferences;

public class PgnViewerPreferencesActivity extends android.preference.PreferenceActivity {

	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Apply persisted language preference
		AppPreferences prefs = new AppPreferences(this);
		AndroidHelpers.setLocale(this, prefs.getLanguage());

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			addPreferencesFromResource(R.xml.preferences);
		} else {
			// Any non-null extras bundle takes this path, so a caller that passes extras must put
			// the resource id under this key.
			addPreferencesFromResource(extras.getInt("com.talviro.pgnviewer.preferencesResourceId"));
		}

		setTitle(R.string.menu_preferences);

		// Empty the eboard choices when Chessnut Evo is enabled, otherwise hide the LED intensity setting
		boolean chessnutEvo = prefs.isChessnutEvo();
		if (chessnutEvo) {
			ListPreference eboardPref = (ListPreference) findPreference("eBoard");
			if (eboardPref != null) {
				// Set empty entries so the preference displays nothing
				eboardPref.setEntries(new CharSequence[0]);
				eboardPref.setEntryValues(new CharSequence[0]);
			}
		} else {
			SeekBarPreference chessnutEvoLedPref = (SeekBarPreference) findPreference("chessnutEvoLedIntensity");
			if (chessnutEvoLedPref != null) {
				// The setting stays on the screen but is disabled, made invisible when its
				// container view exists, and given an empty title and summary.
				chessnutEvoLedPref.seekBarEnabled = false;
				View containerView = chessnutEvoLedPref.containerView;
				if (containerView != null) {
					containerView.setVisibility(View.INVISIBLE);
				}
				chessnutEvoLedPref.setSummary("");
				chessnutEvoLedPref.setTitle("");
			}
		}

		// Remove the language preference from its category when SDK >= 33.
		if (Build.VERSION.SDK_INT >= 33 && findPreference("language") != null) {
			for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
				Preference pref = getPreferenceScreen().getPreference(i);
				if (pref instanceof android.preference.PreferenceCategory) {
					android.preference.PreferenceCategory category = (android.preference.PreferenceCategory) pref;
					android.preference.Preference found = category.findPreference("language");
					if (found != null) {
						category.removePreference(found);
						// Returning ends onCreate at the first match; since this is the last step,
						// nothing else is skipped. Only categories placed directly on the screen
						// are searched.
						return;
					}
				}
			}
		}
	}
}
