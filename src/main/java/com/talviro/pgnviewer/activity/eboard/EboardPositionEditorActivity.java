/*
 * Hosts the e-board position editor. onCreate adds an EboardPositionEditorFragment to the
 * position_editor container and registers an EBoardBroadcastReceiver with this activity as its
 * handler; onDestroy unregisters it. Menu items and the set/cancel buttons look up that fragment
 * by container id and read or write its public fields directly. A confirmed edit returns the
 * fragment's position as a FEN string in the result intent's action. accept forwards int arrays to
 * the fragment, and invoke flags the edit app-wide.
 */
package com.talviro.pgnviewer.activity.eboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.talviro.chess.eboard.EBoardBroadcastReceiver;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;

import java.util.Arrays;
import java.util.List;

import unnamed.CastleCheckedListener;
import unnamed.AndroidHelpers;
import unnamed.SpinnerSelectionListener;
import unnamed.Action;
import unnamed.Logger2;
import unnamed.GameFileUtils;
import unnamed.CalibrateListener;
import unnamed.AppPreferences;
import unnamed.IntArrayConsumer;
import unnamed.PgnDataFile;

public class EboardPositionEditorActivity
        extends AppCompatActivity
        implements IntArrayConsumer, Action {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Created in onCreate and unregistered in onDestroy; the null check there covers a destroy
     * that happens before creation finished.
     */
    public EBoardBroadcastReceiver broadcastReceiver;

    /**
     * Cancel handler: the caller gets RESULT_CANCELED and no FEN, unlike onSetPositionClick.
     */
    public void onCancelPositionEditorClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AndroidHelpers.setLocale runs before setContentView, so the layout is inflated after the
        // language preference has been applied.
        AppPreferences appPreferences = new AppPreferences(this);
        AndroidHelpers.setLocale(this, appPreferences.getLanguage());

        setContentView(R.layout.activity_position_editor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0F);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing one and adding again would stack a second fragment in the
        // same container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.position_editor, new EboardPositionEditorFragment()).commit();
        }

        setTitle(R.string.edit_position);

        // The fragment's releaseEngine recomputes keep-screen-on with the same isChessnutEvo()
        // check, so stopping the engine does not turn this off.
        if (appPreferences.isChessnutEvo()) {
            AndroidHelpers.setKeepScreenOn(this, true);
        }

        broadcastReceiver = new EBoardBroadcastReceiver();

        // This activity implements IntArrayConsumer and Action, so the receiver can reach accept
        // and invoke through this handler field.
        broadcastReceiver.eBoardHandler = this;

        // Registration uses the "com.talviro.chess.eboard" action; onDestroy must unregister from
        // the same PgnDataFile instance.
        PgnDataFile.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.talviro.chess.eboard"));
        GameFileUtils.setupInsets(this);

        View fragmentContainerView = findViewById(R.id.position_editor);
        if (fragmentContainerView != null) {
            Logger2 listener = new Logger2((byte) 17);
            ViewCompat.setOnApplyWindowInsetsListener(fragmentContainerView, listener);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.eboard_position_editor_menu, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        if (broadcastReceiver != null) {
            PgnDataFile.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * The fragment is looked up on each call, and each fragment branch first requires
     * fragment.isAdded(). Unknown items return false. Every other path returns true, including a
     * settings request whose activity or inflater turns out null.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final EboardPositionEditorFragment fragment = (EboardPositionEditorFragment) getSupportFragmentManager()
                .findFragmentById(R.id.position_editor);
        // The settings dialog first copies the current position into the fragment's scratch fields
        // (enPassantSquare, the four castle flags, moveNumber), which updatePositionFromSettings
        // later reads. The dialog's listeners get the fragment plus a byte selector.
        if (item.getItemId() == R.id.item_position_settings) {
            if (!fragment.isAdded()) {
                return false;
            }
            Activity activity = fragment.getActivity();
            if (activity != null) {
                LayoutInflater inflater = (LayoutInflater)
                        activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    int layout = R.layout.position_settings;
                    View view = inflater.inflate(layout,
                            activity.findViewById(R.id.position_settings_layout));
                    Spinner spinner = view.findViewById(R.id.enpassant);

                    ArrayAdapter<CharSequence> adapter =
                            ArrayAdapter.createFromResource(activity,
                                    R.array.enpassant_texts, android.R.layout.simple_spinner_item);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);

                    Resources res = fragment.getResources();
                    List<String> stringList = Arrays.asList(res.getStringArray(R.array.enpassant_values));
                    // -1 means no en passant square. Otherwise its number is looked up as text in
                    // enpassant_values; a match at index 0, or no match (-1), leaves the spinner
                    // at its default item.
                    if (fragment.position.getEnPassant() != -1) {

                        int i = stringList
                                .indexOf(String.valueOf(fragment.position.getEnPassant()));
                        if (i > 0) {
                            spinner.setSelection(i);
                        }
                    }
                    // Seeded even when it is -1, so a dialog the user leaves alone keeps the
                    // current value.
                    fragment.enPassantSquare = fragment.position.getEnPassant();

                    spinner.setOnItemSelectedListener(new SpinnerSelectionListener(fragment, stringList, (byte) 0));

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity).setView(view);
                    alertDialog.setTitle(fragment.getString(R.string.position_settings_title));
                    alertDialog.setPositiveButton(
                            fragment.getString(android.R.string.ok),
                            new CalibrateListener(fragment, view, (byte) 1));

                    // The dialog is shown before the checkboxes and move number are filled in.
                    // This works because they belong to the same inflated view that is already in
                    // the dialog.
                    alertDialog.create().show();

                    CheckBox castleShort = view.findViewById(R.id.position_white_castle_short);
                    fragment.whiteCastleShort = fragment.position.canWhiteCastleKingside();
                    castleShort.setChecked(fragment.whiteCastleShort);

                    castleShort.setOnCheckedChangeListener(
                            new CastleCheckedListener(fragment, (byte) 0));

                    CheckBox castleLong = view.findViewById(R.id.position_white_castle_long);
                    fragment.whiteCastleLong = fragment.position.canWhiteCastleQueenside();
                    castleLong.setChecked(fragment.whiteCastleLong);
                    castleLong.setOnCheckedChangeListener(
                            new CastleCheckedListener(fragment, (byte) 1));

                    CheckBox castleShortBlack =
                            view.findViewById(R.id.position_black_castle_short);
                    fragment.blackCastleShort = fragment.position.canBlackCastleKingside();
                    castleShortBlack.setChecked(fragment.blackCastleShort);
                    castleShortBlack.setOnCheckedChangeListener(
                            new CastleCheckedListener(fragment, (byte) 2));

                    CheckBox castleLongBlack = view.findViewById(R.id.position_black_castle_long);
                    fragment.blackCastleLong = fragment.position.canBlackCastleQueenside();
                    castleLongBlack.setChecked(fragment.blackCastleLong);
                    castleLongBlack.setOnCheckedChangeListener(
                            new CastleCheckedListener(fragment, (byte) 3));

                    RadioGroup rg = view.findViewById(R.id.position_color_to_move);
                    // Hidden, so the dialog offers no side-to-move choice; the side to move stays
                    // with the fragment's own to_play radio group.
                    rg.setVisibility(View.INVISIBLE);

                    // Inverts the fragment's encoding, which stores moveNumber*2-2 for white and
                    // moveNumber*2-1 for black. For move 3 the stored value is 4 for white or 5
                    // for black, and (4+2)/2 and (5+2)/2 both give 3 under integer division.
                    fragment.moveNumber = (fragment.position.getFullmoveNumber() + 2) / 2;

                    EditText moveNumberEdit = view.findViewById(R.id.position_move_number);
                    moveNumberEdit.setText(String.valueOf(fragment.moveNumber));
                    return true;
                }
            }
        } else if (item.getItemId() == R.id.item_flip_board) {
            if (!fragment.isAdded()) {
                return false;
            }
            // invalidateOptionsMenu makes the fragment's onPrepareOptionsMenu pick the flip icon
            // that matches the new board orientation.
            fragment.board.toggleFlipped();
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
                return true;
            }
        } else if (item.getItemId() == R.id.item_engine_start_analysis) {
            if (!fragment.isAdded()) {
                return false;
            }
            // Toggles the engine. Stopping clears engineStarted before releaseEngine, so onResume
            // will not restart it and updateEngineViews hides the engine panels. The menu is then
            // refreshed so the item shows "start" again.
            if (!fragment.engineStarted) {
                fragment.startEngine();
                return true;
            } else if (fragment.engineStarted) {
                fragment.engineStarted = false;
                fragment.releaseEngine();
                fragment.updateEngineViews();
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            }
        } else if (item.getItemId() == android.R.id.home) {
            finish(); // If "Back" chevron is pressed, just finish the activity
            return true;
        } else {
            return false;
        }

        return true;
    }

    /**
     * Acts only while the fragment is resumed. Castling rights are recomputed before toFen, and
     * the FEN travels as the intent's action string rather than as an extra.
     */
    public void onSetPositionClick(View view) {
        EboardPositionEditorFragment fragment = (EboardPositionEditorFragment) getSupportFragmentManager()
                .findFragmentById(R.id.position_editor);

        if (fragment != null && fragment.isResumed()) {
            ChessPosition pos = fragment.position;
            pos.updateCastlingRights();

            Intent data = new Intent().setAction(pos.toFen());

            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Board arrays delivered through the receiver go to the fragment, which rebuilds its position
     * from them.
     */
    @Override
    public final void accept(int[] field) {
        EboardPositionEditorFragment fragment = (EboardPositionEditorFragment) getSupportFragmentManager()
                .findFragmentById(R.id.position_editor);
        if (fragment.isAdded()) {
            fragment.accept(field);
        }
    }

    /**
     * Sets the app-wide positionEdited flag and RESULT_OK but does not finish. A later
     * onSetPositionClick replaces this result with one that carries the FEN, and a later cancel
     * replaces it with RESULT_CANCELED.
     */
    @Override
    public final void invoke() {
        PgnViewerApplication appState = (PgnViewerApplication) getApplicationContext();
        appState.positionEdited = true;
        setResult(RESULT_OK);
    }
}
