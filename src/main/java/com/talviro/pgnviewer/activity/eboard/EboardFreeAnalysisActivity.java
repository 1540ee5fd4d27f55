/*
 * Hosts the e-board free-analysis screen and passes live board states from the e-board broadcast
 * receiver to EboardFreeAnalysisFragment. onCreate sets the locale, toolbar and fragment, then
 * registers the receiver with this activity as its handler, so incoming square arrays reach
 * accept. accept forwards each array to the fragment while it is attached. Menu items flip the
 * board or start and stop the engine by driving the fragment's fields and methods directly. The
 * activity finishes with RESULT_OK and the position's FEN as the intent action, or with
 * RESULT_CANCELED.
 */
package com.talviro.pgnviewer.activity.eboard;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.talviro.chess.eboard.EBoardBroadcastReceiver;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;

import unnamed.AndroidHelpers;
import unnamed.Action;
import unnamed.AppPreferences;
import unnamed.GameFileUtils;
import unnamed.IntArrayConsumer;
import unnamed.Logger2;
import unnamed.PgnDataFile;

public class EboardFreeAnalysisActivity extends AppCompatActivity implements IntArrayConsumer, Action {

    public static final int DEFAULT_REQUEST = 0;

    public EBoardBroadcastReceiver broadcastReceiver;

    /**
     * Flags on the application object that an e-board event arrived and sets result -1, which is
     * Activity.RESULT_OK. Finishing later through the home item sets no result of its own, so this
     * one is kept.
     */
    @Override
    public final void invoke() {
        ((PgnViewerApplication) getApplicationContext()).eboardEventReceived = true;
        this.setResult(-1);
    }

    @Override
    public final void accept(int[] boardValues) {
        // The fragment is looked up on every call rather than cached, so after recreation the
        // restored instance is used; boards that arrive while it is detached are dropped.
        EboardFreeAnalysisFragment fragment = (EboardFreeAnalysisFragment) getSupportFragmentManager().findFragmentById(R.id.free_analysis);

        if (fragment.isAdded())
            fragment.accept(boardValues);
    }

    public void onCancelPositionEditorClick(View view) {
        // No intent is attached, so the caller receives no FEN on cancel.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPreferences settings = new AppPreferences(this);

        AndroidHelpers.setLocale(this, settings.getLanguage());

        setContentView(R.layout.activity_free_analysis);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0F);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the FragmentManager restores the existing fragment, and adding another
        // here would put a second one in the same container.
        if (savedInstanceState == null) {
            EboardFreeAnalysisFragment freeAnalysisFragment = new EboardFreeAnalysisFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.free_analysis, freeAnalysisFragment).commit();
        }

        setTitle(R.string.free_analysis);

        // On a Chessnut Evo the screen is kept on for the whole activity; stopEngine in the
        // fragment also leaves it on for this setting.
        if (settings.isChessnutEvo()) {
            AndroidHelpers.setKeepScreenOn(this, true);
        }

        // The receiver must be unregistered in onDestroy; the null check there covers a failed
        // onCreate. Boards it receives are handed to accept.
        broadcastReceiver = new EBoardBroadcastReceiver();
        broadcastReceiver.eBoardHandler = this;

        final IntentFilter intentFilter = new IntentFilter("com.talviro.chess.eboard");
        // Registration and the matching unregister in onDestroy both go through the
        // PgnDataFile.getInstance object, so the two calls must keep using the same one.
        PgnDataFile.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

        GameFileUtils.setupInsets(this);
        View fragmentContainer = findViewById(R.id.free_analysis);
        if (fragmentContainer != null) {
            ViewCompat.setOnApplyWindowInsetsListener(fragmentContainer, new Logger2((byte) 16));
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.eboard_free_analysis_menu, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        if (broadcastReceiver != null) {
            PgnDataFile.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        EboardFreeAnalysisFragment fragment = (EboardFreeAnalysisFragment) getSupportFragmentManager().findFragmentById(R.id.free_analysis);

        // The fragment's options menu is invalidated after each change so onPrepareOptionsMenu
        // swaps the icon and title to match the new state.
        if (item.getItemId() == R.id.item_flip_board) {
            if (!fragment.isAdded()) return false;

            fragment.board.toggleFlipped();
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
            return true;
        } else if (item.getItemId() == (R.id.item_engine_start_analysis)) {
            if (!fragment.isAdded()) return false;

            // Toggles the engine. Stopping clears engineStarted before stopEngine; starting relies
            // on startEngine to set it, and analyzeCurrentPosition only sends a position once that
            // flag is true.
            if (fragment.engineStarted) {
                fragment.engineStarted = false;
                fragment.stopEngine();
                fragment.refreshEngineViews();
                Activity activity = fragment.getActivity();
                if (activity != null)
                    activity.invalidateOptionsMenu();
            } else {
                fragment.startEngine();
                fragment.analyzeCurrentPosition();
                fragment.refreshEngineViews();
                Activity activity = fragment.getActivity();
                if (activity != null)
                    activity.invalidateOptionsMenu();
            }
            return true;
        } else {
            // The up arrow only finishes, without setting a result here.
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            }
            return false;
        }
    }

    public void onSetPositionClick(View view) {
        EboardFreeAnalysisFragment fragment = (EboardFreeAnalysisFragment) getSupportFragmentManager().findFragmentById(R.id.free_analysis);
        if (fragment == null || !fragment.isAdded())
            return;
        // Castling rights are refreshed before the FEN is built, so the returned string carries
        // the rights that match the current piece placement.
        ChessPosition position = fragment.position;
        position.updateCastlingRights();
        setResult(RESULT_OK, new Intent().setAction(position.toFen()));
        finish();
    }
}
