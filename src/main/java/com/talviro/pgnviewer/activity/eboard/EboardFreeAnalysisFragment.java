/*
 * Shows a board that mirrors a physical e-board and runs a UCI engine on whatever position it
 * reports. accept is the core path: it turns each square array into a ChessPosition, guesses the
 * side to move from which pieces changed, updates the side-to-move radio group and the castling
 * checkboxes, then rebuilds the position through updateSetupPosition and redraws the board. The
 * engine's lifecycle follows the fragment: startEngine in onViewCreated and onResume, stopEngine
 * in onPause, and engineStarted decides whether each new position is sent for analysis. The FEN
 * and engineStarted are saved in the bundle and restored in onViewCreated.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

import java.util.Arrays;
import java.util.List;

import unnamed.EngineInfoListener;
import unnamed.AndroidHelpers;
import unnamed.AppPreferences;
import unnamed.BoardMenuListener;
import unnamed.CastlingChangeListener;
import unnamed.ChessEngineAdapter;
import unnamed.EboardController;
import unnamed.EngineSession;
import unnamed.IntArrayConsumer;
import unnamed.LiveUpdateListener;
import unnamed.MultiTaskRunnable;
import unnamed.MultipvButtonListener;
import unnamed.NavLongClickListener;
import unnamed.PgnBuilder;
import unnamed.PositionChangeListener;
import unnamed.TaskRunnable;
import unnamed.ToPlayChangeListener;

/**
 * Most listener callbacks are empty because the board is in view mode; positions come only from
 * accept.
 */
public class EboardFreeAnalysisFragment extends Fragment implements PositionChangeListener, IntArrayConsumer, LiveUpdateListener, BoardMenuListener, EngineInfoListener {
    public final Handler engineHandler = new Handler();
    /**
     * Always true, so accept passes 1 to updateSetupPosition.
     */
    public final boolean resetSide = true;
    public View engineLayout;
    public Board board;
    public ChessPosition position = new ChessPosition();
    public TextView engineOutput;
    public AppPreferences settings;
    /**
     * Latches: after the first board that lacks a castling right for a colour, both of that
     * colour's rights are cleared once and no later board changes them.
     */
    public boolean whiteCastlingSet = false;
    public boolean blackCastlingSet = false;
    public boolean whiteShortRight = true;
    public boolean whiteLongRight = true;
    public boolean blackShortRight = true;
    public boolean blackLongRight = true;
    public FloatingActionButton increaseMultipvButton;
    public FloatingActionButton decreaseMultipvButton;
    public EngineSession engine;
    public boolean engineStarted;
    public EngineEvaluationView evaluationView;

    public boolean whiteToMove = true;
    public RadioGroup toPlayGroup;
    public CheckBox whiteCastleShortBox;
    public CheckBox whiteCastleLongBox;
    public CheckBox blackCastleShortBox;
    public CheckBox blackCastleLongBox;

    /**
     * Holds the last 64-square board seen by accept, which compares each new board against it to
     * detect changes.
     */
    public final PgnBuilder boardHistory;

    /**
     * EBoard Related member variables
     **/
    public EboardController boardAnimator;

    /**
     * When the position is invalid, tries a copy with en passant cleared and clears en passant on
     * the original only if that copy is valid. A copy that throws IllegalArgumentException is
     * ignored, leaving the position unchanged; the outcome is only logged.
     */
    public static void checkLegality(ChessPosition position) {
        if (!position.isValidPosition()) {
            try {
                ChessPosition fixedPosition = new ChessPosition(position);
                fixedPosition.setEnPassant(-1);
                if (fixedPosition.isValidPosition()) {
                    position.setEnPassant(-1);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        String str = "Position is " + (position.isValidPosition() ? "legal" : "not legal");
        Log.d("EboardFreeAnalysisFragment", str);
    }

    public EboardFreeAnalysisFragment() {
        boardHistory = new PgnBuilder((byte) 0);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new AppPreferences(getContext());
        setHasOptionsMenu(true);
        // The starting FEN comes from the host activity's intent; without it the default
        // ChessPosition is used.
        String fen = requireActivity().getIntent().getStringExtra("com.talviro.pgnviewer.fen");
        if (fen != null) {
            position = new ChessPosition(fen);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflated = inflater.inflate(R.layout.fragment_eboard_free_analysis, container, false);

        board = inflated.findViewById(R.id.board);
        engineOutput = inflated.findViewById(R.id.engine_output);
        engineLayout = inflated.findViewById(R.id.engineLayout);
        inflated.findViewById(R.id.engine_layout_divider).setVisibility(View.GONE);

        increaseMultipvButton = inflated.findViewById(R.id.increase_multipv);
        decreaseMultipvButton = inflated.findViewById(R.id.decrease_multipv);

        evaluationView = inflated.findViewById(R.id.graphical_evaluation);

        // View mode, with this fragment as position listener; the board is then given the current
        // position.
        board.setOpMode(OpMode.VIEW);
        board.setPositionChangeListener(this);
        board.setShowCoordinates(1);
        board.setDisplaySideToMove(true);
        board.setSetupPosition(position);

        return inflated;
    }

    @Override
    public final void onPause() {
        // The e-board controller exists only on a Chessnut Evo, so it is null-checked here and in
        // onResume.
        if (boardAnimator != null) {
            boardAnimator.pause();
        }

        stopEngine();
        super.onPause();
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        MenuItem flipItem = menu.findItem(R.id.item_flip_board);
        // With no board yet, the white-bottom icon is shown, the same as a flipped board.
        if (board != null && !board.flipped) {
            flipItem.setIcon(R.drawable.ic_menu_rotate_black_bottom);
        } else {
            flipItem.setIcon(R.drawable.ic_menu_rotate_white_bottom);
        }

        boolean engineIsStarted = engineStarted;
        MenuItem engineItem = menu.findItem(R.id.item_engine_start_analysis);
        if (engineIsStarted) {
            engineItem.setIcon(R.drawable.ic_menu_stop_engine);
            engineItem.setTitle(R.string.menu_engine_stop);
        } else {
            engineItem.setIcon(R.drawable.ic_menu_start_engine);
            engineItem.setTitle(R.string.menu_engine_start);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (boardAnimator != null) {
            boardAnimator.resume();
        }

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            boolean hideNotificationBar = settings.preferences.getBoolean("hideNotificationBar", false);
            AndroidHelpers.setFullscreen(activity, hideNotificationBar);
        }

        // Restores the engine that onPause stopped, since engineStarted stays true through pause.
        if (engineStarted) {
            startEngine();
            analyzeCurrentPosition();
            refreshEngineViews();
            Activity engineActivity = getActivity();
            if (engineActivity != null) {
                engineActivity.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saved with putString and read back in onViewCreated with getCharSequence, which works
        // because String is a CharSequence.
        outState.putString("com.talviro.pgnviewer.fen", position.toFen());
        outState.putBoolean("EboardFreeAnalysisFragmentEngineStarted", engineStarted);
    }

    @Override
    public final void onMoveMade(ChessMove move) {
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Connects the e-board controller in live mode before restoring state, so it is set up
        // before the rest of the view.
        if (settings.isChessnutEvo()) {
            boardAnimator = new EboardController(this, board, false);
            boardAnimator.liveMode = true;
            boardAnimator.connect();
        }

        // The restored FEN replaces the one read from the intent in onCreate; a bad FEN is logged
        // by setFen and the old position is kept.
        if (savedInstanceState != null) {
            CharSequence fenChars = savedInstanceState.getCharSequence("com.talviro.pgnviewer.fen");
            if (fenChars != null) {
                String fen = fenChars.toString();
                setFen(fen);
            }
            engineStarted = savedInstanceState.getBoolean("EboardFreeAnalysisFragmentEngineStarted", false);
        }

        RadioButton whiteTo = view.findViewById(R.id.position_color_white);
        RadioButton blackTo = view.findViewById(R.id.position_color_black);
        
        // Side to move 0 is white; whiteToMove is synced with the radio buttons here because
        // accept and updateSetupPosition read it.
        if (position.getToPlay() == 0) {
            whiteTo.setChecked(true);
            whiteToMove = true;
        } else {
            blackTo.setChecked(true);
            whiteToMove = false;
        }

        toPlayGroup = view.findViewById(R.id.to_play);
        toPlayGroup.setOnCheckedChangeListener(new ToPlayChangeListener(this, (byte) 0));

        whiteCastleShortBox = view.findViewById(R.id.position_white_castle_short);
        // Each castling checkbox gets its own listener, told apart by index 0 to 3 in the order
        // white short, white long, black short, black long.
        whiteCastleShortBox.setOnCheckedChangeListener(new CastlingChangeListener(this, (byte) 0));

        whiteCastleLongBox = view.findViewById(R.id.position_white_castle_long);
        whiteCastleLongBox.setOnCheckedChangeListener(new CastlingChangeListener(this, (byte) 1));

        blackCastleShortBox = view.findViewById(R.id.position_black_castle_short);
        blackCastleShortBox.setOnCheckedChangeListener(new CastlingChangeListener(this, (byte) 2));

        blackCastleLongBox = view.findViewById(R.id.position_black_castle_long);
        blackCastleLongBox.setOnCheckedChangeListener(new CastlingChangeListener(this, (byte) 3));

        // Set the figurineTypeface
        if (getActivity() != null) {
            Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "FigurineRegular.ttf");
            engineOutput.setTypeface(typeface);
        }

        // Starts the engine on every view creation. startEngine sets engineStarted to true, which
        // overrides a false value restored just above.
        startEngine();
    }

    public final void setFen(String fen) {
        try {
            // Field, board and legality check all run only if the FEN parses; otherwise the
            // previous position stays.
            position = new ChessPosition(fen);
            board.setSetupPosition(position);
            board.invalidate();
            checkLegality(position);
        } catch (IllegalArgumentException e) {
            Log.e("EboardFreeAnalysisFragment", "bad fen in saved instance state: " + fen);
        }
    }

    @Override
    public final void onBoardCleared() {
    }

    @Override
    public final void onPositionChanged(ChessPosition position) {
    }

    @Override
    public final void onMoveSelected(ChessMove selectedMove) {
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

    public final void analyzeCurrentPosition() {
        // Needs a session, an attached activity and the started flag. The engine gets a new
        // ChessPosition built from the field, not the field itself, and -1 as the second argument.
        if (engine != null && getActivity() != null && engineStarted) {
            ChessPosition pos = new ChessPosition(position);
            engine.analyzePosition(pos, -1);
        }
    }

    public final void startEngine() {
        // Stops any existing session first, so only one engine session runs at a time.
        stopEngine();

        // Set before the activity check, so with no activity the flag stays true while engine
        // stays unchanged.
        engineStarted = true;
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) return;

        ChessEngineAdapter engineInterface = new ChessEngineAdapter(activity);
        String chessEngine = settings.getUciEngineFile();
        engine = new EngineSession(
                engineInterface,
                chessEngine,
                PreferenceManager.getDefaultSharedPreferences(activity)
        );

        engine.setListener(this);

        try {
            engine.start();
            // Multi-PV defaults to 1 line when the preference is unset.
            engine.setMultiPv(settings.preferences.getInt("multipv", 1));
            AndroidHelpers.setKeepScreenOn(getActivity(), true);
        } catch (UciException e) {
            this.engine = null;
            engineStarted = false;
            Log.e("EboardFreeAnalysisFragment", "error starting engine", e);
            Object[] engineError = new Object[1];
            engineError[0] = e.getLocalizedMessage();

            String errorMessage = getResources().getString(R.string.error_starting_engine, engineError);

            SpannableString uciError = new SpannableString(errorMessage);
            AndroidHelpers.linkifyAndShow(activity, uciError);
        }
    }

    @Override
    public final void accept(int[] boardValues) {
        // The side to move is taken from whiteToMove (1 for black, 0 for white), and the position
        // is rebuilt from its own FEN so later steps work on a parsed position.
        ChessPosition receivedPosition = new ChessPosition(boardValues);
        receivedPosition.setToPlay(!whiteToMove ? 1 : 0);

        ChessPosition newPosition = new ChessPosition(receivedPosition.toFen());

        // The previous board is copied before setBoard overwrites the stored one, because the
        // piece counts below compare the two.
        int[] previousSquares = boardHistory.copyBoard();
        int[] currentSquares = newPosition.getSquares();
        // The flag is true when the new squares differ from the stored board. Only a 64-entry
        // array is stored; any other length leaves the old board in place.
        boardHistory.needsMoveNumber = !Arrays.equals((int[]) boardHistory.buffer, currentSquares);
        if (currentSquares.length == 64) {
            boardHistory.setBoard(currentSquares);
        }

        if (boardHistory.needsMoveNumber) {
            int[] updatedSquares = boardHistory.copyBoard();
            int whiteBefore = 0;
            int whiteAfter = 0;
            int blackBefore = 0;
            int blackAfter = 0;
            // Counts pieces per colour before and after; 0 and -1 are not counted as pieces, and
            // bit 0x80 marks black.
            for (int i = 0; i < 64; i++) {
                int before = previousSquares[i];
                int after = updatedSquares[i];
                if (before != 0 && before != -1) {
                    if ((before & 0x80) != 0) {
                        blackBefore++;
                    } else {
                        whiteBefore++;
                    }
                }
                if (after != 0 && after != -1) {
                    if ((after & 0x80) != 0) {
                        blackAfter++;
                    } else {
                        whiteAfter++;
                    }
                }
            }

            // Side that just moved: -1 unknown, 0 white, 1 black (pieces with bit 0x80 are black)
            int movedSide = -1;
            // A changed count is a capture, so the other side moved. The white count is checked
            // first: if white goes from 16 to 15, black is taken as the mover.
            if (whiteAfter != whiteBefore) {
                movedSide = 1;
            } else if (blackAfter != blackBefore) {
                movedSide = 0;
            } else {
                // With equal counts, the first square that held a piece and is now empty gives the
                // mover; e.g. a white pawn leaving a square gives 0, so black is set to play. If
                // no square emptied, movedSide stays -1 and the side to move is left as it was.
                for (int i = 0; i < 64; i++) {
                    int before = previousSquares[i];
                    int after = updatedSquares[i];
                    if (before != 0 && before != -1 && after == 0) {
                        movedSide = (before & 0x80) != 0 ? 1 : 0;
                        break;
                    }
                }
            }

            if (movedSide == 0) {
                newPosition.setToPlay(1);
            } else if (movedSide == 1) {
                newPosition.setToPlay(0);
            }
        }

        // With neither king on the board no side is selected; with both, the radio matches the
        // side to move. With exactly one king the selection is left as it was.
        if (!newPosition.hasWhiteKing() && !newPosition.hasBlackKing()) {
            toPlayGroup.clearCheck();
        } else if (newPosition.hasWhiteKing() && newPosition.hasBlackKing()) {
            if (newPosition.getToPlay() == 0) {
                toPlayGroup.check(R.id.position_color_white);
            } else {
                toPlayGroup.check(R.id.position_color_black);
            }
        }

        // The first board missing either right for a colour clears both of that colour's rights;
        // e.g. a board without the white kingside right clears K and Q even when queenside is
        // still possible.
        if (!whiteCastlingSet && (!newPosition.canWhiteCastleKingside() || !newPosition.canWhiteCastleQueenside())) {
            whiteShortRight = false;
            whiteLongRight = false;
            whiteCastlingSet = true;
        }
        whiteCastleShortBox.setChecked(whiteShortRight);
        whiteCastleLongBox.setChecked(whiteLongRight);

        if (!blackCastlingSet && (!newPosition.canBlackCastleKingside() || !newPosition.canBlackCastleQueenside())) {
            blackShortRight = false;
            blackLongRight = false;
            blackCastlingSet = true;
        }
        blackCastleShortBox.setChecked(blackShortRight);
        blackCastleLongBox.setChecked(blackLongRight);

        position = newPosition;
        // Replaces the field with the new position before updateSetupPosition rewrites its
        // castling, side to move and move number from the fields above. With resetSide true this
        // passes 1, giving a fullmove number of 0 for white to move or 1 for black.
        updateSetupPosition(resetSide ? 1 : 0);

        if (engineStarted) {
            analyzeCurrentPosition();
        }

        board.setSetupPosition(newPosition);
        board.invalidate();
    }

    public final boolean isSamePosition(ChessPosition position) {
        // Compares the packed boards and side to move; castling, en passant and move counters are
        // not compared.
        return Arrays.equals(position.packedBoard(), this.position.packedBoard()) && position.getToPlay() == this.position.getToPlay();
    }

    @Override
    public final void onEngineInfo(List responses) {
        Activity activity = getActivity();
        // Engine output is posted to the UI thread with runOnUiThread and dropped if the fragment
        // is detached or the engine has been stopped.
        if (activity != null && isAdded() && engineStarted) {
            activity.runOnUiThread(new MultiTaskRunnable(this, responses, (byte) 8));
        }
    }

    public final void refreshEngineViews() {
        int visibility = View.GONE;
        // The text output needs the show-engine-output setting; the graphical evaluation needs its
        // own preference, which defaults to true.
        if (isAdded() && engineStarted && settings.isShowEngineOutput()) {
            visibility = View.VISIBLE;
        }
        engineLayout.setVisibility(visibility);
        visibility = View.GONE;

        if (isAdded() && engineStarted) {
            boolean showEvaluation = settings.preferences.getBoolean("showGraphicalEngineEvaluation", true);
            if (showEvaluation) {
                visibility = View.VISIBLE;
            }
        }
        evaluationView.setVisibility(visibility);

        // Unit 2 is TypedValue.COMPLEX_UNIT_SP. The long-click and multi-PV listeners are set
        // again on every refresh.
        engineOutput.setTextSize(2, settings.getFontSize());
        engineOutput.setOnLongClickListener(new NavLongClickListener(this, (byte) 2));
        increaseMultipvButton.setOnClickListener(new MultipvButtonListener(this, (byte) 0));
        decreaseMultipvButton.setOnClickListener(new MultipvButtonListener(this, (byte) 1));
    }

    public final void stopEngine() {
        board.clearEngineArrows();
        board.invalidate();
        EngineSession tmpEngine = engine;
        if (tmpEngine != null) {
            // The listener is cleared under EngineSession.LOCK before stopping, so no further
            // engine info is delivered to this fragment.
            synchronized (EngineSession.LOCK) {
                tmpEngine.listener = null;
            }
            engine.stop();
        }

        boolean alwaysKeepScreenOn = true;
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        // A Chessnut Evo keeps the screen on after the engine stops; otherwise the keepScreenOn
        // preference decides, defaulting to off.
        if (!settings.isChessnutEvo()) {
            SharedPreferences prefs = settings.preferences;
            alwaysKeepScreenOn = prefs.getBoolean("keepScreenOn", false);
        }
        AndroidHelpers.setKeepScreenOn(activity, alwaysKeepScreenOn);
    }

    public final void pauseEngineTemporarily(boolean pause) {
        // Removing every pending callback first leaves only the task posted below, so repeated
        // calls restart the 2000 ms delay rather than stacking tasks.
        engineHandler.removeCallbacksAndMessages(null);
        if (engineStarted) {
            final EngineSession tempEngine = engine;
            if (pause) {
                tempEngine.pause();
            } else {
                tempEngine.resume();
            }
        }
        engineHandler.postDelayed(new TaskRunnable(this, (byte) 13), 2000L);
    }

    /**
     * Builds a FEN castling field from the four flags: white both and black short only gives
     * "KQk", and no rights give "-".
     */
    public final void updateSetupPosition(int moveNumber) {
        String castling = "";

        if (whiteShortRight) {
            castling += "K";
        }
        if (whiteLongRight) {
            castling += "Q";
        }
        if (blackShortRight) {
            castling += "k";
        }
        if (blackLongRight) {
            castling += "q";
        }

        if (castling.isEmpty())
            castling = "-";

        position.parseCastling(castling);
        position.updateParameters();

        if (whiteToMove) {
            position.setToPlay(0);
        } else {
            position.setToPlay(1);
        }

        // Only 1 to 999 changes the move number, set to 2n minus 2 for white or minus 1 for black;
        // e.g. n = 5 gives 8 or 9. Other values keep the current number.
        if (moveNumber > 0 && moveNumber < 1000) {
            position.setFullmoveNumber(moveNumber * 2 - (whiteToMove ? 2 : 1));
        }

        // Legality is fixed before analysis, so the engine and board receive the
        // en-passant-cleared position when that made it valid.
        checkLegality(position);

        if (engineStarted) {
            analyzeCurrentPosition();
        }

        board.setSetupPosition(position);
        board.invalidate();
    }

}
