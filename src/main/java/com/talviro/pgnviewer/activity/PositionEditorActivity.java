/*
 * Hosts the position editor: the activity adds the editor fragment to R.id.position_editor, owns
 * the menu and the buttons that close the editor, and hands the result back to its caller. The
 * EBoardBroadcastReceiver it registers gets this activity as its eBoardHandler, and accept passes
 * piece arrays on to the fragment once the fragment's board exists. The settings menu item builds
 * a dialog whose widgets are seeded from the fragment's current position and whose listeners are
 * bound to the fragment's public setup fields. A legal position goes back as a FEN string with
 * result -1, and cancelling returns 0.
 */
package com.talviro.pgnviewer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.talviro.chess.eboard.EBoardBroadcastReceiver;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;

import java.util.Arrays;
import java.util.List;

import unnamed.Action;
import unnamed.AndroidHelpers;
import unnamed.AppPreferences;
import unnamed.DialogClickHandler;
import unnamed.GameFileUtils;
import unnamed.IntArrayConsumer;
import unnamed.PgnDataFile;
import unnamed.PositionEditorCheckListener;
import unnamed.SideCheckedListener;
import unnamed.SpinnerSelectionListener;

public class PositionEditorActivity extends AppCompatActivity implements IntArrayConsumer, Action {
    public static final int defaultValue = 0;
    /**
     * Created and registered in onCreate with this activity as its handler, and unregistered in
     * onDestroy; the null check there covers an activity whose onCreate never reached the
     * registration.
     */
    public EBoardBroadcastReceiver eboardReceiver;

    /**
     * Action callback that marks the application data as modified and sets result -1 (RESULT_OK)
     * without finishing, so a later finish, for example from the home button, still reports
     * success to the caller.
     */
    @Override
    public final void invoke() {
        PgnViewerApplication pgnViewerApplication = (PgnViewerApplication) this.getApplicationContext();
        pgnViewerApplication.modified = true;
        this.setResult(-1);
    }

    /**
     * Board arrays are passed on only while isReady shows the fragment has a board; an array that
     * arrives before that is dropped, not queued.
     */
    @Override
    public final void accept(int[] pieces) {
        PositionEditorFragment positionEditorFragment =
                (PositionEditorFragment) this.getSupportFragmentManager().findFragmentById(R.id.position_editor);
        if (positionEditorFragment.isReady()) positionEditorFragment.accept(pieces);
    }

    public void onCancelPositionEditorClick(View view) {
        // Result 0 is RESULT_CANCELED, and no data intent is set, so the caller gets no FEN.
        this.setResult(0);
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences prefs = new AppPreferences(this);
        // The locale is applied before the layout is inflated, so strings loaded afterwards follow
        // the language preference.
        AndroidHelpers.setLocale(this, prefs.getLanguage());

        this.setContentView(R.layout.activity_position_editor);
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0F);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // On recreation the fragment manager restores the fragment itself, so the editor is added
        // only on first creation; adding it again would stack a second fragment in the same
        // container.
        if (savedInstanceState == null) {
            Fragment fragment = new PositionEditorFragment();
            this.getSupportFragmentManager().beginTransaction().add(R.id.position_editor, fragment).commit();
        }
        this.setTitle(R.string.edit_position);
        // The screen is kept on only when prefs.isChessnutEvo() is set.
        if (prefs.isChessnutEvo())
            AndroidHelpers.setKeepScreenOn(this, true);
        this.eboardReceiver = new EBoardBroadcastReceiver();
        this.eboardReceiver.eBoardHandler = this;
        // This registration is paired with the unregistration in onDestroy; the filter only lets
        // intents with the action "com.talviro.chess.eboard" through.
        PgnDataFile.getInstance(this).registerReceiver(this.eboardReceiver, new IntentFilter("com.talviro.chess.eboard"));
        GameFileUtils.setupInsets(this);
        View positionEditorView = this.findViewById(R.id.position_editor);
        // The listener is installed only when the container view exists in the layout.
        if (positionEditorView != null)
            ViewCompat.setOnApplyWindowInsetsListener(positionEditorView, (v, insets) -> {
                // The editor keeps clear of the system bars at the sides and the bottom.
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(bars.left, v.getPaddingTop(), bars.right, bars.bottom);
                return insets;
            });
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.position_editor_menu, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        // The receiver is unregistered before super.onDestroy so nothing is delivered to an
        // activity that is being torn down.
        if (this.eboardReceiver != null)
            PgnDataFile.getInstance(this).unregisterReceiver(this.eboardReceiver);

        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int enpassantIndex;

        PositionEditorFragment positionEditorFragment = (PositionEditorFragment) this.getSupportFragmentManager().findFragmentById(R.id.position_editor);
        if (menuItem.getItemId() == R.id.item_position_settings) {
            // Returning false leaves the item unhandled while the fragment has no board yet.
            if (!positionEditorFragment.isReady()) {
                return false;
            } else {
                Activity activity = positionEditorFragment.getActivity();
                if (activity != null) {
                    LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService("layout_inflater");
                    // If the activity or the inflater is missing no dialog appears, yet the item
                    // still counts as handled through the return true further down.
                    if (layoutInflater != null) {
                        View v = layoutInflater.inflate(R.layout.position_settings, (ViewGroup) activity.findViewById(R.id.position_settings_layout));
                        Spinner enpassantSpinner = v.findViewById(R.id.enpassant);

                        ArrayAdapter<CharSequence> arrayAdapter =
                                ArrayAdapter.createFromResource(activity, R.array.enpassant_texts, android.R.layout.simple_spinner_item);
                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        enpassantSpinner.setAdapter(arrayAdapter);

                        // The value list lines up index by index with the enpassant_texts entries
                        // of the adapter, so a spinner position maps directly to a square value.
                        List enpassantValuesList = Arrays.asList(positionEditorFragment.getResources().getStringArray(R.array.enpassant_values));
                        // -1 means no en passant square; that case, a square missing from the list
                        // (indexOf returns -1) and index 0 all leave the spinner on its first
                        // entry.
                        if (positionEditorFragment.position.getEnPassant() != -1) {
                            enpassantIndex = enpassantValuesList.indexOf("" + positionEditorFragment.position.getEnPassant());
                            if (enpassantIndex > 0)
                                enpassantSpinner.setSelection(enpassantIndex);
                        }

                        // The fragment field starts from the position, so confirming without
                        // touching the spinner keeps the current square; applySetupOptions writes
                        // this field back into the position.
                        positionEditorFragment.enPassantSquare = positionEditorFragment.position.getEnPassant();
                        enpassantSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(positionEditorFragment, enpassantValuesList, (byte) 1));

                        // The dialog is shown before the checkboxes and radio buttons below are
                        // filled in; they all live in v, so they are updated on the view already
                        // on screen.
                        AlertDialog.Builder builder = (new AlertDialog.Builder(activity)).setView(v);
                        builder.setTitle(positionEditorFragment.getString(R.string.position_settings_title));
                        builder.setPositiveButton(positionEditorFragment.getString(android.R.string.ok), new unnamed.DialogClickHandler(positionEditorFragment, v, (byte) 5));
                        builder.create().show();

                        CheckBox whiteCastleShortCheckBox = (CheckBox) v.findViewById(R.id.position_white_castle_short);
                        // Each flag is copied into the fragment and shown before its listener is
                        // attached, so setChecked fires no listener; applySetupOptions rebuilds
                        // the castling string from these four fields.
                        positionEditorFragment.whiteCastleShort = positionEditorFragment.position.canWhiteCastleKingside();
                        whiteCastleShortCheckBox.setChecked(positionEditorFragment.whiteCastleShort);
                        whiteCastleShortCheckBox.setOnCheckedChangeListener(new PositionEditorCheckListener(positionEditorFragment, (byte) 2));

                        CheckBox whiteCastleLongCheckBox = (CheckBox) v.findViewById(R.id.position_white_castle_long);
                        positionEditorFragment.whiteCastleLong = positionEditorFragment.position.canWhiteCastleQueenside();
                        whiteCastleLongCheckBox.setChecked(positionEditorFragment.whiteCastleLong);
                        whiteCastleLongCheckBox.setOnCheckedChangeListener(new PositionEditorCheckListener(positionEditorFragment, (byte) 3));

                        CheckBox blackCastleShortCheckBox = (CheckBox) v.findViewById(R.id.position_black_castle_short);
                        positionEditorFragment.blackCastleShort = positionEditorFragment.position.canBlackCastleKingside();
                        blackCastleShortCheckBox.setChecked(positionEditorFragment.blackCastleShort);
                        blackCastleShortCheckBox.setOnCheckedChangeListener(new PositionEditorCheckListener(positionEditorFragment, (byte) 4));

                        CheckBox blackCastleLongCheckBox = (CheckBox) v.findViewById(R.id.position_black_castle_long);
                        positionEditorFragment.blackCastleLong = positionEditorFragment.position.canBlackCastleQueenside();
                        blackCastleLongCheckBox.setChecked(positionEditorFragment.blackCastleLong);
                        blackCastleLongCheckBox.setOnCheckedChangeListener(new PositionEditorCheckListener(positionEditorFragment, (byte) 0));

                        RadioButton whiteColorRadioButton = v.findViewById(R.id.position_color_white);
                        RadioButton blackColorRadioButton = v.findViewById(R.id.position_color_black);
                        // A getToPlay value of 0 is white, matching the setToPlay(0) that
                        // applySetupOptions uses for whiteToMove.
                        if (positionEditorFragment.position.getToPlay() == 0) {
                            whiteColorRadioButton.setChecked(true);
                            positionEditorFragment.whiteToMove = true;
                        } else {
                            blackColorRadioButton.setChecked(true);
                            positionEditorFragment.whiteToMove = false;
                        }

                        RadioGroup colorToMoveRadioGroup = v.findViewById(R.id.position_color_to_move);
                        colorToMoveRadioGroup.setOnCheckedChangeListener(new unnamed.SideCheckedListener(positionEditorFragment, (byte) 1));
                        // The stored number is a half-move count, the inverse of
                        // applySetupOptions: with white to move at move 5 it holds 8, and (8 + 2)
                        // / 2 = 5; with black to move it holds 9, and integer division gives (9 +
                        // 2) / 2 = 5.
                        positionEditorFragment.moveNumber = (positionEditorFragment.position.getFullmoveNumber() + 2) / 2;
                        EditText moveNumberEditText = v.findViewById(R.id.position_move_number);
                        moveNumberEditText.setText(String.valueOf(positionEditorFragment.moveNumber));
                        return true;
                    }
                }

                return true;
            }
        } else if (menuItem.getItemId() == R.id.item_flip_board) {
            if (!positionEditorFragment.isReady()) {
                return false;
            } else {
                // After flipping, the options menu is invalidated so it is prepared again and its
                // flip icon can follow the new board.flipped.
                positionEditorFragment.board.toggleFlipped();
                Activity activity1 = positionEditorFragment.getActivity();
                if (activity1 != null) {
                    activity1.invalidateOptionsMenu();
                }

                return true;
            }
        } else if (menuItem.getItemId() == android.R.id.home) {
            // Finishing here sets no result of its own, so the caller sees whatever was set
            // before, such as the -1 from invoke.
            this.finish();
            return true;
        } else {
            return false;
        }
    }

    public void onSetPositionClick(View view) {
        PositionEditorFragment fragment = (PositionEditorFragment) this.getSupportFragmentManager().findFragmentById(R.id.position_editor);

        // A click with no fragment or with an illegal position does nothing, and the editor stays
        // open.
        if (fragment != null && fragment.positionLegal) {
            ChessPosition position = fragment.position;
            // Castling rights are updated before the FEN is built, so the returned string carries
            // the updated rights.
            position.updateCastlingRights();
            Intent data = new Intent();
            // The FEN travels as the result intent's action string, not as an extra, so the caller
            // must read it with getAction.
            data.setAction(position.toFen());
            this.setResult(-1, data);
            this.finish();
        }

    }
}
