/*
 * Runs a chess game viewer screen. It shows the current game on a Board view, renders the move
 * text with spans into a scrolling text view, and keeps the side panels (engine output, comments,
 * opening explorer and material balance) in step with the game that PgnViewerApplication holds.
 * Moves from the board arrive through onMoveMade and makeMove, which either follow an existing
 * move of the game tree or add a new one, then rebuild the text with displayGame and move the
 * cursor with board.playMove. updateDisplay then selects that move's span and refreshes every
 * panel. Games load from a PGN file index, a content-provider database or pasted text, and
 * app.modified tracks unsaved edits so leaving a game asks to save first. onViewCreated creates a
 * UCI engine session, an auto-player, an auto-advance controller and an e-board controller, which
 * the lifecycle callbacks start, pause and tear down; onAttach must run before onCreate, and
 * onViewCreated before any move handling.
 */
package com.talviro.pgnviewer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talviro.chess.GestureAction;
import com.talviro.chess.eboard.Battery;
import com.talviro.chess.pgn.BoardWalker;
import com.talviro.chess.pgn.wrapper.ChessAttackTables;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.pgn.wrapper.PgnMovetextParser;
import com.talviro.chess.uci.UciException;
import com.talviro.chess.view.Board;
import com.talviro.chess.view.EngineEvaluationView;
import com.talviro.chess.view.MyTextView;
import com.talviro.chess.view.OpMode;
import com.talviro.pgnviewer.PgnViewerApplication;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.blunder.TaskFragment;
import com.talviro.pgnviewer.activity.eboard.EboardFreeAnalysisActivity;
import com.talviro.pgnviewer.activity.eboard.EboardFreeAnalysisFragment;
import com.talviro.pgnviewer.jni.Opening;
import com.talviro.util.Optional;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import unnamed.Action;
import unnamed.ActivityResultHandler;
import unnamed.AndroidHelpers;
import unnamed.AppPreferences;
import unnamed.ApplicationSetup;
import unnamed.AutoAdvanceController;
import unnamed.AutoPlayer;
import unnamed.BatteryStatus;
import unnamed.BoardMenuListener;
import unnamed.ButtonClickListener;
import unnamed.CancelClickListener;
import unnamed.ChessEngineAdapter;
import unnamed.ChessUiHelper;
import unnamed.ColorToggleListener;
import unnamed.Constants;
import unnamed.ContentHolder;
import unnamed.ContextDrawables;
import unnamed.DelayedStep;
import unnamed.DialogClickHandler;
import unnamed.EboardController;
import unnamed.EboardHelper;
import unnamed.EngineCallbacks;
import unnamed.EngineInfoListener;
import unnamed.EngineSession;
import unnamed.EvaluationScore;
import unnamed.FileDownloadTask;
import unnamed.FragmentUtils;
import unnamed.GameFileUtils;
import unnamed.GameMenuClickListener;
import unnamed.GameRecord;
import unnamed.GameTextTouchListener;
import unnamed.GameViewerActionListener;
import unnamed.GameViewerClickListener;
import unnamed.ImportDialogListener;
import unnamed.LongClickHandler;
import unnamed.MoveListWalker;
import unnamed.MoveListener;
import unnamed.MoveTextBuilder;
import unnamed.MultiChoiceListener;
import unnamed.MultiTaskRunnable;
import unnamed.MultiTypeStyle;
import unnamed.NavLongClickListener;
import unnamed.OpeningAdapter;
import unnamed.OpeningClickListener;
import unnamed.OpeningMove;
import unnamed.PgnBuilder;
import unnamed.PgnDataFile;
import unnamed.RenderOptions;
import unnamed.SideCheckedListener;
import unnamed.SpanInfo;
import unnamed.StringHelper;
import unnamed.TaskRunnable2;
import unnamed.ThresholdSeekListener;
import unnamed.VariationOkListener;
import unnamed.ViewerToastTask;

/**
 * A fragment containing a chess board and a text view for displaying a PGN game text with moves.
 */
public class GameViewerFragment extends Fragment implements MoveListener, Action, BoardMenuListener,
        ActivityResultHandler, SharedPreferences.OnSharedPreferenceChangeListener, EngineInfoListener,
        LifecycleEventObserver {
    /**
     * Shared handler that activityResultHandler holds before onAttach and again after onDetach.
     * While it is in place, a result for request 3 is routed to this instance instead of to the
     * fragment's own onTaskResult, so a detached fragment never reacts to it.
     */
    public static final MultiTypeStyle NO_OP_LISTENER = new MultiTypeStyle((byte) 29);
    /**
     * Builder of the current move text. Its spansByMove map gives each move's start and end
     * offsets in moveListView, which updateDisplay uses to select the current move. buildMoveList
     * also stores it on app.moveTextBuilder, so a recreated view whose text is still empty can be
     * refilled from it.
     */
    public MoveTextBuilder moveTextBuilder;
    /**
     * Background download for a live game URL. startLiveUpdater cancels the old one before
     * starting another, and onPause, blunder analysis, the stop-live-update item and a URI
     * mismatch in onFileChanged cancel it as well.
     */
    public FileDownloadTask liveUpdateTask;
    /**
     * UCI engine session, or null when none is running; startEngine creates it and stopEngine
     * clears it. engineStarted can stay true while this is null, for example after cleanUp on
     * pause, and updateEngineState then starts a new session.
     */
    public EngineSession engine;
    /**
     * Activity and theme flag that updateDisplay reads, without a null check, to draw the material
     * balance. refreshGameFile creates it, so refreshGameFile must run (as onViewCreated does)
     * before the first updateDisplay.
     */
    public BottomSheetHolder materialState;
    /**
     * Preference wrapper created in onAttach. Nearly every method reads it, including onCreate and
     * onCreateView, so none of them may run before the fragment is attached.
     */
    public AppPreferences settings;
    /**
     * Both host fields hold the same activity and are set together in onAttach: menuHost is used
     * to refresh the host's UI, gameListHost to reach its game list fragment and to open a random
     * game.
     */
    public GameListActivity menuHost;
    public GameListActivity gameListHost;
    /**
     * Original text color of the engine output, captured in onViewCreated. updateEngineAnalysis
     * turns the output red in threat mode and puts this color back when threat mode is off.
     */
    public int defaultTextColor;
    /**
     * Log taken from AndroidHelpers.getLogFile in onCreate; edits such as added moves, added
     * engine lines and promoted variations are logged to it with the game header, and onPause
     * appends a line.
     */
    public ContentHolder gameLog;
    public PgnViewerApplication app;
    public EboardController eboardController;
    public AutoPlayer autoPlayer;
    public AutoAdvanceController autoAdvanceController;
    public AppCompatActivity hostActivity;
    public TextView engineOutputView;
    public Toast toast;
    public FloatingActionButton increaseMultipvButton;
    public FloatingActionButton decreaseMultipvButton;
    public View engineLayout;
    public View commentsLayout;
    public TextView commentsView;
    public View openingExplorerLayout;
    public ListView openingExplorerList;
    public MyTextView moveListView;
    public ScrollView moveListScroll;
    public View buttonBar;
    public View coloringButtonBar;
    public View materialLayout;
    public TextView materialWhiteView;
    public TextView materialBlackView;
    public Board board;
    public EngineEvaluationView evaluationView;
    public ImageButton playButton;
    public ImageButton hintButton;
    public ImageButton previousMoveButton;
    public ImageButton nextMoveButton;
    public ImageButton nextGameButton;
    public ImageButton previousGameButton;
    public ImageButton playPauseEngineButton;
    public ImageButton threatButton;
    public ImageButton addEngineVariationButton;
    public ListView variationList;
    public MaterialButtonToggleGroup colorToggleGroup;
    public MaterialButton clearColorButton;
    /**
     * Handler bound to the thread that creates the fragment. It runs the delayed first-resume task
     * and the delayed multi-PV task; setEnginePaused removes everything pending on it before
     * posting its own task.
     */
    public final Handler handler = new Handler();
    /**
     * Receiver of request 3 results in onActivityResult. onAttach sets it to this fragment and
     * onDetach restores NO_OP_LISTENER, so the fragment is only called while attached.
     */
    public ActivityResultHandler activityResultHandler = GameViewerFragment.NO_OP_LISTENER;
    /**
     * Latest engine lines. addEngineVariation reads each element as an EvaluationScore and uses
     * the first element's position to decide whether the lines still fit the current position.
     */
    public List variations = new ArrayList<>();
    /**
     * When true the engine analyses the current position with the turn passed to the opponent, and
     * its output is colored red. Saved in the instance state bundle and restored in onCreate.
     */
    public boolean threatMode = false;
    /**
     * Set while analysis is paused; updateEngineAnalysis does nothing while it is set, and
     * resuming through toggleEnginePlayPause or setEnginePaused clears it before calling
     * updateEngineState.
     */
    public boolean enginePaused = false;
    /**
     * Engine mode of this fragment, separate from the viewing mode in settings.getOpMode(). The
     * shown code sets it to PLAY_ENGINE in startEngineAsPlayer and to VIEW in stopEngineIfRunning;
     * it is saved by ordinal in the bundle.
     */
    public OpMode opMode = OpMode.VIEW;
    /**
     * True from startEngine until stopEngineIfRunning or a failed start. It survives recreation
     * through the bundle, and resumeEngineState and updateEngineState start a fresh engine for it
     * when engine is null.
     */
    public boolean engineStarted = false;
    /**
     * Cleared on the first onResume after the delayed toast task has been posted, so that task is
     * posted only once per fragment instance.
     */
    public boolean firstResume = true;
    /**
     * Records in cleanUp whether the auto-player was running; resumeEngineState starts the player
     * again when it is set. Saved in the bundle so it outlives recreation.
     */
    public boolean autoplayEnabled = false;

    /**
     * Looks for chessMove among list, whose elements must be com.talviro.chess.pgn.ChessMove or the
     * cast fails. Returns the tree move with its index in list, or (null, -1) when there is no
     * match. board.playMove receives that index together with the move.
     */
    public static Pair findMatchingMove(ChessMove chessMove, ArrayList list) {
        int size = list.size();
        // matchIndex trails i by one after the increment, so it always holds the index of the
        // element being tested; a match at the third element returns index 2.
        int matchIndex = 0;
        int i = 0;
        while (i < size) {
            Object element = list.get(i);
            i++;
            com.talviro.chess.pgn.ChessMove next = (com.talviro.chess.pgn.ChessMove) element;
            // The first element whose move is the same wins, so an equal move later in the list is
            // never returned; the index lets board.playMove pick that exact branch.
            if (chessMove.isSameMove(next.getMove())) {
                return new Pair<>(next, matchIndex);
            }
            matchIndex++;
        }
        return new Pair<>(null, -1);
    }

    /**
     * Copies the position and passes the move to the other side, if possible.
     */
    public static ChessPosition copyPosition(ChessPosition chessPosition) {
        ChessPosition copy = new ChessPosition(chessPosition);
        // When makeMove throws IllegalStateException the copy is returned as it was, with the same
        // side still to move, so callers comparing it with the current position then simply find
        // no match.
        try {
            copy.makeMove(null);
        } catch (IllegalStateException ex) {
        }
        return copy;
    }

    public final void refreshViews() {
        // Hides the variation chooser, refreshes the move list, comments and engine panels from
        // the settings, and moves focus back to the move text view.
        variationList.setVisibility(View.GONE);
        updateMoveListVisibility();
        updateCommentsView();
        updateEngineViews();
        moveListView.requestFocus();
    }

    public final void applyGameToBoard(Board board, ChessGame chessGame) {
        // The board takes the game's walker only when there is one; a game without a walker leaves
        // the board on its previous walker.
        BoardWalker walker = chessGame.getBoardWalker();
        if (walker != null) {
            board.walker = walker;
        }
        // The board's input mode follows the stored viewing mode, read as an OpMode ordinal.
        board.setOpMode(OpMode.values()[settings.getOpMode()]);
        board.setBoardChangeListener(this);
        BoardWalker gameWalker = chessGame.getBoardWalker();
        SharedPreferences preferences = settings.preferences;
        // Orientation starts from the stored flipped flag and is then replaced according to
        // initialOrientation: 1 chooses by result, 2 by side to move at the start position, and
        // any other value keeps the stored flag.
        boolean flippedByOrientation = preferences.getBoolean("flipped", false);
        String orientationSetting = settings.preferences.getString("initialOrientation", "0");
        int orientation = 0;
        // An unparsable initialOrientation falls back to 0, which keeps the stored flag.
        try {
            orientation = Integer.parseInt(orientationSetting);
        } catch (NumberFormatException ex) {
        }
        // With orientation 1, a result of 1-0 leaves the board unflipped, 0-1 flips it, and any
        // other result such as 1/2-1/2 or * keeps the stored flag.
        if (orientation != 1) {
            if (orientation == 2) {
                // With orientation 2 the side to move decides only while the walker sits on the
                // root position: a side other than 0 flips the board, side 0 unflips it; anywhere
                // later in the game the stored flag stays.
                ChessPosition position = gameWalker.getCurrentPosition();
                if (gameWalker.getRoot().getPosition().equals(position)) {
                    if (position.getSideToMove() != 0) {
                        flippedByOrientation = true;
                    } else {
                        flippedByOrientation = false;
                    }
                }
            }
        } else if (!chessGame.getResult().equals("1-0")) {
            if (chessGame.getResult().equals("0-1")) {
                flippedByOrientation = true;
            }
        } else {
            flippedByOrientation = false;
        }
        String white = chessGame.getWhite();
        String black = chessGame.getBlack();
        // Names are stored one per line. An empty preference splits into a single empty string,
        // which the length check skips, so the orientation chosen above then stands.
        String[] playerNames = settings.preferences.getString("playerNames", "").split("\\n");
        // a known player name shows the board from that player's side
        boolean flipped = flippedByOrientation;
        // The first listed name matching either player decides, case-insensitively after trimming:
        // for the list Ann then Bob and a game with Bob as white and Ann as black, Ann is checked
        // first and flips the board.
        for (String playerName : playerNames) {
            String trimmed = playerName.trim();
            if (trimmed.length() > 0) {
                if (white.equalsIgnoreCase(trimmed)) {
                    flipped = false;
                    break;
                }
                if (black.equalsIgnoreCase(trimmed)) {
                    flipped = true;
                    break;
                }
            }
        }
        // The chosen orientation is written back to the flipped preference, so it becomes the
        // stored flag read for the next game.
        settings.setBoolean("flipped", flipped);
        board.setFlipped(flipped);
        EboardController eboardController = this.eboardController;
        // The e-board controller, auto-player and auto-advance controller share this game instance
        // so their moves act on one tree; updateBoard then brings the e-board in line with it.
        eboardController.game = chessGame;
        autoPlayer.game = chessGame;
        autoAdvanceController.game = chessGame;
        eboardController.updateBoard();
        notifyGameListChanged();
    }

    public final void updateBarVisibility() {
        // Shows or hides the main button bar and the coloring bar from their preferences; the
        // coloring bar defaults to hidden.
        boolean shown = settings.isShowButtonbar();
        View buttonBar = this.buttonBar;
        if (shown) {
            buttonBar.setVisibility(View.VISIBLE);
        } else {
            buttonBar.setVisibility(View.GONE);
        }
        boolean coloringShown = settings.preferences.getBoolean("showColoringButtonbar", false);
        View coloringButtonBar = this.coloringButtonBar;
        if (coloringShown) {
            coloringButtonBar.setVisibility(View.VISIBLE);
            return;
        }
        coloringButtonBar.setVisibility(View.GONE);
    }

    public final void displayGame(ChessGame chessGame) {
        // The game is validated before it becomes app's current game; the logged start and current
        // positions help trace problems in the move list.
        AndroidHelpers.checkGameValid(getHostActivity(), chessGame);
        app.setGame(chessGame);
        Log.d("GameViewerFragment", "start position: ".concat(chessGame.getRootMove().getPosition().toFen()));
        ChessPosition position = chessGame.getCurrentPosition();
        if (position != null) {
            Log.d("GameViewerFragment", "current position: ".concat(position.toFen()));
        }
        Log.d("GameViewerFragment", "displayMoveList start");
        // Current line and move are read before buildMoveList, which walks the whole tree and
        // restores the cursor by hash; updateDisplay then selects this move without scrolling and
        // without saving its path.
        ArrayList list = chessGame.getCurrentLine();
        com.talviro.chess.pgn.ChessMove move = chessGame.getCurrentMove();
        buildMoveList(chessGame, list);
        updateDisplay(move, false, false);
        Log.d("GameViewerFragment", "displayMoveList end");
        Log.d("GameViewerFragment",
                "current position after displaying move list: ".concat(chessGame.getCurrentPosition().toFen()));
    }

    public final void loadGameIntoView(ChessGame chessGame) {
        // Display comes first so the move text exists when applyGameState orients the board, sets
        // the title and, for live games, jumps to the end; the game log entry is written last.
        displayGame(chessGame);
        applyGameState(chessGame);
        AndroidHelpers.buildGameLog(requireActivity(), chessGame, "initial:", true);
    }

    public final void refreshGameFile() {
        AppCompatActivity activity = getHostActivity();
        boolean darkTheme = app.isDarkTheme();
        // The holder records the activity and theme that updateDisplay needs for the material row.
        // The material panel is visible by default only on large landscape screens, and the
        // showMaterial preference overrides that.
        BottomSheetHolder holder = new BottomSheetHolder();
        holder.activity = activity;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        holder.darkTheme = darkTheme;
        materialState = holder;
        View materialLayout = this.materialLayout;
        if (defaultSharedPreferences.getBoolean("showMaterial", AndroidHelpers.isLandscapeLarge(activity))) {
            materialLayout.setVisibility(View.VISIBLE);
            return;
        }
        materialLayout.setVisibility(View.GONE);
    }

    public final void updateTypefaces() {
        // Skipped when detached, because the figurine font is loaded from the activity's assets.
        // The material rows use the bold style and the same sp font size as the comments and move
        // list.
        if (getHostActivity() != null) {
            Typeface typeface = Typeface.createFromAsset(getHostActivity().getAssets(), "FigurineRegular.ttf");
            moveListView.setTypeface(typeface);
            engineOutputView.setTypeface(typeface);
            materialWhiteView.setTypeface(typeface, 1);
            materialWhiteView.setTextSize(2, settings.getFontSize());
            materialBlackView.setTypeface(typeface, 1);
            materialBlackView.setTextSize(2, settings.getFontSize());
        }
    }

    public final void showCurrentPosition() {
        board.reloadPreferences();
        Optional optional = app.getCurrentGame();
        if (optional.isPresent() && ((ChessGame) optional.get()).getCurrentMove() != null) {
            updateDisplay(((ChessGame) optional.get()).getCurrentMove(), true, false);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Dispatches by request code: 3 goes to activityResultHandler, 113 carries the Bluetooth
        // enabling result for the e-board, 251 shows a license-check error on failure, and 9999
        // carries a game number and post action. Other codes go to the superclass.
        if (requestCode != 3) {
            if (requestCode != 113) {
                if (requestCode != 251) {
                    if (requestCode != 9999) {
                        super.onActivityResult(requestCode, resultCode, intent);
                        return;
                    }
                    if (intent != null) {
                        Bundle extras = intent.getExtras();
                        // resultCode 0 is Activity.RESULT_CANCELED. With extras holding a
                        // non-empty errorMessage the message is shown and nothing else runs; a
                        // cancel without a message does nothing.
                        if (resultCode == 0 && extras != null) {
                            String errorMessage = extras.getString("com.talviro.pgnviewer.errorMessage");
                            if (errorMessage != null && !errorMessage.isEmpty()) {
                                AppCompatActivity activity = getHostActivity();
                                if (activity != null) {
                                    AndroidHelpers.linkifyAndShow(activity, new SpannableString(errorMessage));
                                    return;
                                }
                            }
                        } else {
                            if (extras != null) {
                                int gameNo = extras.getInt("com.talviro.pgnviewer.gameNo");
                                int postAction = extras.getInt("com.talviro.pgnviewer.postAction");
                                // Post action codes: 0 rereads the game list when gameNo is
                                // negative, 1 and 2 step to the next or previous game, and 4
                                // rereads either the list or the current game; other values do
                                // nothing.
                                switch (postAction) {
                                    case 0:
                                        // With a negative gameNo the game list fragment rereads
                                        // its game information; with gameNo 0 or more only the
                                        // case of an index with no games is logged.
                                        if (gameNo < 0) {
                                            if (getHostActivity() != null) {
                                                GameListFragment fragment = FragmentUtils.getGameListFragment(getHostActivity());
                                                if (fragment != null) {
                                                    fragment.readGameInformation(true, false);
                                                }
                                            }
                                        } else {
                                            PgnDataFile gameFile = app.pgnFile;
                                            if (gameFile != null && gameFile.getGameCount() == 0) {
                                                Log.d("GameViewerFragment",
                                                        "Save game post action (GameViewerFragment): reading game index");
                                            }
                                        }
                                        break;
                                    case 1: {
                                        // Unlike goToNextGame there is no unsaved-changes prompt
                                        // here: modified is cleared and the list selects
                                        // selectedIndex + 1; case 2 below does the same with
                                        // selectedIndex - 1.
                                        app.modified = false;
                                        GameListFragment fragment = FragmentUtils.getGameListFragment(gameListHost);
                                        fragment.selectGameAt(fragment.selectedIndex + 1);
                                        fragment.moveSelectionUp(AndroidHelpers.isLandscapeLarge(fragment.getActivity()));
                                        break;
                                    }
                                    case 2: {
                                        app.modified = false;
                                        GameListFragment fragment = FragmentUtils.getGameListFragment(gameListHost);
                                        fragment.selectGameAt(fragment.selectedIndex - 1);
                                        fragment.moveSelectionUp(AndroidHelpers.isLandscapeLarge(fragment.getActivity()));
                                        break;
                                    }
                                    case 4:
                                        if (gameNo < 0) {
                                            if (getHostActivity() != null) {
                                                GameListFragment fragment = FragmentUtils.getGameListFragment(getHostActivity());
                                                if (fragment != null) {
                                                    fragment.readGameInformation(true, false);
                                                }
                                            }
                                        } else if (Optional.ofNullable(app.currentUri).isPresent()) {
                                            PgnViewerApplication application = app;
                                            readGameFromPgnOrDb(application.pgnFile, application.gameIndex,
                                                    settings.getVariationIndices((Uri) Optional.ofNullable(application.currentUri).get()));
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // On Activity.RESULT_OK (-1) the file index and the game list are
                            // reopened after the post action has run.
                            if (resultCode == -1) {
                                refreshGameFile1();
                                return;
                            }
                        }
                    }
                } else if (resultCode != -1 && getHostActivity() != null) {
                    AndroidHelpers.linkifyAndShow(getHostActivity(),
                            new SpannableString(getText(R.string.error_license_check)));
                    return;
                }
            } else {
                EboardController eboardController = this.eboardController;
                SharedPreferences preferences = eboardController.preferences;
                // On RESULT_OK the controller is told Bluetooth is on, and it connects at once
                // only when no device address is stored, a connection object exists and none is
                // open. Any other result clears the stored address while the controller's fragment
                // is attached. enablingBluetooth is reset either way.
                if (requestCode == 113) {
                    if (resultCode == -1) {
                        eboardController.onBluetoothEnabled();
                        if (preferences.getString("bluetoothDeviceAddress", "").isEmpty()
                                && eboardController.boardConnection.isPresent() && !eboardController.connected) {
                            eboardController.connect();
                        }
                    } else {
                        Log.d("zl", "BT not enabled");
                        if (eboardController.fragment.getActivity() != null) {
                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putString("bluetoothDeviceAddress", "");
                            edit.commit();
                        }
                    }
                    eboardController.enablingBluetooth = false;
                }
            }
            return;
        }
        // Request 3 goes through the replaceable handler, so after onDetach this fragment's
        // onTaskResult is no longer called for it.
        activityResultHandler.onTaskResult(resultCode, intent);
    }

    public final boolean isGuessMode() {
        // Stored viewing mode 2 is the guess-the-move mode, the same ordinal onPrepareOptionsMenu
        // checks for the guess item.
        return settings.getOpMode() == 2;
    }

    public final boolean isLocalFileUri() {
        // True only when a current URI is set and GameFileUtils.isMasterGamesUri accepts it;
        // without a URI it is false.
        return Optional.ofNullable(app.currentUri).isPresent()
                && GameFileUtils.isMasterGamesUri((Uri) Optional.ofNullable(app.currentUri).get());
    }

    @Override
    public final void onAttach(Context context) {
        // The host must be a GameListActivity; the cast below would fail for any other activity.
        AppCompatActivity hostActivity = (AppCompatActivity) context;
        super.onAttach(hostActivity);
        this.hostActivity = hostActivity;
        // Registered on the default preferences here and removed in onDetach, so the listener is
        // active exactly while the fragment is attached.
        PreferenceManager.getDefaultSharedPreferences(hostActivity).registerOnSharedPreferenceChangeListener(this);
        app = (PgnViewerApplication) requireContext().getApplicationContext();
        gameListHost = menuHost = (GameListActivity) hostActivity;
        AppPreferences appPreferences = new AppPreferences(getHostActivity());
        settings = appPreferences;
        SharedPreferences preferences = appPreferences.preferences;
        // Both flags are forced on at each attach, so after attach they always read true whatever
        // was stored before.
        if (!preferences.getBoolean("chessnutEnableDownload", false)) {
            appPreferences.setBoolean("chessnutEnableDownload", true);
        }
        if (!preferences.getBoolean("allowTakebacks", false)) {
            appPreferences.setBoolean("allowTakebacks", true);
        }
        // From now on request 3 results reach this fragment's onTaskResult.
        activityResultHandler = this;
    }

    public final void loadGameWithConfirm(int gameNo, List list) {
        updateMoveListVisibility();
        updateButtonVisibility();
        PgnViewerApplication application = app;
        PgnDataFile gameFile = application.pgnFile;
        // Unsaved edits in an open file prompt first: the current index is remembered as
        // savedGameIndex, Yes runs GameViewerActionListener kind 3 and No loads gameNo at the
        // given path through GameMenuClickListener. Without a file or without edits the game loads
        // at once.
        if (gameFile != null && application.isGameModified()) {
            PgnViewerApplication appToSave = app;
            appToSave.savedGameIndex = appToSave.gameIndex;
            AlertDialog.Builder builder = GameFileUtils.createSaveGameDialog(getHostActivity());
            builder.setPositiveButton(getString(R.string.yes), new GameViewerActionListener(this, (byte) 3));
            builder.setNegativeButton(getString(R.string.no), new GameMenuClickListener(this, gameFile, gameNo, list));
            builder.show();
            return;
        }
        readGameFromPgnOrDb(gameFile, gameNo, list);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem menuItem) {
        // Item ids 10 to 15 are the ones onCreateContextMenu adds; 13, 14 and 15 only open a
        // confirmation dialog, whose OK button does the deleting.
        switch (menuItem.getItemId()) {
            case 10:
                insertNullMove();
                return true;
            case 11:
                new ChessUiHelper(getHostActivity()).openAnnotationEditor();
                return true;
            case 12:
                promoteVariation();
                return true;
            case 13:
                confirmDeleteVariation();
                return true;
            case 14:
                confirmDeleteMovesAfter();
                return true;
            case 15:
                confirmDeleteMovesBefore();
                return true;
            default:
                return false;
        }
    }

    public final void makeMove(com.talviro.chess.pgn.ChessMove chessMove, boolean fromBoard) {
        // Nothing happens without a current game. A move equal to an existing next move follows
        // the tree; otherwise, outside guess mode, it is added as a new move. When fromBoard is
        // true the move finally goes to eboardController.sendMoveToBoard.
        Optional optional = app.getCurrentGame();
        if (optional.isPresent()) {
            Optional currentGame = app.getCurrentGame();
            if (currentGame.isPresent() && ((ChessGame) currentGame.get()).hasNextMove()) {
                ArrayList list = ((ChessGame) optional.get()).getNextMoves();
                if (isGuessMode()) {
                    // Guess mode accepts only the first next move, or, with
                    // correctMoveIncludeVariations on, any of the next moves: with next moves e4
                    // and d4, d4 counts as correct only when that preference is on.
                    if (!list.isEmpty() && (chessMove.getMove().isSameMove(((com.talviro.chess.pgn.ChessMove) list.get(0)).getMove())
                            || settings.preferences.getBoolean("correctMoveIncludeVariations", false)
                            && findMatchingMove(chessMove.getMove(), list).first != null)) {
                        Pair pair = findMatchingMove(chessMove.getMove(), list);
                        com.talviro.chess.pgn.ChessMove matchedMove = (com.talviro.chess.pgn.ChessMove) pair.first;
                        if (matchedMove != null) {
                            int moveIndex = (Integer) pair.second;
                            autoAdvanceController.setDelay(0);
                            board.playMove(matchedMove, moveIndex);
                            Optional gameAfterGuess = app.getCurrentGame();
                            // When the guessed move ends the line, the move list becomes visible
                            // again, the buttons are refreshed and a well-done toast appears;
                            // otherwise the game simply waits for the next guess.
                            if (gameAfterGuess.isPresent() && ((ChessGame) gameAfterGuess.get()).hasNextMove()) {
                                return;
                            }
                            updateMoveListVisibility();
                            updateButtonVisibility();
                            Toast.makeText(getHostActivity(), R.string.well_done, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    }
                    // A wrong guess leaves the game unchanged; the error sound plays only when
                    // soundEffects is on.
                    Toast.makeText(getHostActivity(), R.string.wrong_move, Toast.LENGTH_SHORT).show();
                    if (settings.preferences.getBoolean("soundEffects", false)) {
                        ApplicationSetup.playSound(getContext(), R.raw.error);
                        return;
                    }
                    return;
                }
                // Outside guess mode an existing next move is replayed with its index, so the tree
                // gets no duplicate node; the e-board only receives it when fromBoard is true.
                Pair pair = findMatchingMove(chessMove.getMove(), list);
                com.talviro.chess.pgn.ChessMove matchedMove = (com.talviro.chess.pgn.ChessMove) pair.first;
                if (matchedMove != null) {
                    int moveIndex = (Integer) pair.second;
                    board.playMove(matchedMove, moveIndex);
                    if (fromBoard) {
                        eboardController.sendMoveToBoard(chessMove);
                        return;
                    }
                    return;
                }
            }
            // Reached when there is no next move or the move is new. Guess mode never adds moves
            // and only shows a toast.
            if (isGuessMode()) {
                Toast.makeText(getHostActivity(), R.string.no_more_moves, Toast.LENGTH_SHORT).show();
                return;
            }
            ChessMove move = chessMove.getMove();
            Optional targetGame = app.getCurrentGame();
            boolean present = targetGame.isPresent();
            // -1 tells the board connection that there is no en passant square.
            int enPassantSquare = -1;
            if (present) {
                app.modified = true;
                // The scroll offset is saved so the rebuilt text does not jump; -1 marks that
                // there was no scroll view and skips restoring.
                View moveListScroll = this.moveListScroll;
                int scrollY;
                if (moveListScroll != null) {
                    scrollY = moveListScroll.getScrollY();
                } else {
                    scrollY = -1;
                }
                ChessGame chessGame = (ChessGame) targetGame.get();
                // The path is saved because displayGame rebuilds the whole text. gotoPath then
                // returns to the position before the new move, and playMove steps onto the new
                // node, so board and selection follow the added move.
                Vector path = chessGame.getPath();
                AndroidHelpers.logGameHeader(gameLog, chessGame, "addMove ".concat(move.toSan(chessGame.getCurrentPosition())));
                // A failed addMove is only logged; the display is still rebuilt, and a move is
                // played only if findMatchingMove finds it among the next moves.
                if (!chessGame.addMove(move)) {
                    Log.e("GameViewerFragment", "error adding move " + move + " at position "
                            + chessGame.getCurrentPosition().toFen());
                }
                AndroidHelpers.checkGameValid(getHostActivity(), chessGame);
                displayGame(chessGame);
                chessGame.gotoPath(path);
                Pair pair = findMatchingMove(move, chessGame.getNextMoves());
                com.talviro.chess.pgn.ChessMove matchedMove = (com.talviro.chess.pgn.ChessMove) pair.first;
                if (matchedMove != null) {
                    int moveIndex = (Integer) pair.second;
                    board.playMove(matchedMove, moveIndex);
                }
                if (scrollY >= 0) {
                    ScrollView scrollView = this.moveListScroll;
                    if (scrollView != null) {
                        scrollView.smoothScrollTo(0, scrollY);
                    }
                }
            }
            // E-board step: with fromBoard true the move is sent with sendMoveToBoard; otherwise,
            // only while the controller is active, its board state is adjusted and the move
            // applied through the board connection.
            EboardController eboardController = this.eboardController;
            if (fromBoard) {
                eboardController.sendMoveToBoard(chessMove);
                return;
            }
            ChessMove boardMove = chessMove.getMove();
            if (eboardController.isActive()) {
                int side = eboardController.game.getMovePosition().getSideToMove();
                PgnBuilder boardState = eboardController.boardState;
                // On a promotion onto a square that the tracked board state shows occupied, that
                // square is set to the promoted piece's code for the side to move in the game's
                // move position.
                if (boardMove.isPromotion() && boardState.getSquare(boardMove.getTo()) != 0) {
                    int[] squares = eboardController.game.getLastPosition().getSquares();
                    boardState.setSquare(boardMove.getTo(),
                            ChessAttackTables.pieceCode(boardMove.getPromotionPiece().ordinal(), side), squares);
                }
                // The en passant square is passed only when the controller game's current position
                // is also its last one and has such a square; otherwise -1 stays.
                if (eboardController.game.getCurrentPosition().equals(eboardController.game.getLastPosition())
                        && eboardController.game.getCurrentPosition().hasEnPassantSquare()) {
                    enPassantSquare = eboardController.game.getCurrentPosition().getEnPassantSquare();
                }
                if (eboardController.boardConnection.isPresent()) {
                    ((EngineCallbacks) eboardController.boardConnection.get()).applyMove(boardMove, enPassantSquare);
                }
                eboardController.updateSyncState();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Restores the four flags written by onSaveInstanceState; the player color is restored
        // separately in onCreateView once the board view exists.
        if (bundle != null) {
            autoplayEnabled = bundle.getBoolean("GameViewerFragmentAutoplayEnabled", false);
            engineStarted = bundle.getBoolean("GameViewerFragmentEngineStarted", false);
            opMode = OpMode.values()[bundle.getInt("GameViewerFragmentEngineMode", 0)];
            threatMode = bundle.getBoolean("GameViewerFragmentThreatMode", false);
        }
        // Observes the whole process lifecycle, so onStateChanged sees app-level start and stop
        // rather than this fragment's; onDestroy removes the observer.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        androidx.fragment.app.FragmentManager registry = getParentFragmentManager();
        if (registry != null) {
            // A TaskFragment tagged analysistask that is still in the fragment manager is pointed
            // at this new instance as its target.
            TaskFragment taskFragment = (TaskFragment) registry.findFragmentByTag("analysistask");
            if (taskFragment != null) {
                taskFragment.setTargetFragment(this, 0);
            }
        }
        setHasOptionsMenu(true);
        // settings is usable here because onAttach has already run.
        if (getHostActivity() != null) {
            AndroidHelpers.setFullscreen(getHostActivity(), settings.preferences.getBoolean("hideNotificationBar", false));
        }
        gameLog = AndroidHelpers.getLogFile(requireActivity());
    }

    /**
     * Formats one engine line's moves as text: b goes to toFigurineNotation, b2 to formatMoveList
     * (ignored when b3 is set), b3 puts a null move first and n caps the number of moves for the
     * pro version. An empty list gives an empty string.
     */
    public final String formatVariations(ChessPosition chessPosition, List list, boolean b, boolean b2, boolean b3, int n) {
        if (!list.isEmpty()) {
            ArrayList list1 = new ArrayList<>(list);
            List list2 = list1;
            boolean pro = settings.isProVersion();
            // Without the pro version only the first move is shown; with it, a line longer than n
            // moves is cut to n, so 10 moves with n 6 leave 6.
            if (!pro) {
                list2 = list1.subList(0, 1);
            } else if (list.size() > 1 && list1.size() > n) {
                list2 = list1.subList(0, n);
            }
            // subList is a view of list1, so the inserted null move goes into the local copy and
            // never into the caller's list.
            if (b3) {
                list2.add(0, new com.talviro.chess.pgn.ChessMove(new ChessMove(), new char[0], 0, null, null));
            }
            Optional optional = app.getCurrentGame();
            // Move numbers start at plyCount / 2 + 1 of the current game, so ply count 7 gives 4;
            // without a game they start at 1.
            String s = "" + GameFileUtils.toFigurineNotation(GameFileUtils.formatMoveList(chessPosition,
                    optional.isPresent() ? ((ChessGame) optional.get()).getPlyCount() / 2 + 1 : 1, list2,
                    b2 && !b3), b);
            // Outside the pro version a trial note is appended after the moves.
            if (!settings.isProVersion()) {
                Context context = getContext();
                if (context != null) {
                    s = new StringBuilder(s).append(" ")
                            .append((Object) context.getText(R.string.movetext_trial_version))
                            .toString();
                }
            }
            return s;
        }
        return "";
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.board_menu, menu);
    }

    public final void addEngineVariation() {
        // Pro only; other users get the buy dialog. modified is set before any check, so the game
        // counts as changed even when nothing is added.
        if (settings.isProVersion()) {
            app.modified = true;
            // Works on a copy, so the dialog and its listeners keep a fixed list.
            ArrayList list = new ArrayList<>(variations);
            if (!list.isEmpty()) {
                EvaluationScore evaluationScore = (EvaluationScore) list.get(0);
                ChessPosition position = evaluationScore.position;
                // The first line's position must equal the current one, or the current one with
                // the turn passed; in the second case the lines are formatted and added behind a
                // null move.
                boolean flippedSide = isCurrentPosition(copyPosition(position));
                if (isCurrentPosition(position) || flippedSide) {
                    // With several lines a multi-choice dialog lists each as "(score) moves" with
                    // at most 6 moves shown, all checked at first. list2 holds the chosen indices,
                    // which MultiChoiceListener edits and VariationOkListener reads.
                    if (list.size() > 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                        int size = list.size();
                        CharSequence[] array = new CharSequence[size];
                        ArrayList list2 = new ArrayList<>();
                        int size2 = list.size();
                        int n = 0;
                        for (int i = 0; i < size2; i++) {
                            EvaluationScore evaluationScore2 = (EvaluationScore) list.get(i);
                            array[n] = new StringBuilder("(").append(evaluationScore2.scoreText).append(") ")
                                    .append(formatVariations(evaluationScore2.position, evaluationScore2.moves, false, false,
                                            flippedSide, 6)).toString();
                            list2.add(Integer.valueOf(n));
                            n++;
                        }
                        boolean[] checked = new boolean[size];
                        Arrays.fill(checked, true);
                        builder.setTitle("Choose variation(s) to add")
                                .setMultiChoiceItems(array, checked, new MultiChoiceListener(list2, (byte) 1))
                                .setPositiveButton(R.string.ok, new VariationOkListener(this, list2, list, (byte) 0))
                                .setNegativeButton(R.string.cancel, new CancelClickListener((byte) 4));
                        builder.create().show();
                        return;
                    }
                    // A single line is added at once, without a dialog.
                    addVariations(evaluationScore);
                }
            }
            return;
        }
        GameFileUtils.showBuyProDialog(getHostActivity(), new SpannableString(getText(R.string.buy_pro_version_engine_output)));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        Log.d("GameViewerFragment", "onCreateView");
        View root;
        // isBoardOnRightSide picks one of two layouts; both must contain every id looked up below.
        if (settings.preferences.getBoolean("isBoardOnRightSide", false)) {
            root = layoutInflater.inflate(R.layout.boardright, container, false);
        } else {
            root = layoutInflater.inflate(R.layout.boardleft, container, false);
        }
        engineOutputView = (TextView) root.findViewById(R.id.engine_output);
        increaseMultipvButton = (FloatingActionButton) root.findViewById(R.id.increase_multipv);
        decreaseMultipvButton = (FloatingActionButton) root.findViewById(R.id.decrease_multipv);
        engineLayout = root.findViewById(R.id.engineLayout);
        commentsLayout = root.findViewById(R.id.commentsLayout);
        commentsView = (TextView) root.findViewById(R.id.comments);
        openingExplorerLayout = root.findViewById(R.id.openingExplorerLayout);
        openingExplorerList = (ListView) root.findViewById(R.id.openingExplorer);
        moveListView = (MyTextView) root.findViewById(R.id.movelist);
        moveListScroll = (ScrollView) root.findViewById(R.id.movelistScrollView);
        buttonBar = root.findViewById(R.id.buttonbar);
        coloringButtonBar = root.findViewById(R.id.coloringButtonbar);
        materialLayout = root.findViewById(R.id.material);
        materialWhiteView = (TextView) root.findViewById(R.id.materialWhite);
        materialBlackView = (TextView) root.findViewById(R.id.materialBlack);
        Board board = this.board = (Board) root.findViewById(R.id.board);
        if (bundle != null) {
            // The player color saved by onSaveInstanceState is restored as soon as the board view
            // exists.
            board.setPlayerColor(bundle.getInt("GameViewerFragmentPlayerColor", 0));
        }
        evaluationView = (EngineEvaluationView) root.findViewById(R.id.graphical_evaluation);
        root.findViewById(R.id.full_board_layout);
        playButton = (ImageButton) root.findViewById(R.id.play);
        hintButton = (ImageButton) root.findViewById(R.id.hint);
        // swapNavigationButtons swaps slots: normally slots 1 and 2 step through moves and 3 and 4
        // through games; swapped, 3 and 4 step through moves and 1 and 2 through games. Icons and
        // descriptions follow the role, not the slot.
        if (settings.preferences.getBoolean("swapNavigationButtons", false)) {
            previousMoveButton = (ImageButton) root.findViewById(R.id.nav_button_3);
            nextMoveButton = (ImageButton) root.findViewById(R.id.nav_button_4);
            previousGameButton = (ImageButton) root.findViewById(R.id.nav_button_1);
            nextGameButton = (ImageButton) root.findViewById(R.id.nav_button_2);
        } else {
            previousMoveButton = (ImageButton) root.findViewById(R.id.nav_button_1);
            nextMoveButton = (ImageButton) root.findViewById(R.id.nav_button_2);
            previousGameButton = (ImageButton) root.findViewById(R.id.nav_button_3);
            nextGameButton = (ImageButton) root.findViewById(R.id.nav_button_4);
        }
        previousMoveButton.setContentDescription(getString(R.string.previous_move));
        previousMoveButton.setImageResource(R.drawable.previous);
        nextMoveButton.setContentDescription(getString(R.string.next_move));
        nextMoveButton.setImageResource(R.drawable.next);
        previousGameButton.setContentDescription(getString(R.string.previous_game));
        previousGameButton.setImageResource(R.drawable.previous_game);
        nextGameButton.setContentDescription(getString(R.string.next_game));
        nextGameButton.setImageResource(R.drawable.next_game);
        playPauseEngineButton = (ImageButton) root.findViewById(R.id.play_pause_engine);
        threatButton = (ImageButton) root.findViewById(R.id.threat);
        addEngineVariationButton = (ImageButton) root.findViewById(R.id.add_engine_variation);
        variationList = (ListView) root.findViewById(R.id.variationList);
        colorToggleGroup = (MaterialButtonToggleGroup) root.findViewById(R.id.colorToggleGroup);
        clearColorButton = (MaterialButton) root.findViewById(R.id.clearCurrentColor);
        return root;
    }

    public final void confirmDeleteVariation() {
        // OK runs GameViewerActionListener kind 0 here; the delete-moves dialogs below use kind 2
        // for earlier moves and kind 1 for the remaining ones. Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity())
                .setTitle(R.string.delete_current_variation_question_title)
                .setMessage(R.string.delete_current_variation_question)
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(getString(android.R.string.ok), new GameViewerActionListener(this, (byte) 0));
        builder.setNegativeButton(getString(android.R.string.cancel), null);
        builder.show();
    }

    @Override
    public final void onDestroy() {
        // Teardown order: the process observer, the auto-player's pending step, the e-board
        // connection and its receivers, the auto-advance task, then cleanUp, all before the
        // superclass runs.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
        AutoPlayer autoPlayer = this.autoPlayer;
        if (autoPlayer != null) {
            autoPlayer.handler.removeCallbacks(autoPlayer.stepTask);
        }
        EboardController eboardController = this.eboardController;
        if (eboardController != null) {
            eboardController.disconnect(true, 1500L);
            EboardController controller = this.eboardController;
            Activity activity = controller.fragment.getActivity();
            if (activity != null) {
                // Both receivers are unregistered through the Application, and only while the
                // controller's fragment still has an activity.
                activity.getApplication().unregisterReceiver(controller.bluetoothReceiver);
                activity.getApplication().unregisterReceiver(controller.usbReceiver);
            }
        }
        AutoAdvanceController autoAdvanceController = this.autoAdvanceController;
        if (autoAdvanceController != null) {
            // Auto-advance keeps running while an e-board is connected; otherwise it is stopped,
            // its task removed and the e-board state refreshed. onPause and updateModeUi follow
            // the same steps.
            EboardController controller = (EboardController) autoAdvanceController.controller;
            if (!controller.connected) {
                autoAdvanceController.running = false;
                ((Handler) autoAdvanceController.handler).removeCallbacks((TaskRunnable2) autoAdvanceController.task);
                controller.updateBoard();
            }
        }
        cleanUp();
        super.onDestroy();
    }

    public final void confirmDeleteMovesBefore() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity())
                .setTitle(R.string.delete_moves_to_end_question_title)
                .setMessage(R.string.delete_previous_moves_question)
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(getString(android.R.string.ok), new GameViewerActionListener(this, (byte) 2));
        builder.setNegativeButton(getString(android.R.string.cancel), null);
        builder.show();
    }

    public final void confirmDeleteMovesAfter() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity())
                .setTitle(R.string.delete_moves_to_end_question_title)
                .setMessage(R.string.delete_moves_to_end_question)
                .setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(getString(android.R.string.ok), new GameViewerActionListener(this, (byte) 1));
        builder.setNegativeButton(getString(android.R.string.cancel), null);
        builder.show();
    }

    @Override
    public final void onDetach() {
        // Mirrors onAttach: the listener is removed from the same activity's default preferences,
        // and request 3 results go to NO_OP_LISTENER from now on.
        PreferenceManager.getDefaultSharedPreferences(hostActivity).unregisterOnSharedPreferenceChangeListener(this);
        activityResultHandler = NO_OP_LISTENER;
        super.onDetach();
    }

    public final void updateModeUi() {
        // Applies the stored viewing mode. Guess mode stops autoplay and the engine, then starts
        // auto-advance; any other mode stops auto-advance. The move text is editable only when
        // settings.isOpModeOne() holds.
        updateMoveListVisibility();
        updateButtonVisibility();
        board.setOpMode(OpMode.values()[settings.getOpMode()]);
        if (isGuessMode()) {
            autoPlayer.stop(getHostActivity());
            stopEngineIfRunning();
            autoAdvanceController.start();
        } else {
            AutoAdvanceController autoAdvanceController = this.autoAdvanceController;
            autoAdvanceController.running = false;
            ((Handler) autoAdvanceController.handler).removeCallbacks((TaskRunnable2) autoAdvanceController.task);
            ((EboardController) autoAdvanceController.controller).updateBoard();
        }
        moveListView.setEditMode(settings.isOpModeOne());
    }

    public final boolean stopEngineIfRunning() {
        // Returns false and changes nothing when no engine was started. Otherwise it sets VIEW on
        // the board and the e-board, resets the e-board player color to -1, stops the engine and
        // refreshes the panels; the return value doubles as the menu handler's result.
        if (engineStarted) {
            engineStarted = false;
            OpMode mode = OpMode.VIEW;
            opMode = mode;
            board.setPlayMode(mode);
            EboardController eboardController = this.eboardController;
            eboardController.opMode = mode;
            eboardController.playerColor = -1;
            stopEngine();
            Toast.makeText(getHostActivity(), R.string.engine_stopped, Toast.LENGTH_SHORT).show();
            updateEngineViews();
            updateCommentsView();
            updateOpeningExplorer();
            notifyGameListChanged();
            return true;
        }
        return false;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Cases that break instead of returning still report the item as handled; only ids not
        // listed here return false.
        switch (itemId) {
            case R.id.action_eboard:
                // Connects only when the controller allows it; the item counts as handled either
                // way.
                if (eboardController.canConnect()) {
                    eboardController.connect();
                }
                break;
            case R.id.action_eboard_dialog:
                eboardController.boardHelper.show(getHostActivity(), eboardController);
                return true;
            case R.id.action_share_eboard_protocol:
                new ChessUiHelper(getHostActivity()).sendEboardLog();
                return true;
            case R.id.item_delete_current_variation:
                confirmDeleteVariation();
                return true;
            case R.id.item_edit_annotation:
                new ChessUiHelper(getHostActivity()).openAnnotationEditor();
                return true;
            case R.id.item_file_add_game: {
                AppCompatActivity activity;
                new ChessUiHelper(activity = getHostActivity());
                AndroidHelpers.openDocument(activity, 20);
                return true;
            }
            case R.id.item_free_analysis: {
                // Free analysis starts from the game's FEN when it has one, else from a new
                // ChessPosition's FEN. It opens in the embedded free analysis fragment when the
                // layout has one, otherwise in EboardFreeAnalysisActivity with request 30.
                prepareEboardSync();
                AppCompatActivity activity;
                Optional optional = ((PgnViewerApplication) new ChessUiHelper(activity = getHostActivity()).target).getCurrentGame();
                if (optional.isPresent()) {
                    EboardFreeAnalysisFragment fragment = (EboardFreeAnalysisFragment) activity.getSupportFragmentManager()
                            .findFragmentById(R.id.free_analysis);
                    String fen;
                    if (((ChessGame) optional.get()).getFen().isPresent()) {
                        fen = (String) ((ChessGame) optional.get()).getFen().get();
                    } else {
                        fen = new ChessPosition().toFen();
                    }
                    if (fragment != null) {
                        fragment.setFen(fen);
                        androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                        transaction.show(fragment);
                        transaction.commit();
                        return true;
                    }
                    Intent intent = new Intent(activity, EboardFreeAnalysisActivity.class);
                    intent.putExtra("com.talviro.pgnviewer.fen", fen);
                    activity.startActivityForResult(intent, 30);
                    return true;
                }
                break;
            }
            case R.id.item_next_game:
                goToNextGame();
                return true;
            case R.id.item_send_game:
                new ChessUiHelper(getHostActivity()).sendGame();
                return true;
            case R.id.item_view_mode:
                setOpModeAndRefresh(OpMode.VIEW);
                return true;
            case R.id.item_share_game:
                new ChessUiHelper(getHostActivity()).shareGame();
                return true;
            case R.id.item_share_position:
                new ChessUiHelper(getHostActivity()).sharePosition(null);
                return true;
            case R.id.item_share_position_image:
                new ChessUiHelper(getHostActivity()).sharePositionImage();
                return true;
            case R.id.item_show_buttons: {
                // Flips the stored flag and sets the bar's visibility from the value read back.
                boolean shown = settings.isShowButtonbar();
                settings.setBoolean("showButtonbar", !shown);
                int visibility = settings.isShowButtonbar() ? View.VISIBLE : View.GONE;
                buttonBar.setVisibility(visibility);
                notifyGameListChanged();
                return true;
            }
            case R.id.item_show_color_bar: {
                int visibility = View.GONE;
                // Hiding the coloring bar also turns board coloring off and unchecks the color
                // buttons, so no coloring mode stays active without its controls.
                boolean shown = settings.preferences.getBoolean("showColoringButtonbar", false);
                settings.setBoolean("showColoringButtonbar", !shown);
                if (settings.preferences.getBoolean("showColoringButtonbar", false)) {
                    visibility = View.VISIBLE;
                } else {
                    board.setColorMode(Board.ColorMode.OFF);
                    colorToggleGroup.clearChecked();
                }
                coloringButtonBar.setVisibility(visibility);
                notifyGameListChanged();
                return true;
            }
            case R.id.item_show_comments: {
                // When the separate comments panel is not shown after the toggle, the move text is
                // rebuilt and the current move selected again, since comments are then rendered
                // inline or not at all.
                boolean shown = settings.preferences.getBoolean("showAnnotations", true);
                settings.setBoolean("showAnnotations", !shown);
                updateCommentsView();
                notifyGameListChanged();
                if (!isCommentsPanelVisible() && app.getCurrentGame().isPresent()) {
                    ChessGame chessGame = (ChessGame) app.getCurrentGame().get();
                    ArrayList list = chessGame.getCurrentLine();
                    com.talviro.chess.pgn.ChessMove move = chessGame.getCurrentMove();
                    buildMoveList(chessGame, list);
                    updateDisplay(move, false, false);
                    return true;
                }
                break;
            }
            case R.id.item_show_engine_output: {
                AppPreferences preferences = settings;
                preferences.setBoolean("showEngineOutput", !preferences.isShowEngineOutput());
                updateEngineViews();
                updateOpeningExplorer();
                notifyGameListChanged();
                return true;
            }
            case R.id.item_add_engine_variation:
                addEngineVariation();
                return true;
            case R.id.item_add_favorites:
                new ChessUiHelper(getHostActivity()).saveToFavorites();
                return true;
            case R.id.item_autoplay_start_stop:
                toggleAutoplay();
                return true;
            case R.id.item_blunder_analysis: {
                // Before blunder analysis the live updater, autoplay and engine are stopped; the
                // dialog then shows the stored thresholds and times on four seek bars.
                FileDownloadTask task = liveUpdateTask;
                if (task != null) {
                    task.cancel(true);
                }
                autoPlayer.stop(getHostActivity());
                stopEngine();
                if (app.getCurrentGame().isPresent()) {
                    MultiTypeStyle style = new MultiTypeStyle((byte) 12);
                    AppCompatActivity activity = getHostActivity();
                    if (activity != null) {
                        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService("layout_inflater");
                        if (layoutInflater != null) {
                            View view = layoutInflater.inflate(R.layout.blunder_analysis,
                                    (ViewGroup) activity.findViewById(R.id.blunder_analysis_layout));
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(view);
                            builder.setNegativeButton(activity.getString(android.R.string.cancel), null);
                            builder.setTitle(activity.getString(R.string.blunder_analysis_title));
                            builder.setPositiveButton(activity.getString(android.R.string.ok),
                                    new DialogClickHandler(style, activity, this));
                            builder.create().show();
                            SeekBar seekBar = (SeekBar) view.findViewById(R.id.threshold_1_seekBar);
                            AppPreferences appPreferences = new AppPreferences(activity);
                            SharedPreferences preferences = appPreferences.preferences;
                            float threshold1 = preferences.getFloat("analysisThreshold1", 0.9F);
                            TextView threshold1View = (TextView) view.findViewById(R.id.seekBar1PrefValue);
                            Locale locale = Locale.US;
                            threshold1View.setText(String.format(locale, "%.1f", Float.valueOf(threshold1)));
                            // Threshold progress is (value - 0.5) * 10, truncated: 0.9 gives 4 and
                            // 2.0 gives 15. ThresholdSeekListener kinds 0 to 3 handle the four
                            // bars.
                            seekBar.setProgress((int) ((threshold1 - 0.5) * 10.0));
                            seekBar.setOnSeekBarChangeListener(new ThresholdSeekListener(view, appPreferences, (byte) 0));
                            SeekBar seekBar2 = (SeekBar) view.findViewById(R.id.threshold_2_seekBar);
                            float threshold2 = preferences.getFloat("analysisThreshold2", 2.0F);
                            ((TextView) view.findViewById(R.id.seekBar2PrefValue))
                                    .setText(String.format(locale, "%.1f", Float.valueOf(threshold2)));
                            seekBar2.setProgress((int) ((threshold2 - 0.5) * 10.0));
                            seekBar2.setOnSeekBarChangeListener(new ThresholdSeekListener(view, appPreferences, (byte) 1));
                            SeekBar seekBar3 = (SeekBar) view.findViewById(R.id.analysis_time1_seekBar);
                            int time1 = preferences.getInt("analysisTime1", 1);
                            ((TextView) view.findViewById(R.id.seekBar3PrefValue)).setText("" + time1);
                            // Time bars are offset by their lowest value: time1 of 1 gives
                            // progress 0 and time2 of 3 gives progress 0 as well.
                            seekBar3.setProgress(time1 - 1);
                            seekBar3.setOnSeekBarChangeListener(new ThresholdSeekListener(view, appPreferences, (byte) 2));
                            SeekBar seekBar4 = (SeekBar) view.findViewById(R.id.analysis_time2_seekBar);
                            int time2 = preferences.getInt("analysisTime2", 3);
                            ((TextView) view.findViewById(R.id.seekBar4PrefValue)).setText("" + time2);
                            seekBar4.setProgress(time2 - 3);
                            seekBar4.setOnSeekBarChangeListener(new ThresholdSeekListener(view, appPreferences, (byte) 3));
                            // analysisSide is reset to 2 each time the dialog opens;
                            // SideCheckedListener stores the radio choice.
                            appPreferences.setInt("analysisSide", 2);
                            ((RadioGroup) view.findViewById(R.id.side_to_analyze))
                                    .setOnCheckedChangeListener(new SideCheckedListener(appPreferences, (byte) 0));
                            return true;
                        }
                    }
                }
                break;
            }
            case R.id.item_copy_game_clipboard:
                new ChessUiHelper(getHostActivity()).copyGameToClipboard();
                return true;
            case R.id.item_copy_position_clipboard:
                new ChessUiHelper(getHostActivity()).copyPositionToClipboard();
                return true;
            case R.id.item_delete_moves_until_end:
                confirmDeleteMovesAfter();
                return true;
            case R.id.item_delete_previous_moves:
                confirmDeleteMovesBefore();
                return true;
            case R.id.item_edit_mode:
                setOpModeAndRefresh(OpMode.EDIT);
                return true;
            case R.id.item_edit_position: {
                boolean canAnalyze = prepareEboardSync();
                new ChessUiHelper(getHostActivity()).openPositionEditor(canAnalyze);
                return true;
            }
            case R.id.item_engine_play_pause:
                toggleEnginePlayPause();
                return true;
            case R.id.item_engine_start_analysis:
                // Analysis start: the engine first, then analysis of the current position, then
                // the panels whose visibility depends on engineStarted.
                startEngine();
                updateEngineAnalysis();
                updateEngineViews();
                updateCommentsView();
                updateOpeningExplorerVisibility();
                notifyGameListChanged();
                return true;
            case R.id.item_engine_start_stop:
                return stopEngineIfRunning();
            case R.id.item_file_add_position: {
                AppCompatActivity activity;
                new ChessUiHelper(activity = getHostActivity());
                AndroidHelpers.openDocument(activity, 21);
                return true;
            }
            case R.id.item_flip_board: {
                // toggleFlipped returns the new orientation, which is stored as the flipped flag
                // applyGameToBoard starts from.
                boolean flipped = board.toggleFlipped();
                settings.setBoolean("flipped", flipped);
                notifyGameListChanged();
                return true;
            }
            case R.id.item_guess_the_move_hint:
                showHint();
                return true;
            case R.id.item_guess_the_move_mode:
                setOpModeAndRefresh(OpMode.GUESS_THE_MOVE);
                return true;
            case R.id.item_help: {
                AppCompatActivity activity;
                new ChessUiHelper(activity = getHostActivity());
                activity.startActivity(new Intent(activity, HelpActivity.class));
                return true;
            }
            case R.id.item_information: {
                AppCompatActivity activity;
                new ChessUiHelper(activity = getHostActivity());
                activity.startActivity(new Intent(activity, InformationActivity.class));
                return true;
            }
            case R.id.item_insert_null_move:
                insertNullMove();
                return true;
            case R.id.item_paste_from_clipboard: {
                // A pasted game replaces the current one and counts as modified; nothing happens
                // when pasteFromClipboard returns null.
                GameRecord gameRecord = new ChessUiHelper(getHostActivity()).pasteFromClipboard();
                if (gameRecord != null) {
                    app.modified = true;
                    loadGameIntoView(gameRecord.game);
                    return true;
                }
                break;
            }
            case R.id.item_play_computer:
                if (isAdded() && getHostActivity() != null) {
                    PgnViewerApplication application = app;
                    if (application != null) {
                        // Without a game an empty one is displayed first, so the engine has a
                        // position to play from.
                        if (!application.getCurrentGame().isPresent()) {
                            ChessGame game = new ChessGame();
                            displayGame(game);
                            applyGameState(game);
                        }
                        Optional optional = app.getCurrentGame();
                        if (optional.isPresent()) {
                            ChessPosition position = ((ChessGame) optional.get()).getCurrentPosition();
                            CharSequence[] colors = {getString(R.string.white), getString(R.string.black)};
                            AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                            builder.setTitle(getString(R.string.question_color_to_play));
                            // The color chooser preselects the side to move; DialogClickHandler
                            // kind 4 receives the position.
                            builder.setSingleChoiceItems(colors, position.getSideToMove(), null);
                            builder.setPositiveButton(android.R.string.ok, new DialogClickHandler(this, position, (byte) 4));
                            builder.setNegativeButton(R.string.cancel, new CancelClickListener((byte) 3));
                            builder.create().show();
                            return true;
                        }
                    }
                }
                break;
            case R.id.item_preferences:
                new ChessUiHelper(getHostActivity()).openPreferences();
                return true;
            case R.id.item_previous_game:
                goToPreviousGame();
                return true;
            case R.id.item_promote_variation:
                promoteVariation();
                return true;
            case R.id.item_retrieve_position:
                new ChessUiHelper(getHostActivity()).importPositionFromOcr();
                return true;
            case R.id.item_save_as_new_game:
                // Save as new sets savedGameIndex to -1; the plain save below keeps the current
                // index.
                app.savedGameIndex = -1;
                new ChessUiHelper(getHostActivity()).saveGame(0);
                return true;
            case R.id.item_save_game: {
                PgnViewerApplication application = app;
                application.savedGameIndex = application.gameIndex;
                new ChessUiHelper(getHostActivity()).saveGame(0);
                return true;
            }
            case R.id.item_show_graphical_evaluation: {
                AppPreferences preferences = settings;
                preferences.setBoolean("showGraphicalEngineEvaluation",
                        !preferences.preferences.getBoolean("showGraphicalEngineEvaluation", true));
                updateEngineViews();
                notifyGameListChanged();
                return true;
            }
            case R.id.item_show_material: {
                AppPreferences preferences = settings;
                // The default depends on the screen: visible on large landscape screens unless
                // showMaterial says otherwise.
                boolean shown = preferences.preferences.getBoolean("showMaterial",
                        AndroidHelpers.isLandscapeLarge(preferences.context));
                settings.setBoolean("showMaterial", !shown);
                AppPreferences updatedSettings = settings;
                int visibility = updatedSettings.preferences.getBoolean("showMaterial",
                        AndroidHelpers.isLandscapeLarge(updatedSettings.context)) ? View.VISIBLE : View.GONE;
                materialLayout.setVisibility(visibility);
                notifyGameListChanged();
                return true;
            }
            case R.id.item_show_moves: {
                boolean shown = settings.preferences.getBoolean("showMoves", true);
                settings.setBoolean("showMoves", !shown);
                updateMoveListVisibility();
                notifyGameListChanged();
                return true;
            }
            case R.id.item_show_opening_explorer: {
                AppPreferences preferences = settings;
                preferences.setBoolean("showOpeningExplorer",
                        !preferences.preferences.getBoolean("showOpeningExplorer", false));
                updateOpeningExplorerVisibility();
                notifyGameListChanged();
                updateOpeningExplorer();
                return true;
            }
            case R.id.item_show_threats:
                // Threat mode toggles only while an engine runs; analysis restarts at once for the
                // changed side.
                if (engineStarted) {
                    threatMode ^= true;
                    notifyGameListChanged();
                    updateEngineAnalysis();
                    return true;
                }
                break;
            case R.id.item_stop_live_update: {
                FileDownloadTask task = liveUpdateTask;
                if (task != null) {
                    task.cancel(true);
                    if (getHostActivity() != null) {
                        Toast.makeText(getHostActivity(), getHostActivity().getText(R.string.live_update_stopped),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // The live URL is cleared even when no task runs, so resumeEngineState starts no
                // new updater.
                settings.setCurrentUrl("");
                return true;
            }
            default:
                return false;
        }
        return true;
    }

    public final void showHint() {
        Optional optional = app.getCurrentGame();
        // The hint comes from the next mainline move, not from a variation; without a next move
        // nothing changes.
        if (optional.isPresent() && ((ChessGame) optional.get()).hasNextMove()) {
            com.talviro.chess.pgn.ChessMove move = ((ChessGame) optional.get()).getNextMainlineMove();
            board.setHint(move.getHintSquares());
            board.invalidate();
        }
    }

    @Override
    public final void onPause() {
        Log.d("GameViewerFragment", "onPause");
        // Live updates stop on every pause. While an e-board action is pending, the engine,
        // autoplay and auto-advance keep running.
        FileDownloadTask task = liveUpdateTask;
        if (task != null) {
            task.cancel(true);
        }
        if (eboardController.pendingAction == null) {
            cleanUp();
            AutoAdvanceController autoAdvanceController = this.autoAdvanceController;
            if (autoAdvanceController != null) {
                EboardController controller = (EboardController) autoAdvanceController.controller;
                if (!controller.connected) {
                    autoAdvanceController.running = false;
                    ((Handler) autoAdvanceController.handler).removeCallbacks((TaskRunnable2) autoAdvanceController.task);
                    controller.updateBoard();
                }
            }
        }
        eboardController.onPause();
        gameLog.appendLine("onPause");
        super.onPause();
    }

    public final void insertNullMove() {
        Optional optional = app.getCurrentGame();
        if (optional.isPresent()) {
            // A null move is added only when the side to move has a legal move; modified is set
            // even when none is added.
            if (((ChessGame) optional.get()).getCurrentPosition().getLegalMoves().size() > 0) {
                makeMove(new com.talviro.chess.pgn.ChessMove(new ChessMove(), new char[0], 0, new ChessPosition(),
                        new ChessPosition()), false);
            }
            app.modified = true;
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        MenuItem reloadItem = menu.findItem(R.id.item_reload_file);
        AppCompatActivity activity = getHostActivity();
        if (activity != null) {
            Fragment gameListFragment = FragmentUtils.getGameListFragment(activity);
            // Reload is offered only for a current URI that is not a master-games URI, and only
            // while the game list fragment is visible.
            if (gameListFragment != null && Optional.ofNullable(app.currentUri).isPresent()
                    && !GameFileUtils.isMasterGamesUri((Uri) Optional.ofNullable(app.currentUri).get())) {
                reloadItem.setVisible(gameListFragment.isVisible());
            } else {
                reloadItem.setVisible(false);
            }
        }
        MenuItem stopLiveItem = menu.findItem(R.id.item_stop_live_update);
        // Stop-live-update appears only while a remote URL is stored.
        if (settings.hasCurrentUrl() && GameFileUtils.isRemoteUri(settings.getCurrentUri())) {
            stopLiveItem.setVisible(true);
        } else {
            stopLiveItem.setVisible(false);
        }
        boolean buttonBarShown = settings.isShowButtonbar();
        // Game navigation and autoplay move into the menu when the button bar is hidden; autoplay
        // is never offered in guess mode.
        boolean navigationInMenu = !buttonBarShown;
        menu.findItem(R.id.item_next_game).setVisible(navigationInMenu);
        menu.findItem(R.id.item_previous_game).setVisible(navigationInMenu);
        menu.findItem(R.id.item_autoplay_start_stop).setVisible(!buttonBarShown && !isGuessMode());
        MenuItem saveItem = menu.findItem(R.id.item_save_game);
        if (saveItem != null) {
            // Save needs the pro version, isOpModeOne, a URI with a non-empty path, a source that
            // is not a database and unsaved edits, all at once.
            saveItem.setVisible(settings.isProVersion() && settings.isOpModeOne() && Optional.ofNullable(app.currentUri).isPresent()
                    && ((Uri) Optional.ofNullable(app.currentUri).get()).getPath() != null
                    && ((Uri) Optional.ofNullable(app.currentUri).get()).getPath().length() > 0
                    && !GameFileUtils.isDatabaseUri(app) && app.isGameModified());
        }
        Menu subMenu = menu.findItem(R.id.item_display).getSubMenu();
        if (subMenu != null) {
            boolean showMoves = settings.preferences.getBoolean("showMoves", true);
            subMenu.findItem(R.id.item_show_moves).setChecked(showMoves);
            MenuItem materialItem = subMenu.findItem(R.id.item_show_material);
            AppPreferences preferences = settings;
            materialItem.setChecked(preferences.preferences.getBoolean("showMaterial",
                    AndroidHelpers.isLandscapeLarge(preferences.context)));
            subMenu.findItem(R.id.item_show_opening_explorer)
                    .setChecked(settings.preferences.getBoolean("showOpeningExplorer", false));
            subMenu.findItem(R.id.item_show_engine_output).setChecked(settings.isShowEngineOutput());
            subMenu.findItem(R.id.item_show_graphical_evaluation)
                    .setChecked(settings.preferences.getBoolean("showGraphicalEngineEvaluation", true));
            subMenu.findItem(R.id.item_show_comments)
                    .setChecked(settings.preferences.getBoolean("showAnnotations", true));
            boolean buttonsChecked = settings.isShowButtonbar();
            subMenu.findItem(R.id.item_show_buttons).setChecked(buttonsChecked);
            boolean coloringShown = settings.preferences.getBoolean("showColoringButtonbar", false);
            subMenu.findItem(R.id.item_show_color_bar).setChecked(coloringShown);
            // The display submenu hides while this fragment is hidden.
            if (!isHidden()) {
                menu.findItem(R.id.item_display).setVisible(true);
            } else {
                menu.findItem(R.id.item_display).setVisible(false);
            }
        }
        MenuItem engineItem = menu.findItem(R.id.item_engine_start_stop);
        // With an engine running the item becomes stop and its submenu hides analysis, play and
        // blunder items; otherwise the item shows outside guess mode, and analysis and blunder
        // items need a loaded game.
        if (engineStarted) {
            engineItem.setIcon(R.drawable.ic_menu_stop_engine);
            engineItem.setTitle(R.string.menu_engine_stop);
            Menu engineSubMenu = engineItem.getSubMenu();
            if (engineSubMenu != null) {
                engineSubMenu.findItem(R.id.item_engine_start_analysis).setVisible(false);
                engineSubMenu.findItem(R.id.item_play_computer).setVisible(false);
                engineSubMenu.findItem(R.id.item_blunder_analysis).setVisible(false);
            }
        } else {
            engineItem.setIcon(R.drawable.ic_menu_start_engine);
            engineItem.setTitle(R.string.menu_engine_start);
            engineItem.setVisible(!isGuessMode());
            menu.findItem(R.id.item_engine_start_analysis).setVisible(app.getCurrentGame().isPresent());
            menu.findItem(R.id.item_blunder_analysis).setVisible(app.getCurrentGame().isPresent());
        }
        MenuItem freeAnalysisItem = menu.findItem(R.id.item_free_analysis);
        EboardController controller = eboardController;
        freeAnalysisItem.setVisible(controller != null && controller.canAnalyzeFreely());
        boolean analysisRunning;
        // Analysis items show only while the engine analyses rather than plays and the button bar,
        // which carries the same controls, is hidden.
        if (engineStarted && !settings.isShowButtonbar() && opMode != OpMode.PLAY_ENGINE) {
            analysisRunning = true;
        } else {
            analysisRunning = false;
        }
        MenuItem playPauseItem = menu.findItem(R.id.item_engine_play_pause);
        if (enginePaused) {
            playPauseItem.setIcon(R.drawable.ic_menu_continue_engine);
        } else {
            playPauseItem.setIcon(R.drawable.ic_menu_pause_engine);
        }
        playPauseItem.setVisible(analysisRunning && !isGuessMode());
        menu.findItem(R.id.item_add_engine_variation).setVisible(analysisRunning);
        menu.findItem(R.id.item_show_threats).setVisible(analysisRunning);
        menu.findItem(R.id.item_guess_the_move_hint).setVisible(isGuessMode() && !settings.isShowButtonbar());
        MenuItem flipItem = menu.findItem(R.id.item_flip_board);
        Board board = this.board;
        // The flip icon depends on the current orientation; a missing board is treated like a
        // flipped one.
        if (board != null && !board.flipped) {
            flipItem.setIcon(R.drawable.ic_menu_rotate_black_bottom);
        } else {
            flipItem.setIcon(R.drawable.ic_menu_rotate_white_bottom);
        }
        EboardController eboardController = this.eboardController;
        Fragment fragment = eboardController.fragment;
        MenuItem eboardItem = menu.findItem(R.id.action_eboard);
        if (eboardItem != null) {
            // The e-board dialog's item (id, battery, the board's settings or stored games) is
            // visible while a board is connected.
            MenuItem unknownIdItem = menu.findItem(R.id.action_eboard_dialog);
            MenuItem shareProtocolItem = menu.findItem(R.id.action_share_eboard_protocol);
            // E-board items appear only when the e-board is enabled and allowed in this mode.
            // While connected the icon tells whether the tracked board matches the current
            // position.
            if (eboardController.isEnabled() && !eboardController.isDisabledForMode()) {
                if (eboardController.connected) {
                    if (eboardController.boardState.matchesBoard(eboardController.game.getCurrentPosition())) {
                        eboardItem.setIcon(R.drawable.ic_board_in_sync_24);
                        eboardItem.setTitle(fragment.getString(R.string.board_in_sync));
                    } else {
                        eboardItem.setIcon(R.drawable.ic_board_out_of_sync_24);
                        eboardItem.setTitle(fragment.getString(R.string.board_out_of_sync));
                    }
                    if (unknownIdItem != null) {
                        unknownIdItem.setVisible(eboardController.boardConnection.isPresent());
                    }
                } else {
                    // Disconnected, the icon shows the connection kind, USB or Bluetooth.
                    if (EboardController.isUsb(eboardController.getBoardType())) {
                        eboardItem.setIcon(R.drawable.outline_usb_24);
                    } else {
                        eboardItem.setIcon(R.drawable.baseline_bluetooth_24);
                    }
                    eboardItem.setTitle(fragment.getString(R.string.action_bluetooth));
                    if (unknownIdItem != null) {
                        unknownIdItem.setVisible(false);
                    }
                }
                if (shareProtocolItem != null) {
                    shareProtocolItem.setVisible(true);
                }
                eboardItem.setVisible(true);
            } else {
                eboardItem.setVisible(false);
                if (unknownIdItem != null) {
                    unknownIdItem.setVisible(false);
                }
                if (shareProtocolItem != null) {
                    shareProtocolItem.setVisible(false);
                }
            }
        }
        Menu modeSubMenu = menu.findItem(R.id.item_mode).getSubMenu();
        if (modeSubMenu != null) {
            // Checks the entry for stored viewing mode 0, 1 or 2; any other ordinal checks
            // nothing.
            int ordinal = OpMode.values()[settings.getOpMode()].ordinal();
            if (ordinal != 0) {
                if (ordinal == 1) {
                    modeSubMenu.findItem(R.id.item_edit_mode).setChecked(true);
                    return;
                }
                if (ordinal == 2) {
                    modeSubMenu.findItem(R.id.item_guess_the_move_mode).setChecked(true);
                    return;
                }
            } else {
                modeSubMenu.findItem(R.id.item_view_mode).setChecked(true);
            }
        }
    }

    /**
     * Loads game gameNo and follows postAction, a list of indices passed to gotoPath. Database
     * URIs are read through a content provider, other sources through pgnDataFile; a null
     * pgnDataFile with a non-database URI loads nothing.
     */
    public final void readGameFromPgnOrDb(PgnDataFile pgnDataFile, int gameNo, List postAction) {
        app.modified = false;
        // A game against the engine ends when another game loads; analysis keeps running.
        if (engineStarted && opMode == OpMode.PLAY_ENGINE) {
            stopEngineIfRunning();
        }
        Log.d("GameViewerFragment", "onLoadGame");
        // Free version limit: from index 20 on, outside master-games URIs, the buy dialog appears
        // instead, so gameNo 19 loads and 20 does not.
        if (!settings.isProVersion() && !isLocalFileUri() && gameNo >= 20) {
            autoPlayer.stop(getHostActivity());
            GameFileUtils.showBuyProDialog(getHostActivity(), new SpannableString(getText(R.string.buy_pro_version)));
            return;
        }
        if (GameFileUtils.isDatabaseUri(app)) {
            if (Optional.ofNullable(app.currentUri).isPresent()) {
                Uri uri = (Uri) Optional.ofNullable(app.currentUri).get();
                AppCompatActivity activity = getHostActivity();
                if (activity != null) {
                    try {
                        ContentResolver contentResolver = activity.getContentResolver();
                        // Master games are queried by appending the number to the URI with
                        // selection "master2500"; other databases go to the scidprovider authority
                        // with the file's base name as selection.
                        boolean masters = Constants.MASTER_GAMES_URI.getAuthority().equals(uri.getAuthority());
                        String selection = "";
                        Cursor cursor;
                        if (masters) {
                            Uri gameUri = Uri.withAppendedPath(uri, "" + gameNo);
                            Log.d("GameViewerFragment", "Loading master game with URI=" + gameUri);
                            cursor = contentResolver.query(gameUri, new String[]{"pgn", "result", "white", "black"},
                                    "master2500", null, null);
                        } else {
                            Uri gameUri = Uri.parse(String.format(Locale.getDefault(), "content://%s/games/%d",
                                    "org.scid.database.scidprovider", Integer.valueOf(gameNo)));
                            String[] columns = {"pgn", "result", "white", "black"};
                            String fileName = uri.getLastPathSegment();
                            if (fileName != null) {
                                // "games.si4" gives "games" and "a.b.si4" gives "a.b". A name
                                // without a dot, or with only a leading one like ".si4", is used
                                // whole. No file name leaves the selection empty.
                                if (fileName.lastIndexOf(".") > 0) {
                                    selection = fileName.substring(0, fileName.lastIndexOf("."));
                                } else {
                                    selection = fileName;
                                }
                            }
                            cursor = contentResolver.query(gameUri, columns, selection, null, null);
                        }
                        if (cursor != null) {
                            // Only the first row's pgn column is used; a missing column or empty
                            // text loads nothing.
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex("pgn");
                                if (columnIndex >= 0) {
                                    String pgn = cursor.getString(columnIndex);
                                    if (pgn != null && pgn.length() > 0) {
                                        loadGameFromPgn(pgn, postAction);
                                    }
                                }
                            }
                            cursor.close();
                        }
                    } catch (IllegalArgumentException ex) {
                        if (isLocalFileUri()) {
                            AndroidHelpers.linkifyAndShow(activity, new SpannableString(getString(R.string.error_opening_mastergames)));
                        } else {
                            AndroidHelpers.linkifyAndShow(activity, new SpannableString(getString(R.string.error_opening_sciddb)));
                        }
                    }
                }
            }
        } else if (pgnDataFile != null) {
            // A game read from the file index is parsed and displayed by loadGameData, then
            // applied to the board; a failed read shows an empty game instead.
            Optional read = readGame(pgnDataFile, gameNo);
            if (read.isPresent()) {
                loadGameData((GameRecord) read.get(), postAction);
                applyGameState(((GameRecord) read.get()).game);
            } else {
                ChessGame game = new ChessGame();
                displayGame(game);
                applyGameState(game);
            }
        }
        if (getHostActivity() != null) {
            FragmentUtils.getGameListFragment(getHostActivity());
        }
        Log.d("GameViewerFragment", "loadGame finished");
    }

    @Override
    public final void onResume() {
        Log.d("GameViewerFragment", "onResume called");
        super.onResume();
        // The e-board resumes first, then resumeEngineState restores the engine, live updates and
        // the game display.
        EboardController eboardController = this.eboardController;
        if (eboardController != null) {
            eboardController.onResume();
        }
        resumeEngineState();
        // A key changed elsewhere waits in app.changedPreference until this fragment is
        // visible. It is cleared before use so it is handled only once.
        if (app.changedPreference.length() > 0 && isVisible()) {
            PgnViewerApplication application = app;
            String changedKey = application.changedPreference;
            application.changedPreference = "";
            // A key in LAYOUT_CHANGE_KEYS shows a notice dialog; every change then refreshes
            // fullscreen, panels, bars, fonts, material state and board preferences.
            if (Arrays.asList(Constants.LAYOUT_CHANGE_KEYS).contains(changedKey) && getHostActivity() != null) {
                new AlertDialog.Builder(getHostActivity()).setPositiveButton(android.R.string.ok, null)
                        .setTitle(getHostActivity().getString(R.string.layout_change_title))
                        .setMessage(getHostActivity().getString(R.string.layout_change_message)).create().show();
            }
            if (getHostActivity() != null) {
                AndroidHelpers.setFullscreen(getHostActivity(), settings.preferences.getBoolean("hideNotificationBar", false));
            }
            updateMoveListVisibility();
            updateCommentsView();
            updateOpeningExplorerVisibility();
            updateEngineViews();
            notifyGameListChanged();
            updateBarVisibility();
            updateTypefaces();
            refreshGameFile();
            Board board = this.board;
            AppPreferences preferences = settings;
            // Coordinates default to 1 on large landscape screens and 0 otherwise; the stored
            // string is parsed with Integer.valueOf.
            int coordinates = AndroidHelpers.isLandscapeLarge(preferences.context) ? 1 : 0;
            board.setShowCoordinates(Integer.valueOf(preferences.preferences.getString("coordinates", "" + coordinates)));
            this.board.updatePieceBitmaps();
            this.board.reloadPreferences();
            // A key in RELOAD_GAME_KEYS rereads the game at its saved path, with the save prompt
            // if it was edited; any other key only redraws the current move.
            boolean reloadGame = Arrays.asList(Constants.RELOAD_GAME_KEYS).contains(changedKey);
            PgnViewerApplication currentApp = app;
            if (reloadGame) {
                ArrayList list = Optional.ofNullable(currentApp.currentUri).isPresent()
                        ? settings.getVariationIndices((Uri) Optional.ofNullable(app.currentUri).get()) : new ArrayList<>();
                loadGameWithConfirm(app.gameIndex, list);
            } else {
                Optional optional = currentApp.getCurrentGame();
                if (optional.isPresent()) {
                    updateDisplay(((ChessGame) optional.get()).getCurrentMove(), false, false);
                }
            }
        }
        // The delayed task runs once per instance, one second after the first resume.
        if (firstResume) {
            ViewerToastTask task = new ViewerToastTask(this, (byte) 1);
            handler.postDelayed(task, 1000L);
            firstResume = false;
        }
    }

    public final void goToNextGame() {
        // With unsaved edits a save dialog opens (Yes kind 4, No kind 5) and the index is
        // remembered; otherwise modified is cleared and the list selects selectedIndex + 1.
        boolean unsaved = app.isGameModified();
        PgnViewerApplication application = app;
        if (unsaved) {
            application.savedGameIndex = application.gameIndex;
            AlertDialog.Builder builder = GameFileUtils.createSaveGameDialog(getHostActivity());
            builder.setPositiveButton(getString(R.string.yes), new GameViewerActionListener(this, (byte) 4));
            builder.setNegativeButton(getString(R.string.no), new GameViewerActionListener(this, (byte) 5));
            builder.show();
            return;
        }
        application.modified = false;
        GameListFragment fragment = FragmentUtils.getGameListFragment(gameListHost);
        fragment.selectGameAt(fragment.selectedIndex + 1);
        fragment.moveSelectionUp(AndroidHelpers.isLandscapeLarge(fragment.getActivity()));
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Log.d("GameViewerFragment", "onSaveInstanceState");
        // Skipped while an e-board action is pending. Otherwise the board's listener is detached,
        // the move selection cleared and the game written as PGN to game.ser in the cache
        // directory, replacing any older copy; a write error is only logged.
        if (eboardController.pendingAction == null) {
            Board board = this.board;
            board.boardListener = Optional.EMPTY;
            Selection.removeSelection((Spannable) moveListView.getText());
            PgnViewerApplication application = app;
            if (application.getCurrentGame().isPresent()) {
                long currentTimeMillis = System.currentTimeMillis();
                File file = new File(application.getCacheDir(), "game.ser");
                try (FileOutputStream stream = new FileOutputStream(file, false);
                     BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream))) {
                    writer.write(new GameRecord((ChessGame) application.getCurrentGame().get()).toPgn());
                } catch (Exception ex) {
                    Log.e("PgnViewerApplication", "Error serializing game, ex=" + ex.getLocalizedMessage());
                }
                Log.d("PgnViewerApplication", "Serializing game took " + (System.currentTimeMillis() - currentTimeMillis));
            }
        }
        // These keys are the ones onCreate and onCreateView read back.
        bundle.putBoolean("GameViewerFragmentAutoplayEnabled", autoplayEnabled);
        bundle.putBoolean("GameViewerFragmentEngineStarted", engineStarted);
        bundle.putInt("GameViewerFragmentEngineMode", opMode.ordinal());
        bundle.putInt("GameViewerFragmentPlayerColor", this.board.getPlayerColor());
        bundle.putBoolean("GameViewerFragmentThreatMode", threatMode);
    }

    public final void toggleAutoplay() {
        AutoPlayer autoPlayer = this.autoPlayer;
        AppCompatActivity activity = getHostActivity();
        // Without an activity nothing changes; the toast names the new state.
        if (activity != null) {
            if (autoPlayer.running) {
                autoPlayer.stop(activity);
                Toast.makeText(activity, R.string.autoplay_stopped, Toast.LENGTH_SHORT).show();
                return;
            }
            autoPlayer.start(activity);
            Toast.makeText(activity, R.string.autoplay_started, Toast.LENGTH_SHORT).show();
        }
    }

    public final void toggleEnginePlayPause() {
        if (engineStarted) {
            // Resuming goes through updateEngineState, which analyses the current position again.
            if (enginePaused) {
                enginePaused = false;
                updateEngineState();
            } else {
                enginePaused = true;
                EngineSession engine = this.engine;
                if (engine != null) {
                    try {
                        // Pausing sends the UCI commands stop and isready; each is skipped when
                        // the process is null, and an engine error is only logged.
                        ChessEngineAdapter process = engine.uciProcess;
                        if (process != null) {
                            process.writeLine("stop");
                        }
                        ChessEngineAdapter processAfterStop = engine.uciProcess;
                        if (processAfterStop != null) {
                            processAfterStop.writeLine("isready");
                        }
                    } catch (UciException ex) {
                        Log.w("GameViewerFragment", ex);
                    }
                }
                playPauseEngineButton.setImageResource(R.drawable.ic_menu_continue_engine);
            }
        }
        notifyGameListChanged();
    }

    @Override
    public final void onMoveMade(com.talviro.chess.pgn.ChessMove chessMove) {
        if (getHostActivity() != null) {
            // In play mode the engine replies after the user's move unless the position is mate,
            // thinking timePerEngineMove seconds: the default 2 gives 2000 ms.
            makeMove(chessMove, false);
            if (opMode == OpMode.PLAY_ENGINE) {
                Optional optional = app.getCurrentGame();
                if (optional.isPresent()) {
                    ChessPosition position = new ChessPosition(((ChessGame) optional.get()).getCurrentPosition());
                    if (position.isMate()) {
                        stopEngineIfRunning();
                        return;
                    }
                    engine.analyze(position, settings.preferences.getInt("timePerEngineMove", 2) * 1000);
                }
            }
        }
    }

    public final void goToPreviousGame() {
        boolean unsaved = app.isGameModified();
        PgnViewerApplication application = app;
        if (unsaved) {
            application.savedGameIndex = application.gameIndex;
            AlertDialog.Builder builder = GameFileUtils.createSaveGameDialog(getHostActivity());
            builder.setPositiveButton(getString(R.string.yes), new GameViewerActionListener(this, (byte) 6));
            builder.setNegativeButton(getString(R.string.no), new GameViewerActionListener(this, (byte) 7));
            builder.show();
            return;
        }
        application.modified = false;
        GameListFragment fragment = FragmentUtils.getGameListFragment(gameListHost);
        fragment.selectGameAt(fragment.selectedIndex - 1);
        fragment.moveSelectionUp(AndroidHelpers.isLandscapeLarge(fragment.getActivity()));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Controllers are created here because they need the board and play button from
        // onCreateView; the auto-player and auto-advance controller share the e-board controller.
        EboardController eboardController = this.eboardController = new EboardController(this, board, true);
        autoPlayer = new AutoPlayer(this, eboardController, board, playButton);
        autoAdvanceController = new AutoAdvanceController(this, this.eboardController, board);
        View previousMoveButton = this.previousMoveButton;
        if (previousMoveButton != null) {
            // GameViewerClickListener kinds 0 to 3 serve previous move, next move, previous game
            // and next game; only the move buttons get long-click listeners.
            previousMoveButton.setOnClickListener(new GameViewerClickListener(this, (byte) 0));
            this.previousMoveButton.setOnLongClickListener(new NavLongClickListener(this, (byte) 0));
        }
        View nextMoveButton = this.nextMoveButton;
        if (nextMoveButton != null) {
            nextMoveButton.setOnClickListener(new GameViewerClickListener(this, (byte) 1));
            this.nextMoveButton.setOnLongClickListener(new NavLongClickListener(this, (byte) 1));
        }
        View previousGameButton = this.previousGameButton;
        if (previousGameButton != null) {
            previousGameButton.setOnClickListener(new GameViewerClickListener(this, (byte) 2));
        }
        View nextGameButton = this.nextGameButton;
        if (nextGameButton != null) {
            nextGameButton.setOnClickListener(new GameViewerClickListener(this, (byte) 3));
        }
        Log.d("GameViewerFragment", "initMoveList called");
        // Focus goes to the move text rather than its scroll view, and the text shows a cursor;
        // its edit mode follows isOpModeOne.
        moveListScroll.setFocusable(false);
        moveListView.setFocusableInTouchMode(true);
        moveListView.setFocusable(true);
        moveListView.setCursorVisible(true);
        moveListView.setEditMode(settings.isOpModeOne());
        moveListView.setOnTouchListener(new GameTextTouchListener(this, (byte) 1));
        updateEngineViews();
        updateCommentsView();
        updateOpeningExplorerVisibility();
        updateMoveListVisibility();
        updateBarVisibility();
        refreshGameFile();
        updateTypefaces();
        moveListView.setOnCreateContextMenuListener(this);
        defaultTextColor = engineOutputView.getTextColors().getDefaultColor();
        MaterialButtonToggleGroup colorToggleGroup = this.colorToggleGroup;
        // One ColorToggleListener serves both the toggle group and the clear button.
        ColorToggleListener colorToggleListener = new ColorToggleListener(this);
        colorToggleGroup.addOnButtonCheckedListener(colorToggleListener);
        clearColorButton.setOnClickListener(colorToggleListener);
    }

    public final void resetBoardAfterDelay() {
        // Sets the auto-advance delay to 1500 before stepping forward; onGestureAction uses this
        // for its case 2.
        autoAdvanceController.setDelay(1500);
        board.stepForward();
    }

    public final void promoteVariation() {
        // Without a game nothing happens; after promotion the game is validated and refreshGame
        // rebuilds the text at the same path and marks it modified.
        ChessGame currentGame = getCurrentGame();
        if (currentGame != null) {
            AndroidHelpers.logGameHeader(gameLog, currentGame, "onPromoteVariation");
            currentGame.promoteVariation();
            AndroidHelpers.checkGameValid(getHostActivity(), currentGame);
            refreshGame();
        }
    }

    public final void cleanUp() {
        Log.i("GameViewerFragment", "Cleaning up resources");
        AutoPlayer autoPlayer = this.autoPlayer;
        if (autoPlayer != null) {
            // Remembers whether autoplay ran so resumeEngineState can restart it. Autoplay stops
            // only when no e-board is connected, but the engine is always stopped.
            autoplayEnabled = autoPlayer.running;
            AppCompatActivity activity = getHostActivity();
            if (!autoPlayer.controller.connected) {
                autoPlayer.stop(activity);
            }
        }
        stopEngine();
    }

    public final void loadGameFromPgn(String pgn, List postAction) {
        // Parses a full PGN text, such as a database row returns, and displays it before
        // positioning the cursor.
        ChessGame game = new PgnMovetextParser().parsePgn(pgn);
        AndroidHelpers.buildGameLog(requireActivity(), game, "initial:", true);
        displayGame(game);
        // For master-games URIs with exactly three search parameters, the second one is used as a
        // FEN start position; otherwise the game follows the path postAction. An illegal FEN is
        // reported and the game keeps its own start.
        if (isLocalFileUri()) {
            String[] search = app.masterSearchParameters;
            Optional fen;
            if (search.length == 3) {
                String value = search[1];
                fen = new Optional<>(value);
            } else {
                fen = Optional.EMPTY;
            }
            if (fen.isPresent()) {
                String[] searchParams = app.masterSearchParameters;
                Optional startFen;
                if (searchParams.length == 3) {
                    String value = searchParams[1];
                    startFen = new Optional<>(value);
                } else {
                    startFen = Optional.EMPTY;
                }
                String fenText = (String) startFen.get();
                try {
                    game.setStartPosition(new ChessPosition(fenText));
                } catch (IllegalArgumentException ex) {
                    AndroidHelpers.linkifyAndShow(getHostActivity(),
                            new SpannableString(StringHelper.concat("illegal FEN <", fenText, ">")));
                }
            } else {
                game.gotoPath(postAction);
            }
        } else {
            game.gotoPath(postAction);
        }
        applyGameState(game);
    }

    @Override
    public final void onTaskResult(int resultCode, Intent intent) {
        // RESULT_OK without an intent shows the no-blunders toast; any other result is reported as
        // cancelled. Either way keep-screen-on returns to its preference and the game is redrawn.
        if (resultCode == -1) {
            if (intent == null) {
                Toast.makeText(getHostActivity(), getString(R.string.no_blunders), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getHostActivity(), getString(R.string.blunder_analysis_canceled), Toast.LENGTH_SHORT).show();
        }
        AndroidHelpers.setKeepScreenOn(getHostActivity(), settings.preferences.getBoolean("keepScreenOn", false));
        refreshGame();
    }

    public final void loadGameData(GameRecord gameRecord, List list) {
        // The movetext held in the record's comment field is parsed into the record's game from
        // its FEN; the cursor then follows list. Callers apply board state afterwards.
        PgnMovetextParser pgnMovetextParser = new PgnMovetextParser();
        ChessGame game = gameRecord.game;
        pgnMovetextParser.parseMovetext(game, gameRecord.comment, game.getFen());
        ChessGame parsedGame = gameRecord.game;
        Log.d("GameViewerFragment", "position before gotoStart: ".concat(parsedGame.getCurrentPosition().toFen()));
        game.gotoPath(list);
        AndroidHelpers.buildGameLog(requireActivity(), game, "initial:", true);
        displayGame(parsedGame);
    }

    public final Optional readGame(PgnDataFile pgnDataFile, int gameNo) {
        try {
            // On IOException the error names the source file, which is cast to DocumentFile, and
            // an empty Optional is returned.
            return pgnDataFile.readGameAt(gameNo);
        } catch (IOException ex) {
            AppCompatActivity activity = getHostActivity();
            Object[] args = {((androidx.documentfile.provider.DocumentFile) pgnDataFile.source).getName()};
            String message = getResources().getString(R.string.error_loading_file, args) + " " + ex.getMessage();
            AndroidHelpers.linkifyAndShow(activity, new SpannableString(message));
            return Optional.EMPTY;
        }
    }

    @Override
    public final void onStateChanged(LifecycleOwner lifecycleSource, Lifecycle.Event event) {
        // App-wide start and stop tell the e-board controller whether the app is in the
        // foreground; other events are ignored.
        switch (event) {
            case ON_STOP: {
                EboardController eboardController = this.eboardController;
                if (eboardController != null) {
                    Log.i("zl", "App is in background");
                    eboardController.inForeground = false;
                }
                break;
            }
            case ON_START: {
                EboardController eboardController = this.eboardController;
                if (eboardController != null) {
                    Log.i("zl", "App is in foreground");
                    eboardController.inForeground = true;
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    public final void refreshGameFile1() {
        // File URIs only: the index is reopened and stored on app, then the list and title are
        // reloaded.
        if (!GameFileUtils.isDatabaseUri(app) && Optional.ofNullable(app.currentUri).isPresent()) {
            PgnDataFile gameFile = GameFileUtils.openGameIndex(app, getHostActivity(), (Uri) Optional.ofNullable(app.currentUri).get());
            app.pgnFile = gameFile;
            if (getHostActivity() != null) {
                GameListFragment fragment = FragmentUtils.getGameListFragment(getHostActivity());
                if (fragment != null) {
                    fragment.loadGamesFromUri((Uri) Optional.ofNullable(app.currentUri).get());
                }
                GameFileUtils.updateTitleForGame(app, getHostActivity());
            }
        }
    }

    /**
     * Rereads the current game after a change. When currentUri is set, app.pgnFile must be set
     * too, since it is used without a check.
     */
    public final void reloadGame() {
        Log.d("GameViewerFragment", "reloadGame");
        if (Optional.ofNullable(app.currentUri).isPresent()) {
            PgnDataFile gameFile = app.pgnFile;
            // The encoding is set before reading, so the text is decoded with the current
            // preference.
            gameFile.state = settings.getEncoding();
            Optional read = readGame(gameFile, app.gameIndex);
            Log.d("GameViewerFragment", "game " + app.gameIndex + " re-read");
            if (read.isPresent()) {
                // The old game's ply count is kept so the new copy opens at the same depth; a live
                // game with liveGameJumpToCurrentPosition goes to its end instead.
                int ply = app.getCurrentGame().isPresent() ? ((ChessGame) app.getCurrentGame().get()).getPlyCount() : 0;
                if (!settings.isProVersion()) {
                    int gameNo = app.gameIndex;
                    // Same free version limit as readGameFromPgnOrDb: index 20 and higher outside
                    // master-games URIs shows the buy dialog.
                    if (!isLocalFileUri() && gameNo >= 20) {
                        GameFileUtils.showBuyProDialog(getHostActivity(), new SpannableString(getText(R.string.buy_pro_version)));
                        return;
                    }
                }
                ChessGame game = ((GameRecord) read.get()).game;
                loadGameData((GameRecord) read.get(), settings.getVariationIndices((Uri) Optional.ofNullable(app.currentUri).get()));
                if (settings.hasCurrentUrl() && settings.preferences.getBoolean("liveGameJumpToCurrentPosition", true)) {
                    game.gotoEnd();
                } else {
                    game.gotoPly(ply);
                }
                Board board = this.board;
                BoardWalker walker = game.getBoardWalker();
                if (walker != null) {
                    board.walker = walker;
                }
                // The reread game replaces the old one and counts as unmodified.
                app.setGame(((GameRecord) read.get()).game);
                PgnViewerApplication application = app;
                application.modified = false;
                GameFileUtils.updateTitleForGame(application, getHostActivity());
                this.board.reloadPreferences();
                // Scrolls to the current move without saving its path.
                updateDisplay(game.getCurrentMove(), true, false);
                if (getHostActivity() != null) {
                    FragmentUtils.getGameListFragment(getHostActivity());
                }
            }
        }
    }

    @Override
    public final void onMoveSelected(com.talviro.chess.pgn.ChessMove chessMove) {
        onMoveMade(chessMove);
    }

    public final void updateButtonVisibility() {
        int analysisVisibility;
        int navigationVisibility;
        // Running analysis swaps game navigation for threat and add-variation buttons; the play
        // button gives way to the engine pause button or, in guess mode, to the hint button.
        if (isEngineAnalysisActive()) {
            analysisVisibility = View.VISIBLE;
            navigationVisibility = View.GONE;
        } else {
            analysisVisibility = View.GONE;
            navigationVisibility = View.VISIBLE;
        }
        if (isEngineAnalysisActive() && !isGuessMode()) {
            playPauseEngineButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } else {
            playPauseEngineButton.setVisibility(View.GONE);
            if (!isGuessMode()) {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        boolean guessMode = isGuessMode();
        View hintButton = this.hintButton;
        if (guessMode) {
            hintButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } else {
            hintButton.setVisibility(View.GONE);
        }
        threatButton.setVisibility(analysisVisibility);
        addEngineVariationButton.setVisibility(analysisVisibility);
        previousGameButton.setVisibility(navigationVisibility);
        nextGameButton.setVisibility(navigationVisibility);
    }

    public final void onOpenFileRequested() {
        AppCompatActivity activity = getHostActivity();
        if (activity != null) {
            // Opening and creating a document share request code 28.
            AndroidHelpers.openDocument(activity, 28);
        }
    }

    public final void updateCommentsView() {
        // The panel's font size in sp matches the move list.
        int visibility = isCommentsPanelVisible() ? View.VISIBLE : View.GONE;
        commentsLayout.setVisibility(visibility);
        commentsView.setTextSize(2, settings.getFontSize());
    }

    public final void refreshGame() {
        // Redraws the current game after an edit: marks it modified, rebuilds the text, returns to
        // the saved path, reapplies board orientation and controllers, redraws with scrolling,
        // then restores the scroll offset.
        if (app.getCurrentGame().isPresent()) {
            View moveListScroll = this.moveListScroll;
            int scrollY;
            if (moveListScroll != null) {
                scrollY = moveListScroll.getScrollY();
            } else {
                scrollY = -1;
            }
            ChessGame chessGame = (ChessGame) app.getCurrentGame().get();
            app.modified = true;
            Vector path = chessGame.getPath();
            displayGame(chessGame);
            chessGame.gotoPath(path);
            applyGameToBoard(board, chessGame);
            showCurrentPosition();
            if (scrollY >= 0) {
                ScrollView scrollView = this.moveListScroll;
                if (scrollView != null) {
                    scrollView.smoothScrollTo(0, scrollY);
                }
            }
        }
    }

    public final void updateEngineViews() {
        // Engine output shows only while analysing with showEngineOutput on; the evaluation bar
        // shows while any engine runs, play mode included.
        engineLayout.setVisibility(isEngineAnalysisActive() && settings.isShowEngineOutput() ? View.VISIBLE : View.GONE);
        evaluationView.setVisibility(isAdded() && engineStarted
                && settings.preferences.getBoolean("showGraphicalEngineEvaluation", true) ? View.VISIBLE : View.GONE);
        engineOutputView.setTextSize(2, settings.getFontSize());
        updateButtonVisibility();
        // Listeners are set anew on each call.
        engineOutputView.setOnLongClickListener(new LongClickHandler(this, (byte) 1));
        increaseMultipvButton.setOnClickListener(new ButtonClickListener(this, (byte) 0));
        decreaseMultipvButton.setOnClickListener(new ButtonClickListener(this, (byte) 1));
    }

    public final void onCreateFileRequested() {
        AppCompatActivity activity = getHostActivity();
        if (activity != null) {
            AndroidHelpers.createDocument(activity, 28);
        }
    }

    public final void updateMoveListVisibility() {
        SharedPreferences preferences = settings.preferences;
        int visible = 1;
        // visible starts at 1 and drops to 0 when moves are hidden by preference or, in guess
        // mode, while moves remain.
        boolean showMoves = preferences.getBoolean("showMoves", true);
        if (showMoves) {
            if (isGuessMode()) {
                Optional optional = app.getCurrentGame();
                if (optional.isPresent()) {
                    // in guess-the-move mode the moves to come stay hidden
                    if (!((ChessGame) optional.get()).hasNextMove()) {
                        String variationsSetting = settings.preferences.getString("guessTheMoveModeVariations", "0");
                        int variationsMode = 0;
                        try {
                            variationsMode = Integer.parseInt(variationsSetting);
                        } catch (NumberFormatException ex) {
                        }
                        // At the end of a line with guessTheMoveModeVariations 2, the list stays
                        // hidden when the cursor is in a variation at the same ply as the
                        // mainline's last move, for example both at ply 40.
                        if (variationsMode == 2 && ((ChessGame) optional.get()).isInVariation()
                                && ((ChessGame) optional.get()).getMainlineEndMove().getPly()
                                == ((ChessGame) optional.get()).getCurrentMove().getPly()) {
                            visible = 0;
                        }
                    } else {
                        visible = 0;
                    }
                }
            }
        } else {
            visible = 0;
        }
        moveListScroll.setVisibility(visible == 0 ? View.GONE : View.VISIBLE);
        moveListView.setTextSize(2, settings.getFontSize());
    }

    public final void onImportComplete(Uri uri) {
        // After an import the index is reopened; the imported URI then loads, behind a save prompt
        // when the current game has edits.
        AppCompatActivity activity = getHostActivity();
        if (activity != null) {
            Toast.makeText(activity, R.string.import_complete, Toast.LENGTH_LONG).show();
            refreshGameFile1();
            GameListActivity gameListActivity = gameListHost;
            if (gameListActivity.app.isGameModified()
                    && FragmentUtils.getGameViewerFragment(gameListActivity) != null) {
                PgnViewerApplication application = gameListActivity.app;
                application.savedGameIndex = application.gameIndex;
                AlertDialog.Builder builder = GameFileUtils.createSaveGameDialog(gameListActivity);
                builder.setPositiveButton(gameListActivity.getString(R.string.yes),
                        new ImportDialogListener(gameListActivity, uri, (byte) 0));
                builder.setNegativeButton(gameListActivity.getString(R.string.no),
                        new ImportDialogListener(gameListActivity, uri, (byte) 1));
                builder.show();
                return;
            }
            gameListActivity.loadUri(uri);
        }
    }

    /**
     * Inserts an engine line at the current move. The comment is built as "<comment> (depth
     * <moveNumber>) <scoreText>", e.g. "... (depth 24) +0.35". A loaded game is required, because
     * app.getCurrentGame().get() is read without a check. A line computed for the current position is
     * used as it is. A line computed for the current position with the turn passed is placed
     * behind a null move. Empty lines, and lines matching neither position, are ignored.
     */
    public final void addVariations(EvaluationScore evaluationScore) {
        ChessPosition position = evaluationScore.position;
        // asVariation is true when the current move has no next move; it is passed to addVariation
        // as its third argument.
        boolean asVariation = !((ChessGame) app.getCurrentGame().get()).hasNextMove();
        List moves = evaluationScore.moves;
        String comment = evaluationScore.comment + " (depth " + evaluationScore.moveNumber + ") " + evaluationScore.scoreText;
        boolean flippedSide = isCurrentPosition(copyPosition(position));
        if (!moves.isEmpty() && (isCurrentPosition(position) || flippedSide)) {
            ArrayList list = new ArrayList<>(moves);
            if (flippedSide) {
                list.add(0, new com.talviro.chess.pgn.ChessMove(new ChessMove(), new char[0], 0, null, null));
            }
            View moveListScroll = this.moveListScroll;
            int scrollY;
            if (moveListScroll != null) {
                scrollY = moveListScroll.getScrollY();
            } else {
                scrollY = -1;
            }
            Optional optional = app.getCurrentGame();
            if (optional.isPresent()) {
                ChessGame chessGame = (ChessGame) optional.get();
                // Path and scroll are saved and restored around the rebuild, so the cursor stays
                // on the current move.
                Vector path = chessGame.getPath();
                AndroidHelpers.logGameHeader(gameLog, chessGame, "addMoves ".concat(AndroidHelpers.movesListToString(list)));
                chessGame.addVariation(list, comment, asVariation);
                AndroidHelpers.checkGameValid(getHostActivity(), chessGame);
                displayGame(chessGame);
                chessGame.gotoPath(path);
                applyGameToBoard(board, chessGame);
                updateDisplay(chessGame.getCurrentMove(), false, false);
                if (scrollY >= 0) {
                    ScrollView scrollView = this.moveListScroll;
                    if (scrollView != null) {
                        scrollView.smoothScrollTo(0, scrollY);
                    }
                }
            }
        }
    }

    public final void updateOpeningExplorerVisibility() {
        int visibility = isOpeningExplorerShown() ? View.VISIBLE : View.GONE;
        openingExplorerLayout.setVisibility(visibility);
    }

    public final void updateEngineAnalysis() {
        if (engine != null && getHostActivity() != null) {
            PgnViewerApplication application = app;
            if (application != null) {
                Optional optional = application.getCurrentGame();
                // Runs only for a started, unpaused engine with a game. In threat mode the
                // position with the turn passed is analysed and the output turns red; the time
                // passed is -1, unlike the fixed move time in play mode.
                if (optional.isPresent() && engineStarted && !enginePaused) {
                    ChessPosition position = new ChessPosition(((ChessGame) optional.get()).getCurrentPosition());
                    ChessPosition analyzed = threatMode ? copyPosition(position) : position;
                    engine.analyze(analyzed, -1);
                    boolean threats = threatMode;
                    TextView view = engineOutputView;
                    if (threats) {
                        view.setTextColor(Color.RED);
                        return;
                    }
                    view.setTextColor(defaultTextColor);
                }
            }
        }
    }

    public final boolean isEngineAnalysisActive() {
        // Analysis means an engine runs for analysis, not as an opponent.
        return isAdded() && engineStarted && opMode != OpMode.PLAY_ENGINE;
    }

    /**
     * Redraws everything for chessMove: board marks, e-board sync, menu, panels, selection and
     * scroll, material, evaluation, comments, opening explorer and engine. savePath stores the
     * game path per URI unless a live URL is set; scrollToSelection scrolls to the selection.
     */
    public final void updateDisplay(com.talviro.chess.pgn.ChessMove chessMove, boolean scrollToSelection, boolean savePath) {
        this.board.clearEngineArrows();
        Board board = this.board;
        int scrollY = -1;
        board.selectedSquare = -1;
        board.invalidate();
        eboardController.updateSyncState();
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
        refreshViews();
        Optional optional = app.getCurrentGame();
        if (optional.isPresent()) {
            ChessGame chessGame = (ChessGame) optional.get();
            if (savePath && Optional.ofNullable(app.currentUri).isPresent() && !settings.hasCurrentUrl()) {
                settings.setVariationIndices((Uri) Optional.ofNullable(app.currentUri).get(), chessGame.getPath());
            }
            // An empty move text, as after the view was recreated, is refilled from the builder
            // kept on app.
            if (this.moveListView.getText().length() == 0) {
                Log.d("GameViewerFragment", "moveList is empty");
                MoveTextBuilder builder = app.moveTextBuilder;
                moveTextBuilder = builder;
                if (builder != null) {
                    this.moveListView.setText(builder.build(), TextView.BufferType.SPANNABLE);
                }
            }
            MoveTextBuilder builder = moveTextBuilder;
            SpanInfo spanInfo;
            if (builder != null && chessMove != null) {
                spanInfo = (SpanInfo) builder.spansByMove.get(chessMove);
            } else {
                spanInfo = null;
            }
            // A span marked needsRebuild sends the whole list through buildMoveList again; the
            // cursor is restored by hash and the span looked up again.
            if (spanInfo != null && spanInfo.start >= 0 && spanInfo.end >= 0) {
                if (spanInfo.needsRebuild) {
                    View moveListScroll = this.moveListScroll;
                    if (moveListScroll != null) {
                        scrollY = moveListScroll.getScrollY();
                    }
                    ArrayList list = chessGame.getCurrentLine();
                    com.talviro.chess.pgn.ChessMove currentMove = chessGame.getCurrentMove();
                    buildMoveList(chessGame, list);
                    chessGame.gotoMoveWithHash(currentMove.hashCode());
                    if (scrollY >= 0) {
                        ScrollView scrollView = this.moveListScroll;
                        if (scrollView != null) {
                            scrollView.smoothScrollTo(0, scrollY);
                        }
                    }
                    MoveTextBuilder rebuiltBuilder = moveTextBuilder;
                    spanInfo = rebuiltBuilder != null && chessMove != null ? (SpanInfo) rebuiltBuilder.spansByMove.get(chessMove) : null;
                }
                if (spanInfo != null) {
                    int spanStart = spanInfo.start;
                    int spanEnd = spanInfo.end;
                    // Selection needs both offsets inside the text: for text of length 100 a span
                    // ending at 100 is not selected.
                    if (spanStart >= 0 && spanEnd >= 0 && spanStart < this.moveListView.length()
                            && spanEnd < this.moveListView.length()) {
                        Selection.setSelection((Spannable) this.moveListView.getText(), spanStart, spanEnd);
                    }
                }
            } else {
                Selection.removeSelection((Spannable) this.moveListView.getText());
            }
            if (this.moveListScroll != null) {
                // At the root move the list scrolls to the top (FOCUS_UP).
                if (chessGame.getRootMove().hashCode() == chessMove.hashCode()) {
                    this.moveListScroll.fullScroll(33);
                } else if (scrollToSelection && this.moveListScroll != null) {
                    TextView moveListView = this.moveListView;
                    if (moveListView != null && moveListView.getSelectionEnd() > 0) {
                        TextView textView = this.moveListView;
                        ScrollView scrollView = this.moveListScroll;
                        int selectionEnd = textView.getSelectionEnd();
                        if (textView.getLayout() != null) {
                            // keep one line above the selected move visible
                            int lineForOffset = textView.getLayout().getLineForOffset(selectionEnd);
                            int line = lineForOffset > 0 ? lineForOffset - 1 : lineForOffset;
                            int y = textView.getLineHeight() * line;
                            scrollView.smoothScrollTo(0, y);
                            scrollView.smoothScrollTo(0, y);
                        }
                    }
                }
            }
            ChessPosition chessPosition = chessGame.getCurrentPosition();
            BottomSheetHolder holder = materialState;
            boolean darkTheme = holder.darkTheme;
            Activity materialActivity = (AppCompatActivity) holder.activity;
            if (chessPosition != null) {
                TextView whiteView = (TextView) materialActivity.findViewById(R.id.materialWhite);
                TextView blackView = (TextView) materialActivity.findViewById(R.id.materialBlack);
                ArrayList whitePieces = new ArrayList<>();
                ArrayList blackPieces = new ArrayList<>();
                // Material row: all 64 squares are read; the piece type is the low three bits, and
                // bit 7 set puts the piece on black's list.
                for (int i = 0; i < 64; i++) {
                    int piece = chessPosition.getPiece(i);
                    if (piece != 0) {
                        int type = piece & 7;
                        if ((piece >> 7 & 1) == 0) {
                            whitePieces.add(Integer.valueOf(type));
                        } else {
                            blackPieces.add(Integer.valueOf(type));
                        }
                    }
                }
                // Each black piece removes one equal type from white's copy, leaving white's
                // surplus. Since the loop element is an Object, remove(Object) deletes by value,
                // not by index: white pawns 1,1,1 against black 1,1 leave one pawn.
                ArrayList whiteExtra = new ArrayList<>(whitePieces);
                for (Object pieceType : blackPieces) {
                    whiteExtra.remove(pieceType);
                }
                Integer[] whiteAdvantage = (Integer[]) whiteExtra.toArray(new Integer[0]);
                ArrayList blackExtra = new ArrayList<>(blackPieces);
                for (Object pieceType : whitePieces) {
                    blackExtra.remove(pieceType);
                }
                Integer[] blackAdvantage = (Integer[]) blackExtra.toArray(new Integer[0]);
                Arrays.sort(whiteAdvantage);
                Arrays.sort(blackAdvantage);
                if (whiteView != null && blackView != null) {
                    StringBuilder whiteText = new StringBuilder();
                    // Type 3 draws a knight, 4 a bishop, 1 a pawn, 5 a queen and 2 a rook; the
                    // dark theme swaps the outlined and filled symbols, and black's row uses the
                    // opposite ones.
                    for (int type : whiteAdvantage) {
                        if (type == 3) {
                            whiteText.append(darkTheme ? "\u265e" : "\u2658");
                        } else if (type == 4) {
                            whiteText.append(darkTheme ? "\u265d" : "\u2657");
                        } else if (type == 1) {
                            whiteText.append(darkTheme ? "\u265f" : "\u2659");
                        } else if (type == 5) {
                            whiteText.append(darkTheme ? "\u265b" : "\u2655");
                        } else if (type == 2) {
                            whiteText.append(darkTheme ? "\u265c" : "\u2656");
                        }
                        whiteText.append(" ");
                    }
                    // An empty white row gets a single space.
                    if (whiteText.length() == 0) {
                        whiteText.append(" ");
                    }
                    whiteView.setText(whiteText.toString());
                    StringBuilder blackText = new StringBuilder();
                    for (int type : blackAdvantage) {
                        if (type == 3) {
                            blackText.append(darkTheme ? "\u2658" : "\u265e");
                        } else if (type == 4) {
                            blackText.append(darkTheme ? "\u2657" : "\u265d");
                        } else if (type == 1) {
                            blackText.append(darkTheme ? "\u2659" : "\u265f");
                        } else if (type == 5) {
                            blackText.append(darkTheme ? "\u2655" : "\u265b");
                        } else if (type == 2) {
                            blackText.append(darkTheme ? "\u2656" : "\u265c");
                        }
                        blackText.append(" ");
                    }
                    blackView.setText(blackText.toString());
                }
            }
            // Terminal positions set the bar directly: stalemate 0, mate -1000 when side 0 is to
            // move and 1000 otherwise; the second argument is true when the board is not flipped.
            if (chessPosition.isStalemate()) {
                evaluationView.animateTo(0.0F, !this.board.flipped);
            } else if (chessPosition.isMate()) {
                evaluationView.animateTo(chessPosition.getSideToMove() == 0 ? -1000.0F : 1000.0F, !this.board.flipped);
            }
            Optional commentGame = app.getCurrentGame();
            if (commentsView != null && commentGame.isPresent()) {
                // The comments view shows the current move's comment.
                String annotation = ((ChessGame) commentGame.get()).getCurrentMove().getComment();
                commentsView.setText(annotation);
            }
            updateOpeningExplorer();
            updateEngineState();
            // A visible annotation editor is filled again so it shows the new move.
            if (getHostActivity() != null) {
                AnnotationEditorFragment annotationEditorFragment = FragmentUtils.getAnnotationEditorFragment(getHostActivity());
                if (annotationEditorFragment != null && annotationEditorFragment.isVisible()) {
                    annotationEditorFragment.populateViews();
                }
            }
        }
    }

    public final boolean isCommentsPanelVisible() {
        // The separate panel is used when comments are not inline, annotations are on, and either
        // no analysis runs or engine output is hidden.
        return !settings.preferences.getBoolean("inlineComments", true)
                && settings.preferences.getBoolean("showAnnotations", true)
                && (!isEngineAnalysisActive() || !settings.isShowEngineOutput());
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.clearHeader();
        contextMenu.clear();
        // Edit items appear only when isOpModeOne holds and the engine is not an opponent;
        // otherwise the menu stays empty.
        if (settings.isOpModeOne() && opMode != OpMode.PLAY_ENGINE) {
            contextMenu.add(0, 11, 0, R.string.menu_edit_annotation);
            contextMenu.add(0, 10, 0, R.string.menu_insert_null_move);
            contextMenu.add(0, 12, 0, R.string.menu_promote_variation);
            contextMenu.add(0, 13, 0, R.string.menu_delete_current_variation);
            contextMenu.add(0, 14, 0, R.string.menu_delete_current_and_remaining_moves);
            contextMenu.add(0, 15, 0, R.string.menu_delete_previous_moves);
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Board size keys reset the board's measurements; eBoard reconnects; eBoardMoveDelay
        // updates the delay; other keys are ignored here.
        if (!"boardSize".equals(key) && !"boardSizePortrait".equals(key)) {
            if ("eBoard".equals(key)) {
                EboardController eboardController = this.eboardController;
                if (eboardController != null) {
                    // On an e-board change an open connection is reset, the stored device address
                    // cleared and the state dropped; a board that is enabled and not USB then
                    // connects again, and battery level resets to -1.
                    if (eboardController.boardConnection.isPresent()) {
                        if (eboardController.connected) {
                            EngineCallbacks callbacks = (EngineCallbacks) eboardController.boardConnection.get();
                            new ChessPosition();
                            callbacks.reset();
                        }
                        SharedPreferences.Editor edit = eboardController.preferences.edit();
                        edit.putString("bluetoothDeviceAddress", "");
                        edit.commit();
                        eboardController.closeConnection();
                        eboardController.resetState();
                    }
                    if (eboardController.isEnabled() && !eboardController.getBoardType().isUsbBoard()) {
                        eboardController.startConnection();
                    }
                    eboardController.boardHelper = new EboardHelper();
                    BatteryStatus batteryStatus = eboardController.batteryStatus;
                    batteryStatus.level = -1;
                    batteryStatus.battery = Battery.EXHAUSTED;
                }
                Activity activity = getHostActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
            } else if ("eBoardMoveDelay".equals(key)) {
                eboardController.updateMoveDelay();
            }
        } else {
            View view = getView();
            if (view != null) {
                Board board = (Board) view.findViewById(R.id.board);
                // Cached sizes are reset and the size preferences, default 100, read again before
                // a new layout is requested.
                board.lastMeasuredSize = 0;
                board.measuredWidth = 20;
                board.measuredHeight = 20;
                SharedPreferences preferences = board.prefs;
                board.boardSizeLandscape = preferences.getInt("boardSize", 100);
                board.boardSizePortrait = preferences.getInt("boardSizePortrait", 100);
                board.requestLayout();
                view.requestLayout();
            }
        }
    }

    @Override
    public final void onEngineInfo(List list) {
        Activity activity = getHostActivity();
        // Engine info is handed to MultiTaskRunnable kind 11 on the UI thread, and dropped when
        // detached or no engine was started.
        if (activity != null && isAdded() && engineStarted) {
            activity.runOnUiThread(new MultiTaskRunnable(this, list, (byte) 11));
        }
    }

    public final void startEngine() {
        // Any old session stops first; flags are set before starting so a failed start can reset
        // them. The engine file comes from settings, multipv defaults to 1, and the screen stays
        // on while the engine runs.
        stopEngine();
        engineStarted = true;
        enginePaused = false;
        AppCompatActivity activity = getHostActivity();
        if (activity != null) {
            ChessEngineAdapter process = new ChessEngineAdapter(activity);
            String engineName = settings.getUciEngineFile();
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            (engine = new EngineSession(process, engineName, defaultSharedPreferences)).setListener(this);
            try {
                engine.start();
                Toast.makeText(activity, activity.getString(R.string.engine_started, engine.engineName),
                        Toast.LENGTH_SHORT).show();
                engine.setMultiPv(settings.preferences.getInt("multipv", 1));
                AndroidHelpers.setKeepScreenOn(getHostActivity(), true);
            } catch (UciException ex) {
                engine = null;
                engineStarted = false;
                Log.e("GameViewerFragment", "error starting engine", ex);
                Object[] args = {ex.getLocalizedMessage()};
                String message = getResources().getString(R.string.error_starting_engine, args);
                AndroidHelpers.linkifyAndShow(activity, new SpannableString(message));
            }
        }
    }

    public final boolean isOpeningExplorerShown() {
        // The explorer gives way to engine output and is hidden while analysis output is shown.
        return settings.preferences.getBoolean("showOpeningExplorer", false)
                && (!engineStarted || !isEngineAnalysisActive() || !settings.isShowEngineOutput());
    }

    public final void updateEngineState() {
        // Matches the engine to engineStarted: play mode only makes sure an engine exists;
        // analysis clears output while paused, else starts a missing engine with its panels or
        // analyses the current position again.
        if (engineStarted) {
            if (opMode == OpMode.PLAY_ENGINE) {
                if (engine == null) {
                    startEngine();
                }
            } else {
                if (enginePaused) {
                    engineOutputView.setText("");
                    playPauseEngineButton.setImageResource(R.drawable.ic_menu_continue_engine);
                    return;
                }
                if (engine == null) {
                    startEngine();
                    updateEngineAnalysis();
                    updateEngineViews();
                    updateCommentsView();
                    updateOpeningExplorerVisibility();
                    notifyGameListChanged();
                } else {
                    updateEngineAnalysis();
                }
                playPauseEngineButton.setImageResource(R.drawable.ic_menu_pause_engine);
            }
        }
    }

    public final void startLiveUpdater(Uri uri, String url) {
        // Only one updater runs, so the old task is cancelled first; a URI without path or last
        // segment starts nothing.
        if (liveUpdateTask != null) {
            Log.d("GameViewerFragment", "stopping background updater task");
            liveUpdateTask.cancel(true);
        }
        if (uri != null && uri.getPath() != null && uri.getLastPathSegment() != null) {
            Log.d("GameViewerFragment", "starting background updater; URL=" + url + ", URI=" + uri.getPath());
            if (getHostActivity() != null) {
                ContentResolver contentResolver = getHostActivity().getContentResolver();
                File cacheDir = getHostActivity().getCacheDir();
                androidx.documentfile.provider.DocumentFile source = AndroidHelpers.wrapUri(getHostActivity(), uri);
                // The refresh rate defaults to 45 and is stored as retryDelaySeconds; the task
                // downloads url on the shared thread pool.
                int refreshRate = settings.preferences.getInt("liveUrlRefreshRate", 45);
                FileDownloadTask task = new FileDownloadTask();
                task.tempFile = null;
                task.reloadPending = true;
                task.fragment = this;
                task.resolver = contentResolver;
                task.downloadDir = cacheDir;
                task.source = source;
                task.retryDelaySeconds = refreshRate;
                liveUpdateTask = task;
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
            }
        }
    }

    public final void startEngineAsPlayer(ChessPosition chessPosition, int playerColor) {
        startEngine();
        // Play mode is set only when the engine started; the engine moves at once only when the
        // player's color is not the side to move.
        if (engine != null) {
            OpMode mode = OpMode.PLAY_ENGINE;
            opMode = mode;
            board.setPlayMode(mode);
            EboardController eboardController = this.eboardController;
            eboardController.opMode = mode;
            eboardController.playerColor = playerColor;
            board.setPlayerColor(playerColor);
            if (playerColor != chessPosition.getSideToMove()) {
                engine.analyze(chessPosition, settings.preferences.getInt("timePerEngineMove", 2) * 1000);
            }
        }
        notifyGameListChanged();
    }

    public final void updateEvaluation(List list) {
        // The bar follows the first line, only for the current position when it is neither mate
        // nor stalemate; a null numeric score leaves it.
        if (!list.isEmpty()) {
            EvaluationScore evaluationScore = (EvaluationScore) list.get(0);
            List moves = evaluationScore.moves;
            ChessPosition position = evaluationScore.position;
            if (!moves.isEmpty() && isCurrentPosition(position) && !position.isMate() && !position.isStalemate()) {
                Double score = evaluationScore.toNumericScore();
                if (score != null) {
                    evaluationView.animateTo(score.floatValue(), !board.flipped);
                }
            }
        }
    }

    public final void stopEngine() {
        board.clearEngineArrows();
        board.invalidate();
        EngineSession engine = this.engine;
        if (engine != null) {
            // Arrows are cleared even with no engine; the listener is cleared under
            // EngineSession.LOCK before the session stops, and keep-screen-on returns to its
            // preference.
            synchronized (EngineSession.LOCK) {
                engine.listener = null;
            }
            this.engine.stop();
            this.engine = null;
        }
        AndroidHelpers.setKeepScreenOn(getHostActivity(), settings.preferences.getBoolean("keepScreenOn", false));
    }

    public void onLiveUpdateError(String errorMessage) {
        Activity activity = getHostActivity();
        // Posts ViewerToastTask kind 0 to the UI thread while attached.
        if (activity != null && isAdded()) {
            activity.runOnUiThread(new ViewerToastTask(this, (byte) 0));
        }
    }

    public final void notifyGameListChanged() {
        GameListActivity activity = menuHost;
        if (activity != null) {
            activity.refreshUi();
        }
    }

    public final void onFileChanged(Uri uri) {
        if (isAdded()) {
            // Reacts only to changes of the current URI; any other URI cancels live updates.
            if (Optional.ofNullable(app.currentUri).isPresent() && ((Uri) Optional.ofNullable(app.currentUri).get()).equals(uri)) {
                PgnViewerApplication application = app;
                int gameNo;
                found: {
                    // The game is searched in the reopened index, first at the same number,
                    // comparing white, black, event, site and date, then from game 0 upward; the
                    // first match wins and no match gives -1.
                    if (application.pgnFile != null) {
                        Optional optional = application.getCurrentGame();
                        if (optional.isPresent()) {
                            PgnDataFile gameFile = GameFileUtils.openGameIndex(app, getHostActivity(), uri);
                            PgnViewerApplication reopenedApp = app;
                            reopenedApp.pgnFile = gameFile;
                            Optional read = readGame(gameFile, reopenedApp.gameIndex);
                            changed: {
                                if (read.isPresent()) {
                                    ChessGame chessGame = (ChessGame) optional.get();
                                    GameRecord gameRecord = (GameRecord) read.get();
                                    if (gameRecord != null) {
                                        ChessGame game = gameRecord.game;
                                        if (!chessGame.getWhite().equals(game.getWhite()) || !chessGame.getBlack().equals(game.getBlack())
                                                || !chessGame.getEvent().equals(game.getEvent()) || !chessGame.getSite().equals(game.getSite())
                                                || !chessGame.getDate().equals(game.getDate())) {
                                            break changed;
                                        }
                                    }
                                    Log.d("GameViewerFragment", "game no stays the same: " + app.gameIndex);
                                    PgnViewerApplication unchangedApp = app;
                                    unchangedApp.pgnFile = gameFile;
                                    gameNo = unchangedApp.gameIndex;
                                    break found;
                                }
                            }
                            // the game moved within the file: search it by its headers
                            for (gameNo = 0; gameNo < gameFile.getGameCount(); gameNo++) {
                                Optional candidateRead = readGame(gameFile, gameNo);
                                if (candidateRead.isPresent()) {
                                    ChessGame chessGame = (ChessGame) optional.get();
                                    GameRecord gameRecord = (GameRecord) candidateRead.get();
                                    if (gameRecord != null) {
                                        ChessGame game = gameRecord.game;
                                        if (!chessGame.getWhite().equals(game.getWhite()) || !chessGame.getBlack().equals(game.getBlack())
                                                || !chessGame.getEvent().equals(game.getEvent()) || !chessGame.getSite().equals(game.getSite())
                                                || !chessGame.getDate().equals(game.getDate())) {
                                            continue;
                                        }
                                    }
                                    Log.d("GameViewerFragment", "new game no: " + gameNo);
                                    app.pgnFile = gameFile;
                                    break found;
                                }
                            }
                        }
                    }
                    gameNo = -1;
                }
                // The number is set on app before reloadGame reads it.
                if (gameNo >= 0) {
                    app.gameIndex = gameNo;
                    // The number is stored per URI before reloadGame reads it through app.gameIndex.
                    settings.setSavedIndex(uri, gameNo);
                    reloadGame();
                    notifyGameListChanged();
                    AppCompatActivity activity = getHostActivity();
                    if (activity != null) {
                        GameListFragment fragment = FragmentUtils.getGameListFragment(activity);
                        if (fragment != null && fragment.isAdded()) {
                            fragment.loadGamesFromUri(uri);
                        }
                    }
                }
            } else {
                Log.e("GameViewerFragment", "file name of current URI has changed - this should not happen!");
                FileDownloadTask task = liveUpdateTask;
                if (task != null) {
                    task.cancel(true);
                }
            }
        }
    }

    public final void buildMoveList(ChessGame chessGame, ArrayList list) {
        // Inline comments need both showAnnotations and inlineComments; the third flag is set for
        // trees of more than 2000 nodes; compactNotation is passed inverted.
        RenderOptions renderOptions = new RenderOptions(settings.preferences.getBoolean("showAnnotations", true)
                && settings.preferences.getBoolean("inlineComments", true), settings.getFontSize(),
                chessGame.getNodeCount() > 2000, !settings.preferences.getBoolean("compactNotation", false));
        MoveTextBuilder builder = moveTextBuilder = new MoveTextBuilder(new SpannableStringBuilder(),
                new MultiTypeStyle((byte) 15), settings.isFigurineNotation(), app.isDarkTheme(), renderOptions);
        // Stored on app so updateDisplay can refill an empty text view.
        app.moveTextBuilder = builder;
        Optional optional;
        // Opening lookup uses the eco.bin asset and is skipped when identifyOpening is off or
        // detached; a read error leaves it empty.
        if (settings.preferences.getBoolean("identifyOpening", true)) {
            optional = Optional.ofNullable(getContext());
        } else {
            optional = Optional.EMPTY;
        }
        MoveTextBuilder textBuilder = moveTextBuilder;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        boolean darkTheme = textBuilder.darkTheme;
        textBuilder.displayMetrics = displayMetrics;
        textBuilder.initStyles();
        if (optional.isPresent()) {
            Context context = (Context) optional.get();
            long currentTimeMillis = System.currentTimeMillis();
            Optional opening = Optional.EMPTY;
            try {
                opening = chessGame.lookupOpening((java.util.Map) ContentHolder.loadInstance(context.getAssets().open("eco.bin")).value);
            } catch (IOException ex) {
            }
            Log.d("MoveListBuilder", "Identifying opening took " + (System.currentTimeMillis() - currentTimeMillis));
            String openingName = (String) opening.orElse("");
            if (openingName != null) {
                textBuilder.text.append(openingName);
                textBuilder.finishSegment();
                int color = darkTheme ? Color.rgb(178, 235, 242) : Color.rgb(0, 96, 100);
                textBuilder.colorSpans.add(new ForegroundColorSpan(color));
                textBuilder.colorStarts.add(Integer.valueOf(0));
                textBuilder.colorEnds.add(Integer.valueOf(textBuilder.text.length()));
            }
        }
        if (textBuilder.options.showGameComment) {
            // drop embedded commands like [%clk 1:23:45] from the game comment
            String comment = chessGame.getGameComment().replaceAll("\\[%[a-zA-Z0-9]*\\s[a-zA-Z0-9/:,\\\"\\s\\-\\+]*\\]", "").trim();
            if (comment != null && !comment.isEmpty()) {
                int start = textBuilder.text.length();
                textBuilder.text.append(comment);
                int end = textBuilder.text.length();
                if (textBuilder.highlightComments) {
                    textBuilder.markComment(start, end);
                }
                textBuilder.finishSegment();
            }
        }
        com.talviro.chess.pgn.ChessMove currentMove = chessGame.getCurrentMove();
        // Traversal can move the game cursor, so the current move is read before and restored by
        // hash afterwards.
        chessGame.traverse(new MoveListWalker(textBuilder, list, chessGame));
        String result = chessGame.getResult();
        textBuilder.finishSegment();
        // A drawn result shows as ½-½; the result text gets a bold span and the same color as the
        // opening name.
        String resultText = result.equals("1/2-1/2") ? "\u00bd-\u00bd" : result;
        int start = textBuilder.text.length();
        textBuilder.text.append(resultText);
        int end = textBuilder.text.length();
        int color = darkTheme ? Color.rgb(178, 235, 242) : Color.rgb(0, 96, 100);
        textBuilder.spans.add(new StyleSpan(1));
        textBuilder.spanStarts.add(Integer.valueOf(start));
        textBuilder.spanEnds.add(Integer.valueOf(end));
        textBuilder.spans.add(new ForegroundColorSpan(color));
        textBuilder.spanStarts.add(Integer.valueOf(start));
        textBuilder.spanEnds.add(Integer.valueOf(end));
        // Color spans are applied before style spans.
        textBuilder.applySpans(ForegroundColorSpan.class);
        textBuilder.applySpans(StyleSpan.class);
        chessGame.gotoMoveWithHash(currentMove.hashCode());
        MoveTextBuilder currentBuilder = moveTextBuilder;
        int size = currentBuilder.spans.size();
        Log.d("GameViewerFragment", "spanSize=" + (currentBuilder.colorSpans.size() + size));
        Log.d("GameViewerFragment", "before setText");
        moveListView.setText(moveTextBuilder.build(), TextView.BufferType.SPANNABLE);
    }

    public final boolean prepareEboardSync() {
        EboardController eboardController = this.eboardController;
        if (eboardController != null) {
            // Requests a sync, schedules DelayedStep kind 0 half a second later and reports
            // whether free analysis is possible.
            eboardController.syncRequested = true;
            eboardController.updateBoard();
            EboardController controller = this.eboardController;
            controller.handler.postDelayed(new DelayedStep(controller, (byte) 0), 500L);
            return this.eboardController.canAnalyzeFreely();
        }
        return false;
    }

    public final void setEnginePaused(boolean increase) {
        Handler handler = this.handler;
        // Removes every pending callback on the shared handler, including a first-resume task
        // still waiting. A paused engine resumes before increase adds or removes one line, and
        // task kind 13 runs two seconds later.
        handler.removeCallbacksAndMessages(null);
        if (engineStarted) {
            if (enginePaused) {
                enginePaused = false;
                updateEngineState();
                notifyGameListChanged();
            }
            EngineSession engine = this.engine;
            if (increase) {
                engine.increaseMultiPv();
            } else {
                engine.decreaseMultiPv();
            }
        }
        handler.postDelayed(new TaskRunnable2(this, (byte) 13), 2000L);
    }

    public final boolean isCurrentPosition(ChessPosition chessPosition) {
        Optional optional = app.getCurrentGame();
        // Compares piece arrays and side to move only; any other position state is not checked.
        return optional.isPresent() && ((ChessGame) optional.get()).getCurrentPosition() != null
                && Arrays.equals(chessPosition.getPieceArray(), ((ChessGame) optional.get()).getCurrentPosition().getPieceArray())
                && chessPosition.getSideToMove() == ((ChessGame) optional.get()).getCurrentPosition().getSideToMove();
    }

    public final void setOpModeAndRefresh(OpMode mode) {
        // Stores the mode's ordinal, then updates the menu and UI from it.
        settings.setInt("opMode", mode.ordinal());
        notifyGameListChanged();
        updateModeUi();
    }

    public final void onGestureAction(GestureAction action) {
        // Dispatches by GestureAction ordinal; ordinal 0 and unlisted ordinals do nothing.
        switch (action.ordinal()) {
            case 1:
                // Stepping forward cancels any auto-advance delay. Stepping back (case 2) sets
                // 1500 ms first.
                autoAdvanceController.setDelay(0);
                this.board.stepBack();
                return;
            case 2:
                resetBoardAfterDelay();
                return;
            case 3:
                goToNextGame();
                return;
            case 4:
                goToPreviousGame();
                return;
            case 5:
                this.board.goToEnd();
                return;
            case 6:
                this.board.showMoveList();
                return;
            case 7: {
                boolean flipped = this.board.toggleFlipped();
                settings.setBoolean("flipped", flipped);
                notifyGameListChanged();
                return;
            }
            case 9:
                // Case 9 steps 5 moves back and case 8 five moves forward.
                this.board.stepBackMoves(5);
                return;
            case 8:
                this.board.advanceMoves(5);
                return;
            case 10:
                this.board.goToStart();
                return;
            case 11:
                this.board.goToRoot();
                return;
            case 12: {
                CharSequence text;
                // Cycles viewing modes view, edit, guess and back to view; the previous toast is
                // cancelled so quick repeats show only the latest.
                if (isGuessMode()) {
                    setOpModeAndRefresh(OpMode.VIEW);
                    text = getText(R.string.view_mode);
                } else if (settings.getOpMode() == 0) {
                    setOpModeAndRefresh(OpMode.EDIT);
                    text = getText(R.string.edit_mode);
                } else if (settings.getOpMode() == 1) {
                    setOpModeAndRefresh(OpMode.GUESS_THE_MOVE);
                    text = getText(R.string.guess_the_move_mode);
                } else {
                    text = null;
                }
                if (text != null) {
                    Toast toast = this.toast;
                    if (toast != null) {
                        toast.cancel();
                    }
                    (this.toast = Toast.makeText(getHostActivity(), text, Toast.LENGTH_SHORT)).show();
                }
                break;
            }
            case 13: {
                // switch to the next sibling variation, wrapping around
                Optional optional = app.getCurrentGame();
                if (optional.isPresent()) {
                    ChessGame chessGame = (ChessGame) optional.get();
                    Board board = this.board;
                    // Inside a variation the current move's siblings are cycled by stepping back
                    // and playing the next one, wrapping to the first when there are two or more:
                    // with siblings a, b, c and c current, a is played with index 0.
                    ArrayList siblings = chessGame.getSiblingMoves();
                    if (!siblings.isEmpty()) {
                        for (int i = 0; i < siblings.size(); i++) {
                            com.talviro.chess.pgn.ChessMove currentMove = chessGame.getCurrentMove();
                            if (((com.talviro.chess.pgn.ChessMove) siblings.get(i)).equals(currentMove)) {
                                int next = i + 1;
                                if (next < siblings.size()) {
                                    chessGame.goBack();
                                    board.playMove((com.talviro.chess.pgn.ChessMove) siblings.get(next), next);
                                    return;
                                }
                                if (siblings.size() > 1) {
                                    chessGame.goBack();
                                    board.playMove((com.talviro.chess.pgn.ChessMove) siblings.get(0), 0);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                    // Without siblings, the alternatives to the next mainline move are cycled the
                    // same way after prepareVariationSwitch.
                    com.talviro.chess.pgn.ChessMove nextMove = chessGame.getNextMainlineMove();
                    ArrayList alternatives = chessGame.getNextMoveAlternatives();
                    for (int i = 0; i < alternatives.size(); i++) {
                        if (((com.talviro.chess.pgn.ChessMove) alternatives.get(i)).equals(nextMove)) {
                            int next = i + 1;
                            if (next < alternatives.size()) {
                                chessGame.prepareVariationSwitch();
                                board.playMove((com.talviro.chess.pgn.ChessMove) alternatives.get(next), next);
                                return;
                            }
                            if (alternatives.size() > 1) {
                                chessGame.prepareVariationSwitch();
                                board.playMove((com.talviro.chess.pgn.ChessMove) alternatives.get(0), 0);
                                return;
                            }
                        }
                    }
                }
                break;
            }
            case 14: {
                // A random game of the file: unsaved changes are asked about first. Listener kinds
                // 8 (save, then post-action 3 = random game) and 9 (random game) carry out the two
                // answers.
                boolean unsaved = app.isGameModified();
                PgnViewerApplication application = app;
                if (unsaved) {
                    application.savedGameIndex = application.gameIndex;
                    AlertDialog.Builder builder = GameFileUtils.createSaveGameDialog(getHostActivity());
                    builder.setPositiveButton(getString(R.string.yes), new GameViewerActionListener(this, (byte) 8));
                    builder.setNegativeButton(getString(R.string.no), new GameViewerActionListener(this, (byte) 9));
                    builder.show();
                    return;
                }
                application.modified = false;
                gameListHost.openRandomGame();
                return;
            }
            default:
                break;
        }
    }

    public final void updateOpeningExplorer() {
        Optional optional = app.getCurrentGame();
        Context context = getContext();
        // Needs a context, the list view, the explorer enabled and a current position; otherwise
        // the panel is hidden.
        if (context != null && this.openingExplorerList != null && isOpeningExplorerShown() && optional.isPresent()
                && ((ChessGame) optional.get()).getCurrentPosition() != null) {
            ChessPosition position = ((ChessGame) optional.get()).getCurrentPosition();
            ChessEngineAdapter holder = new ChessEngineAdapter();
            // Sorted by game count in descending order, so the most played move comes first; moves
            // with the same count keep the book's order.
            Comparator comparator = Collections.reverseOrder();
            holder.target = new ArrayList<>();
            // Book lines read "san wins draws games". Lines with another field count are skipped;
            // an illegal move or a non-numeric count, whose NumberFormatException is an
            // IllegalArgumentException, is logged and dropped.
            String bookMoves = new Opening().getMoves(context, position.toFen());
            ChessPosition chessPosition = new ChessPosition(position);
            String[] lines = bookMoves.split("\n");
            for (String line : lines) {
                String[] parts = line.split(" ");
                if (parts.length == 4) {
                    String san = parts[0];
                    try {
                        // Each move is parsed on a new ChessPosition built from the copy, so
                        // parsing leaves the copy as it was.
                        com.talviro.chess.pgn.ChessMove move = GameFileUtils.parseMove(new ChessPosition(chessPosition), san);
                        if (move.isLegal()) {
                            Integer wins = Integer.parseInt(parts[1]);
                            Integer draws = Integer.parseInt(parts[2]);
                            Integer games = Integer.parseInt(parts[3]);
                            OpeningMove openingMove = new OpeningMove();
                            openingMove.move = move;
                            openingMove.games = games;
                            openingMove.wins = wins;
                            openingMove.draws = draws;
                            ((ArrayList) holder.target).add(openingMove);
                        }
                    } catch (IllegalArgumentException ex) {
                        Log.d("xz", "illegal opening move caught for position " + chessPosition.toFen() + " move: " + san, ex);
                    }
                }
            }
            ArrayList list = (ArrayList) holder.target;
            list.sort((a, b) -> comparator.compare(((OpeningMove) a).games, ((OpeningMove) b).games));
            ListView openingExplorerList = this.openingExplorerList;
            AppCompatActivity activity = getHostActivity();
            boolean figurines = settings.isFigurineNotation();
            OpeningAdapter adapter = new OpeningAdapter(activity, R.layout.opening_item, list);
            adapter.context = activity;
            adapter.typeface = Typeface.createFromAsset(activity.getAssets(), "FigurineRegular.ttf");
            adapter.useFigurines = figurines;
            openingExplorerList.setAdapter(adapter);
            this.openingExplorerList.setOnItemClickListener(new OpeningClickListener(this, list, (byte) 0));
            int size = list.size();
            View openingExplorerLayout = this.openingExplorerLayout;
            // The panel hides when the book has no moves and appears again once it has some.
            if (size == 0) {
                if (openingExplorerLayout.getVisibility() == View.VISIBLE) {
                    this.openingExplorerLayout.setVisibility(View.GONE);
                }
            } else if (openingExplorerLayout.getVisibility() == View.GONE) {
                this.openingExplorerLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        this.openingExplorerLayout.setVisibility(View.GONE);
    }

    public final void applyGameState(ChessGame chessGame) {
        // Board first, then app and title; live games jump to the end. hasCrashed is cleared once
        // a game has been applied.
        applyGameToBoard(board, chessGame);
        PgnViewerApplication application = app;
        application.setGame(chessGame);
        GameFileUtils.updateTitleForGame(application, getHostActivity());
        if (settings.hasCurrentUrl() && settings.preferences.getBoolean("liveGameJumpToCurrentPosition", true)) {
            chessGame.gotoEnd();
        }
        settings.setBoolean("hasCrashed", false);
    }

    public final void resumeEngineState() {
        // Per-resume state: keep-screen-on, the board listener (detached on save), the live
        // updater and the locale.
        AndroidHelpers.setKeepScreenOn(getHostActivity(), settings.preferences.getBoolean("keepScreenOn", false));
        board.setBoardChangeListener(this);
        String currentUrl = settings.preferences.getString("currentUrl", "");
        if (currentUrl.length() > 0 && GameFileUtils.isRemoteUri(settings.getCurrentUri())) {
            startLiveUpdater(settings.getCurrentUri(), currentUrl);
        }
        if (getHostActivity() != null) {
            AndroidHelpers.setLocale(getHostActivity(), settings.getLanguage());
        }
        Optional optional = app.getCurrentGame();
        if (optional.isPresent()) {
            // Play mode restarts the engine as opponent from the current position and saved color;
            // analysis goes through updateEngineState.
            if (opMode == OpMode.PLAY_ENGINE) {
                startEngineAsPlayer(((ChessGame) optional.get()).getCurrentPosition(), board.getPlayerColor());
            } else {
                updateEngineState();
            }
            EngineSession engine = this.engine;
            if (engine != null) {
                engine.setListener(this);
            }
            // The saved variation path is followed unless a live URL is set, then the game is
            // loaded into the view; autoplay and auto-advance restart as before.
            ArrayList list = !settings.hasCurrentUrl() && Optional.ofNullable(app.currentUri).isPresent()
                    ? settings.getVariationIndices((Uri) Optional.ofNullable(app.currentUri).get()) : new ArrayList<>();
            ((ChessGame) optional.get()).gotoPath(list);
            loadGameIntoView((ChessGame) optional.get());
            if (autoplayEnabled) {
                autoPlayer.start(getHostActivity());
            }
            if (isGuessMode()) {
                autoAdvanceController.start();
            }
        }
    }

    public final AppCompatActivity getHostActivity() {
        // Null when detached, which is why many callers check it.
        return (AppCompatActivity) getActivity();
    }

    public final boolean isReady() {
        // True only when attached and the view exists.
        return isAdded() && getView() != null;
    }

    @Override
    public final void invoke() {
        // Action callback: redraws the current game.
        refreshGame();
    }

    /**
     * Activity and theme flag captured by refreshGameFile; updateDisplay finds the material views
     * through this activity.
     */
    public static final class BottomSheetHolder {
        public Activity activity;
        public boolean darkTheme;
    }

    public final ChessGame getCurrentGame() {
        // Returns null instead of an empty Optional when no game is loaded.
        Optional optional = app.getCurrentGame();
        if (optional.isPresent()) {
            return (ChessGame) optional.get();
        }
        return null;
    }
}
