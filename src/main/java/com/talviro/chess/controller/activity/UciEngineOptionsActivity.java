/*
 * Builds a settings screen from the options the current UCI engine reports. onCreate starts the
 * engine named in "uciEngineFile", or the built-in one from the native library directory when that
 * is empty. It copies the engine's option list, closes the engine, and adds one preference per
 * option to the "uciOptions" category. setSummaryWithDefault and the two add helpers make each
 * summary show the stored value and, when it differs, the engine default.
 */
package com.talviro.chess.controller.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.talviro.chess.uci.UciException;
import com.talviro.pgnviewer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import net.simonvt.widget.NumberPickerPreference;

import unnamed.AndroidHelpers;
import unnamed.ArgumentChecker;
import unnamed.ChessEngineAdapter;
import unnamed.EngineSession;
import unnamed.NumberPickerChangeListener;
import unnamed.PreferenceChangeListener;
import unnamed.SerializationUtils;
import unnamed.UciOption;

public class UciEngineOptionsActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.uci_preferences);

        // Preferences are added to this category from uci_preferences; the engine is started only
        // to read its options and is closed right after.
        PreferenceCategory category = (PreferenceCategory) this.findPreference("uciOptions");
        ArrayList<UciOption> options = null;

        String engineFileName = PreferenceManager.getDefaultSharedPreferences(this).getString("uciEngineFile", "");

        if(engineFileName.length() <= 0) {
            ApplicationInfo appInfo = getApplicationInfo();
            engineFileName = appInfo.nativeLibraryDir + File.separator + ChessEngineAdapter.engineFileName();
        }

        EngineSession engine = new EngineSession(new ChessEngineAdapter(this), engineFileName, PreferenceManager.getDefaultSharedPreferences(this));
        try {
            engine.start();

            // Only the list reference is taken while holding the list's lock; the list itself is
            // not copied.
            synchronized(engine.options) {
                options = engine.options;
            }
            engine.close();

            setTitle(engine.engineName);


            for (UciOption opt : options) {


                // The widget is chosen by the option type's ordinal: 0 becomes a checkbox, 1 a
                // number picker, 3 a choice list, and 2 or 4 a text field. Any other ordinal adds
                // nothing.
                switch (opt.type.ordinal()) {
                    case 0:{
                        String title = opt.title;
                        String key = opt.key;
                        String defaultValue = opt.defaultValue;
                        CheckBoxPreference v = new CheckBoxPreference(this);
                        v.setKey(key);
                        v.setTitle(title);
                        // The checkbox starts from the engine default, where "true" in any letter
                        // case, such as "True", means checked.
                        if(defaultValue.toLowerCase(Locale.getDefault()).equals("true")) {
                            v.setChecked(true);
                        } else {
                            v.setChecked(false);
                        }
                        category.addPreference(v);
                        break;}
                    case 3:{
                        String title = opt.title;
                        String key = opt.key;
                        CharSequence[] values = opt.choices;
                        String defaultValue = opt.defaultValue;
                        ListPreference v = new ListPreference(this);
                        v.setKey(key);
                        v.setTitle(title);
                        v.setDefaultValue(defaultValue);
                        // The same strings serve as displayed entries and stored values, so the
                        // stored value is the engine's own choice text.
                        v.setEntryValues(values);
                        v.setEntries(values);
                        String currentValue = PreferenceManager.getDefaultSharedPreferences(this).getString(key, defaultValue);
                        setSummaryWithDefault(v, currentValue, defaultValue);
                        v.setOnPreferenceChangeListener(new PreferenceChangeListener(this, v, defaultValue, (byte) 0));
                        category.addPreference(v);
                        break;}
                    case 1:{
                        String title = opt.title;
                        String key = opt.key;
                        int min = opt.min;
                        int max = opt.max;
                        if(!title.equals("MultiPV")) { // MultiPV is not offered here
                            // A default that is not an integer makes Integer.valueOf throw
                            // NumberFormatException, which the UciException handler below does not
                            // catch.
                            int defaultValue = Integer.valueOf(opt.defaultValue);
                            addNumberPickerPreference(category, key, title, defaultValue, min, max);
                        }
                        break;}
                    case 2:
                    case 4:{
                        String title = opt.title;
                        String key = opt.key;
                        String defaultValue = opt.defaultValue;
                        addEditTextPreference(category, key, title, defaultValue);
                        break;}
                    default:
                        break;

                }
            }

        } catch (UciException e) {
            // If the engine fails to start, the category stays empty and only a message is shown.
            Toast.makeText(this, R.string.engine_start_error, Toast.LENGTH_LONG).show();
            Log.e("PGN", "Engine start error", e);
        }


        // apply window insets to the content view
        View mainView = findViewById(android.R.id.content);
        if (mainView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(mainView, new ArgumentChecker((byte) 15));
        }


    }

    /**
     * Example: current "64" with default "64" shows "64", and current "128" with default "64"
     * shows "128 (default=64)". The comparison uses String.equals, so a match needs the default to
     * be a String with the same text.
     */
    public static void setSummaryWithDefault(Preference pref, String currentValue, CharSequence defaultValue) {
        if(currentValue.equals(defaultValue)) {
            pref.setSummary(currentValue);
        } else {
            pref.setSummary(currentValue + " (default=" + defaultValue + ")");
        }
    }

    public final void addEditTextPreference(PreferenceCategory category, String key, String title, String defaultValue) {
        EditTextPreference v = new EditTextPreference(this);
        v.setKey(key);
        v.setTitle(title);
        v.setText(defaultValue);
        // The summary shows the stored value, or the engine default when the key has never been
        // saved.
        String currentValue = PreferenceManager.getDefaultSharedPreferences(this).getString(key, defaultValue);
        setSummaryWithDefault(v, currentValue, defaultValue);
        v.setOnPreferenceChangeListener(new PreferenceChangeListener(this, v, defaultValue, (byte) 1));
        category.addPreference(v);
    }

    public final void addNumberPickerPreference(PreferenceCategory category, String key, String title, int defaultValue, int min, int max) {
        NumberPickerPreference v = new NumberPickerPreference(this);
        v.setKey(key);
        v.setTitle(title);
        v.minValue = min;
        v.maxValue = max;
        v.setDefaultValue(defaultValue);
        // Number options are read as ints, so the key must hold an int; defaultValue+"" turns the
        // default into a String for the comparison in setSummaryWithDefault.
        int currentValue = PreferenceManager.getDefaultSharedPreferences(this).getInt(key, defaultValue);

        setSummaryWithDefault(v, SerializationUtils.concatStringInt("", currentValue), defaultValue + "");
        v.setOnPreferenceChangeListener(new NumberPickerChangeListener(this, v, defaultValue));
        category.addPreference(v);
    }

    /**
     * Handles request code 251: any result other than RESULT_OK passes the license-check error
     * text to AndroidHelpers.linkifyAndShow. Other codes go to the superclass.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 251:
                if(resultCode==RESULT_OK) {
                    // good
                } else {
                    AndroidHelpers.linkifyAndShow(this, new SpannableString(getText(R.string.error_license_check)));
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
