/*
 * Lets the user edit a chess game's PGN header tags and write the game back into the currently
 * opened PGN file, then reports the outcome to the calling activity. onCreate fills the fixed
 * header fields, a result spinner and a table of the remaining headers from the application's
 * current game. The save menu item copies those fields back into the game, takes the application's
 * PGN text and passes it to saveGame, which either appends it or overwrites the lines of an
 * existing game. State is shared through the application object: current game, current URI,
 * pgnFile and game index. A date picker fragment reads and writes the date field in "YYYY.MM.DD"
 * form.
 */
package com.talviro.pgnviewer.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.DialogFragment;

import com.talviro.chess.pgn.TagRoster;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;
import com.talviro.util.Optional;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import unnamed.AndroidHelpers;
import unnamed.AppPreferences;
import unnamed.DialogClickHandler;
import unnamed.GameIndex;
import unnamed.GameRecord;
import unnamed.GameFileUtils;
import unnamed.Logger2;
import unnamed.PgnDataFile;
import unnamed.SelectionListener;

public class SaveGameActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Same value, 0, as Activity.RESULT_CANCELED; used for every cancel and failure result set
     * here.
     */
    static public final int RESULT_CANCELED = 0;

    public PgnViewerApplication application;
    /**
     * Index into R.array.result_array that is read when saving to pick the Result tag; starts at
     * the first entry.
     */
    public int selectedResultIndex = 0;
    /**
     * Taken from the launching intent's action string and handed back unchanged in the success
     * extras.
     */
    public int postAction = 0;
    /**
     * A negative number makes saveGame append the game instead of replacing an existing one.
     */
    public int gameNo = -1;
    public EditText eventField,siteField,dateField,roundField,whiteField,blackField,whiteEloField,blackEloField,annotatorField;
    public Spinner resultSpinner;
    public TableLayout tagTable;

    /**
     * True only when a current URI exists and its wrapped document reports a non-null, non-empty
     * name; saving is refused otherwise.
     */
    public final boolean hasFileName(){
        Optional opUri=Optional.ofNullable(application.currentUri);
        if (opUri.isPresent()) {
            String fn = AndroidHelpers.wrapUri(this, (Uri) opUri.get()).getName();
            return fn != null && fn.length() != 0;
        }
        return false;
    }

    public static String getTextOrDefault(EditText text, String def) {
        String str = text.getText().toString().trim();
        if (str.length() == 0) {
            str = def;
        }
        // Double quotes become single quotes because PGN tag values are enclosed in double quotes,
        // so input like  "Open"  (with spaces) ends up as 'Open'; the default value passes through
        // the same replacement.
        return str.replaceAll("\"", "'");
    }

    /**
     * Returns false when no PGN file is loaded or the game number is beyond the index, true after
     * a successful append or replace; write errors surface as IOException.
     */
    public final boolean saveGame(Integer gameNo, String pgnData) throws IOException {
        PgnDataFile pdf=application.pgnFile;
        if (pdf == null) {
            return false;

        } else if (gameNo < 0 || pdf.getGameCount() <= 0) {
            // store the game and remember its number
            int n = pdf.appendGame(pgnData);
            // The number returned by appendGame becomes the application's game index and, when a
            // URI is known, is stored in preferences for that URI.
            application.gameIndex = n;
            if (Optional.ofNullable(application.currentUri).isPresent()) {
                AppPreferences prefs = new AppPreferences(SaveGameActivity.this);
                prefs.setSavedIndex((Uri) Optional.ofNullable(application.currentUri).get(), n);
            }
            application.setGame(null);
            return true;

        } else {
            // game number >= 0 ... save game to file
            int n = gameNo;
            // Replacing needs the starting line offset of each game, taken from the file's index.
            GameIndex gi = (GameIndex) pdf.index;
            if (gi.isIndexStale()) pdf.invalidateIndex();
            // A number with no recorded offset cannot be located in the file, so nothing is
            // written.
            if (n >= gi.lineOffsets.size()) {
                return false;
            }
            int start = gi.getLineOffset(n);
            int end = -1;
            // The range runs from game n's offset to the next game's offset; for the last game,
            // e.g. n=2 with three offsets, no next offset exists and end stays -1.
            if (gi.lineOffsets.size() > n + 1) end = gi.getLineOffset(n + 1);
            AndroidHelpers.replaceLinesInUri((ContentResolver) pdf.data,
                    (DocumentFile) pdf.source, (File) pdf.target, start, end, pgnData, (String) pdf.state);
            // Offsets after the replaced range may have shifted, so the index is invalidated after
            // every replace.
            pdf.invalidateIndex();
            return true;
        }
    }

    /**
     * A missing tag or the PGN placeholder "?" yields an empty string, so the field shows blank;
     * saving turns a blank field back into "?" or another default.
     */
    public static String getTagValue(GameRecord gr, TagRoster key) {
        ChessGame cg = gr.game;
        if (cg.getTag(key) != null && !cg.getTag(key).equals("?")) {
            return cg.getTag(key);
        } else {
            return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (PgnViewerApplication) this.getApplicationContext();
        AppPreferences prefs = new AppPreferences(this);
        AndroidHelpers.setLocale(this, prefs.getLanguage());

        setContentView(R.layout.save_game);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);

        // flat action bar with a close icon as home button
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setElevation(0.0F);
            ab.setDisplayHomeAsUpEnabled(true);
            if (((PgnViewerApplication) this.getApplicationContext()).isDarkTheme()) {
                ab.setHomeAsUpIndicator(R.drawable.baseline_clear_white_24);
            } else {
                ab.setHomeAsUpIndicator(R.drawable.baseline_clear_black_24);
            }
        }

        // The action string carries a number: e.g. "3" sets postAction to 3, and only then is the
        // game number read from extras. A non-numeric action throws before extras are read, so
        // gameNo stays -1.
        Intent intent = getIntent();
        try {
            String action = intent.getAction();
            if (action != null) {
                postAction = Integer.parseInt(action);
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    gameNo = extras.getInt("com.talviro.pgnviewer.gameNo", -1);
                }
            }
        } catch (NumberFormatException e) {
            // ignore exception, postAction stays 0
        }

        eventField=(EditText)findViewById(R.id.ed_header_event);
        siteField=(EditText)findViewById(R.id.ed_header_site);
        dateField=(EditText)findViewById(R.id.ed_header_date);
        roundField=(EditText)findViewById(R.id.ed_header_round);
        whiteField=(EditText)findViewById(R.id.ed_header_white);
        blackField=(EditText)findViewById(R.id.ed_header_black);
        whiteEloField=(EditText)findViewById(R.id.ed_header_white_elo);
        blackEloField=(EditText)findViewById(R.id.ed_header_black_elo);
        annotatorField=(EditText)findViewById(R.id.ed_header_annotator);
        resultSpinner=(Spinner)findViewById(R.id.ed_result_spinner);
        tagTable=(TableLayout)findViewById(R.id.tagTable);

        invalidateOptionsMenu();

        // set headers and result. The array result_array contains the unicode for 1/2
        if (application.getCurrentGame().isPresent()) {

            ChessGame game = (ChessGame) application.getCurrentGame().get();
            GameRecord gr = new GameRecord(game);

            eventField.setText(getTagValue(gr,TagRoster.Event));
            siteField.setText(getTagValue(gr,TagRoster.Site));
            dateField.setText(game.getDate());
            roundField.setText(getTagValue(gr,TagRoster.Round));
            whiteField.setText(getTagValue(gr,TagRoster.White));
            blackField.setText(getTagValue(gr,TagRoster.Black));
            whiteEloField.setText(getTagValue(gr,TagRoster.WhiteElo));
            blackEloField.setText(getTagValue(gr,TagRoster.BlackElo));
            annotatorField.setText(getTagValue(gr,TagRoster.Annotator));

            // result
            String restxt = game.getResult();
            // Both plain forms of a draw are mapped to the ½-½ text so that getPosition can find
            // the matching entry in result_array.
            if (restxt.equals("1/2") || restxt.equals("1/2-1/2")) {
                restxt = "\u00BD-\u00BD";
            }
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    this, R.array.result_array, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            resultSpinner.setAdapter(adapter);
            resultSpinner.setSelection(adapter.getPosition(restxt));
            resultSpinner.setOnItemSelectedListener(new SelectionListener(this, (byte) 2));
        }

        // The title shows the file name after the save-game string, only when a named file is
        // open.
        if (hasFileName() && Optional.ofNullable(application.currentUri).isPresent()) {
            String fn = AndroidHelpers.wrapUri(this, (Uri) Optional.ofNullable(application.currentUri).get()).getName();
            setTitle(getText(R.string.menu_save_game).toString() + " @ " + fn);
        }

        //make a table for additional tags
        Optional opGame=application.getCurrentGame();
        if (opGame.isPresent()) {
            ChessGame game = (ChessGame) opGame.get();
            Map<String, String> headers = game.getHeaders();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // SetUp and FEN are left out of the editable table; every other header, including
                // ones also shown in the fixed fields, gets a row.
                if (!entry.getKey().equals("SetUp") && !entry.getKey().equals("FEN")) {
                    addTagRow(entry.getKey(), entry.getValue());
                }
            }
        }
        GameFileUtils.setupInsets(this);

        // attach the listener to the tags view
        View tagsView = findViewById(R.id.tagsView);
        if (tagsView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(tagsView, (view, insets) -> {
                // The tags keep clear of the system bars at the sides and the bottom.
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // Only the side and bottom paddings follow the system bars; the top padding is
                // kept as laid out, and the insets are returned unconsumed.
                view.setPadding(bars.left, view.getPaddingTop(), bars.right, bars.bottom);
                return insets;
            });
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    /**
     * Add a row with a label and an editable field for a header (tag).
     * @param header - the tag/label of the field
     * @param value - the value pre-filled in the editable field
     */
    public final void addTagRow(String header, String value) {
        // Each row holds the label at child 0 and the editor at child 1, the layout the save loop
        // reads back.
        TableRow newRow = new TableRow(this);
        newRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        TextView newLabel = new TextView(this);
        newLabel.setText(header);
        newLabel.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        newRow.addView(newLabel);
        EditText newEditText = new EditText(this);
        newEditText.setText(value);
        // Weight 1.0 lets the editor take the row's remaining width beside the wrap-content label.
        newEditText.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
        newRow.addView(newEditText);
        tagTable.addView(newRow, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows a dialog built from tag_editor_label_name_dialog; Cancel only dismisses, OK is handled
     * by DialogClickHandler with the inflated view.
     */
    public void onAddTagClick(View v) {
        final Context context = this;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View localView = inflater.inflate(R.layout.tag_editor_label_name_dialog,
                    (ViewGroup) findViewById(R.id.tag_editor_label_name_dialog_layout));
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setView(localView);
            alertDialog.setNegativeButton(getString(android.R.string.cancel), null);
            alertDialog.setTitle(getString(R.string.add_tag));
            alertDialog.setPositiveButton(getString(android.R.string.ok), new DialogClickHandler(this, localView, (byte) 6));
            alertDialog.create().show();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;

        switch (item.getItemId()) {
            case R.id.item_save_game:
                String errMessage = "";
                // Without a named file nothing is written and the activity finishes with
                // RESULT_CANCELED and no extras.
                if (hasFileName()) {
                    // copy the header fields to the game
                    Integer gameNo = this.gameNo;
                    if (application.getCurrentGame().isPresent()) {
                        ChessGame game = (ChessGame) application.getCurrentGame().get();
                        game.setTag(TagRoster.Event, getTextOrDefault(eventField, "?"));
                        game.setTag(TagRoster.Site, getTextOrDefault(siteField, "?"));
                        // Empty fields get PGN's unknown values: "?" for the seven roster tags,
                        // "????.??.??" for the date, while Elo and Annotator become empty strings.
                        game.setTag(TagRoster.Date, getTextOrDefault(dateField, "????.??.??"));
                        game.setTag(TagRoster.Round, getTextOrDefault(roundField, "?"));
                        game.setTag(TagRoster.White, getTextOrDefault(whiteField, "?"));
                        game.setTag(TagRoster.Black, getTextOrDefault(blackField, "?"));
                        game.setTag(TagRoster.WhiteElo, getTextOrDefault(whiteEloField, ""));
                        game.setTag(TagRoster.BlackElo, getTextOrDefault(blackEloField, ""));
                        game.setTag(TagRoster.Annotator, getTextOrDefault(annotatorField, ""));

                        // PGN uses 1/2-1/2 instead of the unicode 1/2 character
                        CharSequence[] resultArray = getResources().getTextArray(R.array.result_array);
                        String result = ((String) resultArray[selectedResultIndex]).trim();
                        // The ½-½ spinner text is stored as the PGN draw result "1/2-1/2"; other
                        // entries are stored trimmed as shown.
                        if (result.equals("\u00BD-\u00BD")) result = "1/2-1/2";
                        game.setTag(TagRoster.Result, result);

                        // save other headers (tags)
                        for (int i = 10; i < tagTable.getChildCount(); i++) {
                            // The loop starts at child 10, so rows before that index are never
                            // read; rows at 10 and beyond are written as headers after the fixed
                            // tags above.
                            View v = tagTable.getChildAt(i);
                            if (v instanceof TableRow) {
                                TableRow r = (TableRow) v;
                                // Rows with fewer than two children have no value editor and are
                                // skipped; key and value get the same trim and quote replacement
                                // as the fixed fields.
                                if (r.getChildCount() > 1) {
                                    game.setHeader(((TextView) r.getChildAt(0)).getText().toString().trim().replaceAll("\"", "'"),
                                            ((EditText) r.getChildAt(1)).getText().toString().trim().replaceAll("\"", "'"));
                                }
                            }
                        }
                    }

                    try {
                        // If the application has no PGN text, nothing is saved and the generic
                        // save error message is reported. If saveGame returns false without
                        // throwing, the message stays empty.
                        Optional opPGN = application.getPgn();
                        if (opPGN.isPresent()) {
                            //save the PGN, set success=true if game saved
                            success = saveGame(gameNo, (String) opPGN.get());
                        }
                        if (!opPGN.isPresent())
                            errMessage = getString(R.string.error_saving_game);

                    } catch (IOException ioe) {
                        // error writing to the file
                        Log.e("SaveGameActivity", "Error writing PGN data to file.", ioe);
                        // The exception text is appended to the error string so the caller can
                        // show the cause.
                        errMessage = getString(R.string.error_saving_game) + " " + ioe.getMessage();
                    }

                    Intent i = new Intent();
                    Bundle b = new Bundle();
                    // On failure the error text goes both into extras and into the result intent's
                    // action.
                    if (!success) {
                        b.putString("com.talviro.pgnviewer.errorMessage", errMessage);
                        i.putExtras(b);
                        setResult(RESULT_CANCELED, i.setAction(errMessage));
                    } else {
                        // For an appended game this is still -1; the new number is kept in
                        // application.gameIndex instead.
                        b.putInt("com.talviro.pgnviewer.gameNo", this.gameNo);
                        b.putInt("com.talviro.pgnviewer.postAction", postAction);
                        i.putExtras(b);
                        setResult(RESULT_OK, i.setAction(gameNo.toString()));

                        Toast.makeText(this.getApplicationContext(), R.string.game_saved, Toast.LENGTH_SHORT).show();
                        // Clearing the modified flag happens only after a successful save.
                        application.modified = false;
                    }

                } else {
                    setResult(RESULT_CANCELED);
                }

                // The activity closes after every save attempt, whether it succeeded, failed or
                // was refused.
                finish();
                success = true;
                break;

            // The home button shows a close icon and behaves like cancel.
            case android.R.id.home:
                onCancelClick(null);
                success = true;
                break;

            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    /**
     * Opens the date picker preset from the date field; each part that fails to parse is omitted
     * from the arguments, and the fragment falls back to today's value for that part.
     */
    public void setDate(View v) {
         String dateString = dateField.getText().toString();
        DatePickerFragment f=new DatePickerFragment();
        f.activity = this;
        Bundle b = new Bundle();
        // Only a 10-character value is parsed, read as "YYYY.MM.DD" at positions 0-4, 5-7 and
        // 8-10; a value such as "????.??.??" fails all three parses, so the picker opens at today.
        if (dateString != null && dateString.length() == 10) {
            try {
                int year = Integer.parseInt(dateString.subSequence(0, 4).toString());
                b.putInt("com.talviro.pgnviewer.save.game.year", year);
            } catch (NumberFormatException e) {
                // Ignore, date remains 'now'.
            }
            try {
                // DatePicker months are zero-based, so the stored month is one less than the
                // written one.
                int month = Integer.parseInt(dateString.subSequence(5, 7).toString()) - 1;
                b.putInt("com.talviro.pgnviewer.save.game.month", month);
            } catch (NumberFormatException e) {
                // Ignore, date remains 'now'.
            }
            try {
                int day = Integer.parseInt(dateString.subSequence(8, 10).toString());
                b.putInt("com.talviro.pgnviewer.save.game.day", day);
            } catch (NumberFormatException e) {
                // Ignore, date remains 'now'.
            }
        }
            f.setArguments(b);
            f.show(getSupportFragmentManager(), "saveGameDatePicker");
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The picked month is zero-based, so one is added back; Locale.US keeps the digits ASCII
        // whatever the device locale is.
        String month = String.format(Locale.US, "%04d.%02d.%02d", year, monthOfYear + 1, dayOfMonth);
        dateField.setText(month);
    }

    public void onCancelClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Date dialog whose listener is the SaveGameActivity stored in its activity field; setDate
     * sets that field before showing it.
     */
    static public class DatePickerFragment extends DialogFragment {

        public SaveGameActivity activity = null;

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            super.onCreateDialog(savedInstanceState);
            final Calendar c = Calendar.getInstance();
            int year, month, day;
            Bundle args = getArguments();
            // Each part independently uses the value from the arguments, or the current calendar
            // value when its key is absent.
            if (args != null) {
                year = args.getInt("com.talviro.pgnviewer.save.game.year", c.get(Calendar.YEAR));
                month = args.getInt("com.talviro.pgnviewer.save.game.month", c.get(Calendar.MONTH));
                day = args.getInt("com.talviro.pgnviewer.save.game.day", c.get(Calendar.DAY_OF_MONTH));
                return new DatePickerDialog(requireContext(), this.activity,
                        year, month, day);
            }
            // Without arguments the case is reported through Logger2 and no dialog is returned.
            Logger2.report(this, " does not have any arguments." , "Fragment ");
            return null;
        }
    }
}
