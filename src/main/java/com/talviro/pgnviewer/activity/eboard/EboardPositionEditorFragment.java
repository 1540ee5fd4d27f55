/*
 * Edits a chess position that is fed from an e-board and can optionally be analysed by a UCI
 * engine. accept turns each board array into a ChessPosition, uses KingPlacementStateMachine and
 * the to_play radio group to settle the side to move, validates the result and redraws.
 * validatePosition enables the OK button and sets its text, while updatePositionFromSettings
 * applies castling, move number and en passant from fields the settings dialog fills. The engine
 * lifecycle is startEngine, releaseEngine and updateEngineViews, driven by the engineStarted flag,
 * which survives pause/resume and instance-state saves.
 */
package com.talviro.pgnviewer.activity.eboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.uci.UciException;
import com.talviro.chess.view.Board;
import com.talviro.chess.view.EngineEvaluationView;
import com.talviro.chess.view.OpMode;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.IPositionEditorFragment;

import java.util.Arrays;
import java.util.List;

import unnamed.EngineInfoListener;
import unnamed.ColorToMoveListener;
import unnamed.EngineSession;
import unnamed.ButtonClickListener;
import unnamed.MultiTaskRunnable;
import unnamed.LiveUpdateListener;
import unnamed.AndroidHelpers;
import unnamed.LongClickHandler;
import unnamed.MultipvButtonListener;
import unnamed.BoardMenuListener;
import unnamed.PositionChangeListener;
import unnamed.TaskRunnable2;
import unnamed.AppPreferences;
import unnamed.ChessEngineAdapter;
import unnamed.IntArrayConsumer;
import unnamed.EboardController;

public class EboardPositionEditorFragment
        extends Fragment
        implements IPositionEditorFragment, PositionChangeListener, IntArrayConsumer, LiveUpdateListener, BoardMenuListener, EngineInfoListener {
    public AppPreferences settings;
    /**
     * Created with the fragment; setEngineThrottled clears every pending callback on it before
     * posting a new one.
     */
    public final Handler handler;
    public Board board;
    public TextView engineOutput;
    /**
     * Means the user wants analysis, not that a session is live. releaseEngine leaves it set, so
     * onResume can restart the engine after onPause.
     */
    public boolean engineStarted;
    public boolean whiteToMove;
    /**
     * Filled by the settings dialog and read by updatePositionFromSettings; its encoding is
     * explained there.
     */
    public int moveNumber;
    /**
     * Square number, or -1 for none, that updatePositionFromSettings applies.
     */
    public int enPassantSquare;
    public RadioGroup colorToMoveGroup;
    public KingPlacementStateMachine stateMachine;
    public ChessPosition position;
    public EngineSession engine;
    public View engineLayout;
    public FloatingActionButton increaseMultipvButton;
    public FloatingActionButton decreaseMultipvButton;
    public EngineEvaluationView evaluationView;
    public Button setPositionButton;
    public EboardController analysisController;
    public boolean whiteCastleShort;
    public boolean whiteCastleLong;
    public boolean blackCastleShort;
    public boolean blackCastleLong;
    public int defaultTextColor;

    /**
     * Defaults are white to move, move 1 and a new ChessPosition; onCreate replaces the position
     * when the intent carries a FEN.
     */
    public EboardPositionEditorFragment() {
        super();
        handler = new Handler();
        whiteToMove = true;
        moveNumber = 1;
        position = new ChessPosition();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so it exists before any board array can reach accept.
        stateMachine = new KingPlacementStateMachine(this);
        super.onCreate(savedInstanceState);
        settings = new AppPreferences(requireContext());
        setHasOptionsMenu(true);

        // The starting FEN comes from the host activity's intent. A saved FEN restored in
        // onViewCreated replaces it after recreation.
        String fen = requireActivity().getIntent().getStringExtra("com.talviro.pgnviewer.fen");
        if (fen != null) {
            position = new ChessPosition(fen);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int id = R.layout.fragment_eboard_position_editor;
        View view = inflater.inflate(id, container, false);

        board = view.findViewById(R.id.board);
        engineOutput = view.findViewById(R.id.engine_output);
        engineLayout = view.findViewById(R.id.engineLayout);
        view.findViewById(R.id.engine_layout_divider).setVisibility(View.GONE);
        increaseMultipvButton = view.findViewById(R.id.increase_multipv);
        decreaseMultipvButton = view.findViewById(R.id.decrease_multipv);
        evaluationView = view.findViewById(R.id.graphical_evaluation);
        setPositionButton = view.findViewById(R.id.button_set_position);
        setPositionButton.setOnClickListener(new ButtonClickListener(this, (byte) 3));

        // The board only displays the position; pieces change when board arrays arrive through
        // accept.
        board.setOpMode(OpMode.VIEW);
        board.setPositionChangeListener(this);
        board.setShowCoordinates(1);
        board.setDisplaySideToMove(true);
        board.setSetupPosition(position);
        return view;
    }

    @Override
    public final void onPause() {
        // The controller is paused and the engine released on every pause. engineStarted is kept,
        // and onResume uses it to restart analysis.
        if (analysisController != null) {
            analysisController.pause();
        }
        releaseEngine();
        super.onPause();
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {

        MenuItem flipIt = menu.findItem(R.id.item_flip_board);

        // board is null before onCreateView, and then the white-bottom icon is used.
        if (board != null && !board.flipped) {
            flipIt.setIcon(R.drawable.ic_menu_rotate_black_bottom);
        } else {
            flipIt.setIcon(R.drawable.ic_menu_rotate_white_bottom);
        }

        boolean running = engineStarted;

        MenuItem engineOnOff = menu.findItem(R.id.item_engine_start_analysis);

        if (running) {
            engineOnOff.setIcon(R.drawable.ic_menu_stop_engine);
            engineOnOff.setTitle(R.string.menu_engine_stop);
        } else {
            engineOnOff.setIcon(R.drawable.ic_menu_start_engine);
            engineOnOff.setTitle(R.string.menu_engine_start);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (analysisController != null) {
            analysisController.resume();
        }
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            AndroidHelpers.setFullscreen(activity,
                    settings.preferences.getBoolean("hideNotificationBar", false));
        }

        if (engineStarted) {
            startEngine();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saved under the same key as the intent extra, and read back in onViewCreated with
        // getCharSequence. This works because a String is a CharSequence.
        outState.putString("com.talviro.pgnviewer.fen", position.toFen());
        outState.putBoolean("EboardPositionEditorFragmentEngineStarted", engineStarted);
    }

    @Override
    public final void onMoveMade(ChessMove move) {
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The EboardController exists only when isChessnutEvo() is true; onPause and onResume
        // null-check it for this reason.
        if (settings.isChessnutEvo()) {
            analysisController = new EboardController(this, board, false);
            analysisController.resetOnStart = true;
            analysisController.start();
        }

        if (savedInstanceState != null) {
            CharSequence fen = savedInstanceState.getCharSequence("com.talviro.pgnviewer.fen");
            if (fen != null) {
                setFen(fen.toString());
            }

            engineStarted = savedInstanceState.getBoolean("EboardPositionEditorFragmentEngineStarted", false);
        }

        RadioButton colorWhite = view.findViewById(R.id.position_color_white);
        RadioButton colorBlack = view.findViewById(R.id.position_color_black);

        // 0 means white to move, the same encoding accept uses with setToPlay.
        if (position.getToPlay() == 0) {
            colorWhite.setChecked(true);
            whiteToMove = true;
        } else {
            colorBlack.setChecked(true);
            whiteToMove = false;
        }
        colorToMoveGroup = view.findViewById(R.id.to_play);
        // Attached after the initial check, so setting the starting side does not fire the
        // listener.
        colorToMoveGroup.setOnCheckedChangeListener(new ColorToMoveListener(this, (byte) 1));

        if (getActivity() != null) {
            Typeface font = Typeface.createFromAsset(
                    getActivity().getAssets(), "FigurineRegular.ttf");

            engineOutput.setTypeface(font);
        }
        // Captured once so resetEngineOutputColor can restore this colour after the text colour
        // was changed.
        defaultTextColor = engineOutput.getTextColors().getDefaultColor();
    }

    @Override
    public final void setFen(String position) {
        // A FEN that ChessPosition rejects with IllegalArgumentException is logged, and the
        // previous position and board stay unchanged.
        try {
            this.position = new ChessPosition(position);
            board.setSetupPosition(this.position);
            board.invalidate();

            validatePosition(this.position);

        } catch (IllegalArgumentException e) {
            Log.e("EboardPositionEditorFragment", "bad fen in saved instance state: " + position);
        }
    }

    @Override
    public final void onBoardCleared() {
    }

    @Override
    public final void onPositionChanged(ChessPosition position) {
    }

    @Override
    public final void onMoveSelected(ChessMove move) {
    }

    @Override
    public final void onUndo() {
    }

    @Override
    public final void onRedo() {
    }

    @Override
    public final void onUriLoaded(Uri uri) {
    }


    /**
     * Does nothing without an engine session or activity. When analysis is on, it sends the engine
     * a new ChessPosition built from the current one and restores the default output colour.
     */
    public final void resetEngineOutputColor() {
        if (engine == null || getActivity() == null) {
            return;
        }
        if (engineStarted) {
            ChessPosition copyPosition = new ChessPosition(position);
            engine.setPosition(copyPosition, -1);
            engineOutput.setTextColor(defaultTextColor);
        }
    }

    /**
     * Compares only the packed board and the side to move, so positions that differ in castling,
     * en passant or move counters count as the same.
     */
    public final boolean isSamePosition(ChessPosition p) {
        return Arrays.equals(p.packedBoard(), position.packedBoard())
                && p.getToPlay() == position.getToPlay();
    }

    @Override
    public final void accept(int[] field) {
        // The side to move is not in the board array, so it comes from whiteToMove (1 for black, 0
        // for white). The position is then rebuilt from its own FEN.
        ChessPosition newPosition = new ChessPosition(field);
        newPosition.setToPlay(!whiteToMove ? 1 : 0);
        newPosition = new ChessPosition(newPosition.toFen());
        // Validated before it replaces position, so the OK button already reflects the new board.
        validatePosition(newPosition);

        // once the board was emptied, the first king put back decides the side to move
        KingPlacementStateMachine stateMachine = this.stateMachine;
        int whiteKing = newPosition.hasWhiteKing() ? 1 : 0;
        int kingCount = (newPosition.hasBlackKing() ? 1 : 0) + whiteKing;
        // Worked case: an emptied board (no kings) moves DONE to RESET. If a lone white king then
        // arrives, white is checked in the radio group and the state returns to DONE. Both kings
        // arriving in one update also give DONE, with no selection change.
        if (stateMachine.state == KingPlacementStateMachine.InternalState.RESET) {
            if (kingCount == 1) {
                KingPlacementStateMachine.Color color = whiteKing != 0
                        ? KingPlacementStateMachine.Color.WHITE : KingPlacementStateMachine.Color.BLACK;
                RadioGroup group = stateMachine.fragment.colorToMoveGroup;
                if (group != null) {
                    if (color == KingPlacementStateMachine.Color.WHITE) {
                        group.check(R.id.position_color_white);
                    } else {
                        group.check(R.id.position_color_black);
                    }
                }
                stateMachine.state = KingPlacementStateMachine.InternalState.DONE;
            } else if (kingCount == 2) {
                stateMachine.state = KingPlacementStateMachine.InternalState.DONE;
            }
        } else if (kingCount == 0) {
            stateMachine.state = KingPlacementStateMachine.InternalState.RESET;
        }

        // With no kings the selection is cleared, and with both kings it follows the position's
        // side to move. With exactly one king, the radio group is left as is, apart from the state
        // machine's choice above.
        if (!newPosition.hasWhiteKing() && !newPosition.hasBlackKing()) {
            colorToMoveGroup.clearCheck();
        } else if (newPosition.hasWhiteKing() && newPosition.hasBlackKing()) {
            if (newPosition.getToPlay() == 0) {
                colorToMoveGroup.check(R.id.position_color_white);
            } else {
                colorToMoveGroup.check(R.id.position_color_black);
            }
        }

        position = newPosition;
        if (engineStarted) {
            resetEngineOutputColor();
        }
        board.setSetupPosition(position);
        board.invalidate();
    }

    public final void startEngine() {
        // Any earlier session is released first. The flag is set before starting, so a
        // UciException must clear it again along with the engine.
        releaseEngine();
        engineStarted = true;
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ChessEngineAdapter chessEngineAdapter = new ChessEngineAdapter(activity);
            String enginePath = settings.getUciEngineFile();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            engine = new EngineSession(chessEngineAdapter, enginePath, prefs);
            engine.setListener(this);

            try {
                engine.start();
                engine.setMultiPv(settings.preferences.getInt("multipv", 1));
                AndroidHelpers.setKeepScreenOn(getActivity(), true);
            } catch (UciException e) {
                engine = null;
                engineStarted = false;
                Log.e("EboardPositionEditorFragment", "error starting engine", e);
                String text = getResources().getString(R.string.error_starting_engine, e.getLocalizedMessage());
                SpannableString message = new SpannableString(text);
                AndroidHelpers.linkifyAndShow(activity, message);
            }
        }
        // Runs on both success and failure. On failure engine is null, so resetEngineOutputColor
        // returns at once and updateEngineViews hides the panels.
        resetEngineOutputColor();
        updateEngineViews();
        Activity activity2 = getActivity();
        if (activity2 != null) {
            // Refreshes the menu so onPrepareOptionsMenu shows start or stop to match
            // engineStarted.
            activity2.invalidateOptionsMenu();
        }
    }

    @Override
    public final void onEngineInfo(final List pvLines) {
        final Activity activity = getActivity();
        // Engine info that arrives after detach or after the user stopped analysis is dropped.
        // Otherwise the lines go to the UI thread through runOnUiThread.
        if (activity == null || !isAdded() || !engineStarted) {
            return;
        }
        activity.runOnUiThread(new MultiTaskRunnable(this, pvLines, (byte) 9));
    }

    public final void updateEngineViews() {
        // The panels show only while attached, with analysis on and the matching preference
        // enabled. Listeners and font size are reattached on every call.
        engineLayout.setVisibility(isAdded() && engineStarted
                && settings.isShowEngineOutput()
                ? View.VISIBLE : View.GONE);
        evaluationView.setVisibility(isAdded() && engineStarted
                && settings.preferences.getBoolean("showGraphicalEngineEvaluation", true)
                ? View.VISIBLE : View.GONE);

        engineOutput.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getFontSize());
        engineOutput.setOnLongClickListener(new LongClickHandler(this, (byte) 0));
        increaseMultipvButton.setOnClickListener(new MultipvButtonListener(this, (byte) 0));
        decreaseMultipvButton.setOnClickListener(new MultipvButtonListener(this, (byte) 1));
    }

    public final void validatePosition(ChessPosition p) {
        // An invalid position is first tested on a copy with en passant removed. The en passant
        // square is cleared on p only when that alone makes the position legal; otherwise p stays
        // unchanged.
        if (!p.isValidPosition()) {
            try {
                ChessPosition testPos = new ChessPosition(p);
                testPos.setEnPassant(-1);
                if (testPos.isValidPosition()) {
                    p.setEnPassant(-1);
                }
            } catch (IllegalArgumentException e) {
            }
        }

        Log.d("EboardPositionEditorFragment", "Position is " + (p.isValidPosition() ? "legal" : "not legal"));
        // The OK button is enabled only for a legal position, and its text switches to
        // invalid_position when the position is not legal.
        setPositionButton.setEnabled(p.isValidPosition());
        setPositionButton.setText(p.isValidPosition()
                ? android.R.string.ok : R.string.invalid_position);
    }

    public final void releaseEngine() {
        board.clearEngineArrows();
        board.invalidate();
        if (engine != null) {
            // The listener is cleared while holding EngineSession.lock, before release.
            // onEngineInfo also checks engineStarted before touching views.
            synchronized (EngineSession.lock) {
                engine.listener = null;
            }
            engine.release();
        }

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Restores keep-screen-on from settings, since startEngine forced it on.
        AndroidHelpers.setKeepScreenOn(activity,
                settings.isChessnutEvo() || settings.preferences.getBoolean("keepScreenOn", false));
    }

    public final void setEngineThrottled(boolean throttled) {
        // Every pending callback is dropped first, so only the latest call's 2000 ms task stays
        // queued. With analysis on, true calls startAnalysis and false calls pauseAnalysis.
        handler.removeCallbacksAndMessages(null);
        if (engineStarted) {
            if (throttled) {
                engine.startAnalysis();
            } else {
                engine.pauseAnalysis();
            }
        }
        handler.postDelayed(new TaskRunnable2(this, (byte) 9), 2000L);
    }

    public final void updatePositionFromSettings(int moveNumber) {
        // Builds a FEN castling field in K, Q, k, q order. For example, white short plus black
        // long gives "Kq", and no rights gives "-".
        String castlingRights = "";
        if (whiteCastleShort) {
            castlingRights = "K";
        }
        if (whiteCastleLong) {
            castlingRights += "Q";
        }
        if (blackCastleShort) {
            castlingRights += "k";
        }
        if (blackCastleLong) {
            castlingRights += "q";
        }
        if (castlingRights.isEmpty()) {
            castlingRights = "-";
        }

        position.parseCastling(castlingRights);
        position.updateParameters();

        if (whiteToMove) {
            position.setToPlay(0);
        } else {
            position.setToPlay(1);
        }

        // Only moves 1 to 999 are applied. Move 3 stores 4 for white (3*2-2) or 5 for black
        // (3*2-1), which the activity reads back as (n+2)/2.
        if (moveNumber > 0 && moveNumber < 1000) {
            position.setFullmoveNumber(moveNumber * 2 - (whiteToMove ? 2 : 1));
        }
        position.setEnPassant(enPassantSquare);

        // An en passant square that makes the position illegal is dropped to -1 rather than kept.
        if (!position.isValidPosition()) {
            position.setEnPassant(-1);
        } else {
            Log.d("EboardPositionEditorFragment", "Set en passant to square " + enPassantSquare);
        }

        // Refreshes the OK button, pushes the position to a running engine and redraws the board
        // with the updated settings.
        validatePosition(position);

        if (engineStarted) {
            resetEngineOutputColor();
        }
        board.setSetupPosition(position);
        board.invalidate();
    }
}
