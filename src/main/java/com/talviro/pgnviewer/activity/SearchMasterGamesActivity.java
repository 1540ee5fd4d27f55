/*
 * Collects master-game search criteria and hands them back to the calling activity as a result
 * intent. The criteria are either header fields (players, event, site, round, date range, ECO
 * range, result checkboxes) or the board position held as a FEN string. Text fields and checkboxes
 * are loaded from this activity's private preferences when the form is set up and written back on
 * search or clear, so they persist between visits. The FEN comes from the launching intent, can be
 * replaced by a position editor's result, and survives recreation through the saved instance
 * state.
 */
package com.talviro.pgnviewer.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.view.Board;
import com.talviro.pgnviewer.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import unnamed.AndroidHelpers;
import unnamed.AppPreferences;
import unnamed.FocusChangeHandler;
import unnamed.GameFileUtils;
import unnamed.ArgumentChecker;
import unnamed.BoardClickListener;

public class SearchMasterGamesActivity extends AppCompatActivity {
    /**
     * Mode 0 passed to getPreferences; saveResultPreferences uses the literal 0 for the same
     * store.
     */
    public static final int privateMode = 0;

    /**
     * Maps each bound EditText to its prefixed preference key, filled by bindPreferenceField;
     * onClearAllClick walks both sides to blank the fields and their stored values.
     */
    public final HashMap fieldKeys = new HashMap<>();

    public EditText blackField;
    public CheckBox blackWinsCheck;
    public EditText dayFromField;
    public EditText dayToField;
    public CheckBox drawCheck;
    public EditText ecoFromField;
    public EditText ecoToField;
    public EditText eventField;
    /**
     * Position to search for; initSearchForm replaces an invalid one with the start position's
     * FEN.
     */
    public String fen;
    public CheckBox ignoreColorsCheck;
    public Board positionBoard;

    public EditText roundField;
    public TextView sideToMoveLabel;
    public EditText siteField;
    public EditText whiteField;
    public CheckBox whiteWinsCheck;

    public EditText yearFromField;
    public EditText monthFromField;

    public EditText yearToField;
    public EditText monthToField;
    public CheckBox unspecifiedResultCheck;
    /**
     * When non-null, loses focus at the start of onSearchHeaderClick.
     */
    public EditText focusedView;

    public static String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }

    /**
     * Builds a dotted date from 4-digit year, month and day text. Parsing stops at the first field
     * that is not a number: ("1985","3","7") gives "1985.03.07", ("1985","3","") gives "1985.03",
     * and ("1985","13","7") drops the out-of-range month, giving "1985.07". A year that is not
     * exactly 4 characters, or not numeric, gives "".
     */
    public static String formatDate(String year, String month, String day) {
        if (year.length() == 4) {
            int y;
            try {
                y = Integer.parseInt(year);
            } catch (NumberFormatException ignore) {
                return "";
            }
            if (y <= 0) {
                year = "";
            }
            try {
                int m = Integer.parseInt(month);
                if (m >= 1 && m <= 12) {
                    year = year + '.' + String.format(Locale.US, "%02d", Integer.valueOf(m));
                }
                int d = Integer.parseInt(day);
                return d >= 1 && d <= 31
                        ? year + '.' + String.format(Locale.US, "%02d", Integer.valueOf(d)) : year;
            } catch (NumberFormatException ignore2) {
                return year;
            }
        }
        return "";
    }

    /**
     * Shows the current FEN on the board, applying the flip flag from the launching intent and
     * attaching a click listener, then sets the side-to-move label. If ChessPosition rejects the
     * FEN with IllegalArgumentException, the raw FEN is shown in an error message instead.
     */
    public final void showPositionFromFen() {
        ChessPosition cp;
        try {
            cp = new ChessPosition(this.fen);
            boolean boardFlipped = getIntent().getBooleanExtra("com.talviro.pgnviewer.flipped", false);
            this.positionBoard.setSetupPosition(cp);
            this.positionBoard.setFlipped(boardFlipped);
            this.positionBoard.refresh();
            this.positionBoard.setOnClickListener(new BoardClickListener(this, (byte) 3));
            cp = new ChessPosition(this.fen);
            // 0 means white to move
            if (cp.getToPlay() == 0) {
                this.sideToMoveLabel.setText(R.string.white_to_move);
            } else {
                this.sideToMoveLabel.setText(R.string.black_to_move);
            }
        } catch (IllegalArgumentException ignore) {
            SpannableString errorMessage = new SpannableString("illegal FEN <" + this.fen + ">");
            AndroidHelpers.linkifyAndShow(this, errorMessage);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 18 is handled here; the new FEN arrives as the result intent's action
        // string, and a null or empty one leaves the current position unchanged.
        if (requestCode == 18) {
            if (resultCode == RESULT_OK) {
                String newFen = data.getAction();
                if (newFen != null && newFen.length() != 0) {
                    this.fen = newFen;
                    if (new ChessPosition(this.fen).getToPlay() == 0) {
                        this.sideToMoveLabel.setText(R.string.white_to_move);
                    } else {
                        this.sideToMoveLabel.setText(R.string.black_to_move);
                    }
                    // Only the position is replaced and redrawn; the flip setting and click
                    // listener set in showPositionFromFen stay as they were.
                    this.positionBoard.setSetupPosition(new ChessPosition(this.fen));
                    this.positionBoard.refresh();
                    return;
                }
                return;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets every checkbox to checked, the same default initSearchForm uses when no preference is
     * stored, then blanks every bound text field and its stored value.
     */
    public void onClearAllClick(View unused) {
        this.ignoreColorsCheck.setChecked(true);
        this.whiteWinsCheck.setChecked(true);
        this.blackWinsCheck.setChecked(true);
        this.drawCheck.setChecked(true);
        this.unspecifiedResultCheck.setChecked(true);
        saveResultPreferences();
        for (EditText editText : (Set<EditText>) this.fieldKeys.keySet()) {
            editText.setText("");
        }
        SharedPreferences.Editor editor = getPreferences(privateMode).edit();
        for (String key : (Collection<String>) this.fieldKeys.values()) {
            editor.putString(key, "");
        }
        // commit writes synchronously, so the cleared values are stored before the method returns.
        editor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidHelpers.setLocale(this, new AppPreferences(this).getLanguage());
        setContentView(R.layout.search_master_games);
        initSearchForm();
    }

    /**
     * Sets up the bound form: toolbar, the FEN from the intent, the fields and checkboxes from the
     * private preferences, the board. SearchMasterGamesActivity_ calls it each time it binds the views.
     */
    public void initSearchForm() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.menu_search_master_games);
        // The FEN falls back to the standard start position when ChessPosition reports it invalid
        // or throws IllegalArgumentException.
        this.fen = getIntent().getStringExtra("com.talviro.pgnviewer.fen");
        try {
            if (!new ChessPosition(this.fen).isValidPosition()) {
                this.fen = new ChessPosition().toFen();
            }
        } catch (IllegalArgumentException e) {
            this.fen = new ChessPosition().toFen();
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setElevation(0.0f);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.whiteField = (EditText) findViewById(R.id.search_white);
        this.blackField = (EditText) findViewById(R.id.search_black);
        this.ignoreColorsCheck = (CheckBox) findViewById(R.id.search_ignore_colors);
        this.eventField = (EditText) findViewById(R.id.search_event);
        this.siteField = (EditText) findViewById(R.id.search_site);
        this.roundField = (EditText) findViewById(R.id.search_round);
        this.whiteWinsCheck = (CheckBox) findViewById(R.id.search_result_white_wins);
        this.drawCheck = (CheckBox) findViewById(R.id.search_result_draw);
        this.blackWinsCheck = (CheckBox) findViewById(R.id.search_result_black_wins);
        this.unspecifiedResultCheck = (CheckBox) findViewById(R.id.search_result_unspecified);
        this.yearFromField = (EditText) findViewById(R.id.search_year_from);
        this.monthFromField = (EditText) findViewById(R.id.search_month_from);
        this.dayFromField = (EditText) findViewById(R.id.search_day_from);
        this.yearToField = (EditText) findViewById(R.id.search_year_to);
        this.monthToField = (EditText) findViewById(R.id.search_month_to);
        this.dayToField = (EditText) findViewById(R.id.search_day_to);
        this.ecoFromField = (EditText) findViewById(R.id.search_eco_from);
        this.ecoToField = (EditText) findViewById(R.id.search_eco_to);
        this.positionBoard = (Board) findViewById(R.id.search_position_board);
        this.sideToMoveLabel = (TextView) findViewById(R.id.side_to_move);
        // Each text field is filled from its "MasterGamesSearch_" preference and registered in
        // fieldKeys; all fields share one focus handler.
        SharedPreferences preferences = getPreferences(privateMode);
        FocusChangeHandler focusHandler = new FocusChangeHandler(this, preferences);
        bindPreferenceField(preferences, this.whiteField, "white", focusHandler);
        bindPreferenceField(preferences, this.blackField, "black", focusHandler);
        bindPreferenceField(preferences, this.eventField, "event", focusHandler);
        bindPreferenceField(preferences, this.siteField, "site", focusHandler);
        bindPreferenceField(preferences, this.roundField, "round", focusHandler);
        bindPreferenceField(preferences, this.yearFromField, "yearFrom", focusHandler);
        bindPreferenceField(preferences, this.monthFromField, "monthFrom", focusHandler);
        bindPreferenceField(preferences, this.dayFromField, "dayFrom", focusHandler);
        bindPreferenceField(preferences, this.yearToField, "yearTo", focusHandler);
        bindPreferenceField(preferences, this.monthToField, "monthTo", focusHandler);
        bindPreferenceField(preferences, this.dayToField, "dayTo", focusHandler);
        bindPreferenceField(preferences, this.ecoFromField, "ecoFrom", focusHandler);
        bindPreferenceField(preferences, this.ecoToField, "ecoTo", focusHandler);
        // Every result and colour checkbox defaults to checked when nothing has been stored yet.
        this.ignoreColorsCheck.setChecked(preferences.getBoolean("MasterGamesSearch_ignoreColors", true));
        this.whiteWinsCheck.setChecked(preferences.getBoolean("MasterGamesSearch_whiteWins", true));
        this.blackWinsCheck.setChecked(preferences.getBoolean("MasterGamesSearch_blackWins", true));
        this.drawCheck.setChecked(preferences.getBoolean("MasterGamesSearch_draw", true));
        this.unspecifiedResultCheck.setChecked(preferences.getBoolean("MasterGamesSearch_resultUnspecified", true));
        // The board is drawn only when a FEN is present.
        if (this.fen != null) {
            showPositionFromFen();
        }
        GameFileUtils.setupInsets(this);
        View editLayout = findViewById(R.id.search_layout);
        if (editLayout != null) {
            ViewCompat.setOnApplyWindowInsetsListener(editLayout, new ArgumentChecker((byte) 12));
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // 0 is RESULT_CANCELED, so the caller receives no search criteria.
            setResult(0);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The FEN stored by onSaveInstanceState replaces the one initSearchForm read from the
        // intent, and the board is redrawn from it.
        this.fen = state.getString("fen");
        showPositionFromFen();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fen", this.fen);
    }

    public void onSearchHeaderClick(View unused) {
        String trimmedText;
        // Clearing focus first fires the field's focus-change listener before the criteria are
        // read.
        if (this.focusedView != null) {
            this.focusedView.clearFocus();
        }
        saveResultPreferences();
        // At least one of these seven fields must be non-blank; round, the month and day fields
        // and the "to" year do not count, so a search with only those set shows the error dialog.
        if (getTrimmedText(this.whiteField).isEmpty()
                && getTrimmedText(this.blackField).isEmpty()
                && getTrimmedText(this.eventField).isEmpty()
                && getTrimmedText(this.siteField).isEmpty()
                && getTrimmedText(this.yearFromField).isEmpty()
                && getTrimmedText(this.ecoFromField).isEmpty()
                && getTrimmedText(this.ecoToField).isEmpty()) {
            new AlertDialog.Builder(this)
                    .setPositiveButton(android.R.string.ok, null)
                    .setTitle(getString(android.R.string.dialog_alert_title))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.error_missing_search_criteria)
                    .create().show();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("com.talviro.pgnviewer.search.white", getTrimmedText(this.whiteField));
        intent.putExtra("com.talviro.pgnviewer.search.black", getTrimmedText(this.blackField));
        intent.putExtra("com.talviro.pgnviewer.search.ignoreColors", this.ignoreColorsCheck.isChecked());
        intent.putExtra("com.talviro.pgnviewer.search.event", getTrimmedText(this.eventField));
        intent.putExtra("com.talviro.pgnviewer.search.round", getTrimmedText(this.roundField));
        intent.putExtra("com.talviro.pgnviewer.search.site", getTrimmedText(this.siteField));
        intent.putExtra("com.talviro.pgnviewer.search.resultWhiteWins", this.whiteWinsCheck.isChecked());
        intent.putExtra("com.talviro.pgnviewer.search.resultBlackWins", this.blackWinsCheck.isChecked());
        intent.putExtra("com.talviro.pgnviewer.search.resultDraw", this.drawCheck.isChecked());
        intent.putExtra("com.talviro.pgnviewer.search.resultNone", this.unspecifiedResultCheck.isChecked());
        intent.putExtra("com.talviro.pgnviewer.search.dateFrom",
                formatDate(getTrimmedText(this.yearFromField), getTrimmedText(this.monthFromField), getTrimmedText(this.dayFromField)));
        intent.putExtra("com.talviro.pgnviewer.search.dateTo",
                formatDate(getTrimmedText(this.yearToField), getTrimmedText(this.monthToField), getTrimmedText(this.dayToField)));
        String ecoFrom = getTrimmedText(this.ecoFromField);
        String ecoTo = getTrimmedText(this.ecoToField);
        // An open-ended ECO range is completed: "B20" with an empty upper bound searches B20 to
        // E99, an empty lower bound with "C50" searches A00 to C50, and two empty fields pass ""
        // for both.
        if (!ecoFrom.isEmpty() && ecoTo.isEmpty()) {
            ecoTo = "E99";
        }
        if (!ecoFrom.isEmpty() || ecoTo.isEmpty()) {
            trimmedText = ecoFrom;
        } else {
            trimmedText = "A00";
        }
        intent.putExtra("com.talviro.pgnviewer.search.ecoFrom", trimmedText);
        intent.putExtra("com.talviro.pgnviewer.search.ecoTo", ecoTo);
        // -1 is RESULT_OK.
        setResult(-1, intent);
        finish();
    }

    public void onSearchPositionClick(View unused) {
        // Searching from the standard start position is refused with an alert, and the activity
        // stays open.
        if (this.fen.equals(new ChessPosition().toFen())) {
            new AlertDialog.Builder(this)
                    .setPositiveButton(android.R.string.ok, null)
                    .setTitle(getString(android.R.string.dialog_alert_title))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.error_search_initial_position)
                    .create().show();
            return;
        }
        setResult(-1, new Intent().putExtra("com.talviro.pgnviewer.fen", this.fen));
        finish();
    }

    /**
     * Records the field's prefixed key in fieldKeys, shows its stored text (empty if none) and
     * installs the shared focus listener; initSearchForm calls it once per text field.
     */
    public final void bindPreferenceField(SharedPreferences preferences, EditText field, String key, FocusChangeHandler focusHandler) {
        String prefKey = "MasterGamesSearch_" + key;
        this.fieldKeys.put(field, prefKey);
        field.setText(preferences.getString("MasterGamesSearch_" + key, ""));
        field.setOnFocusChangeListener(focusHandler);
    }

    /**
     * Stores the five checkbox states under the same keys initSearchForm reads them from; called
     * before a search and by onClearAllClick.
     */
    public final void saveResultPreferences() {
        SharedPreferences.Editor editor = getPreferences(0).edit();
        editor.putBoolean("MasterGamesSearch_ignoreColors", this.ignoreColorsCheck.isChecked());
        editor.putBoolean("MasterGamesSearch_whiteWins", this.whiteWinsCheck.isChecked());
        editor.putBoolean("MasterGamesSearch_blackWins", this.blackWinsCheck.isChecked());
        editor.putBoolean("MasterGamesSearch_draw", this.drawCheck.isChecked());
        editor.putBoolean("MasterGamesSearch_resultUnspecified", this.unspecifiedResultCheck.isChecked());
        editor.commit();
    }
}
