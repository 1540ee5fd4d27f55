package com.talviro.pgnviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.blunder.TaskFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.ChessEngineAdapter;
import unnamed.EngineArrow;
import unnamed.EvaluationScore;
import unnamed.FragmentUtils;

/**
 * UCI engine jobs of the viewer with Debian's stockfish as the built-in engine: the test does the
 * installer's part and puts it into the app's native library folder.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    // after 1.e4 e5 2.Bc4 Nc6 3.Qh5 Nf6: White mates with Qxf7#
    static final String MATE_IN_ONE = "r1bqkb1r/pppp1ppp/2n2n2/4p2Q/2B1P3/8/PPPP1PPP/RNB1K1NR w KQkq - 4 4";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private GameListActivity activity;
    private GameViewerFragment viewer;

    @Before
    public void installEngine() throws Exception {
        File lib = tmp.newFolder("lib");
        Files.createSymbolicLink(new File(lib, ChessEngineAdapter.engineFileName()).toPath(), Paths.get("/usr/games/stockfish"));
        app.getApplicationInfo().nativeLibraryDir = lib.getPath();
    }

    @After
    public void stopEngine() {
        if (viewer != null && viewer.engine != null) {
            viewer.engine.stop();
        }
    }

    private void open(String movetext) throws Exception {
        File file = tmp.newFile("game.pgn");
        Files.write(file.toPath(), ("[Event \"E\"]\n[White \"W\"]\n[Black \"B\"]\n" + movetext + "\n").getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(app, GameListActivity.class);
        activity = Robolectric.buildActivity(GameListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        viewer = FragmentUtils.getGameViewerFragment(activity);
    }

    private void menu(int id) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.performIdentifierAction(id, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper (and its clock) until cond holds, for at most 20 s. */
    private static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private String output() {
        return viewer.engineOutputView.getText().toString().trim();
    }

    private ChessGame game() {
        return (ChessGame) viewer.app.getCurrentGame().get();
    }

    @Test
    public void analysisFindsMateShowsArrowAndBarAndStops() throws Exception {
        open("[SetUp \"1\"]\n[FEN \"" + MATE_IN_ONE + "\"]\n\n*");
        menu(R.id.item_engine_start_analysis);
        assertTrue(viewer.engineStarted);
        assertEquals(View.VISIBLE, viewer.engineLayout.getVisibility());
        waitUntil(() -> output().contains("xf7#"));
        EvaluationScore line = (EvaluationScore) viewer.variations.get(0);
        assertEquals("mate in 1", line.scoreText);
        assertEquals(1000.0, line.toNumericScore(), 0.0);
        // without the pro version only the first move shows, with the trial note
        assertTrue(output().startsWith("(mate in 1"));
        assertTrue(output().endsWith(app.getString(R.string.movetext_trial_version)));
        EngineArrow arrow = viewer.board.engineArrows.get(0);
        assertEquals(39, arrow.from);  // h5
        assertEquals(53, arrow.to);    // f7
        assertEquals(0xFF0000FF, arrow.paint.getColor() | 0xFF000000);
        waitUntil(() -> viewer.evaluationView.evaluation == 1000f);
        assertEquals(View.VISIBLE, viewer.evaluationView.getVisibility());

        menu(R.id.item_engine_start_stop);
        assertFalse(viewer.engineStarted);
        assertEquals(app.getString(R.string.engine_stopped), ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.board.engineArrows.isEmpty());
        assertEquals(View.GONE, viewer.engineLayout.getVisibility());
    }

    @Test
    public void multiPvStepsAndPauseResume() throws Exception {
        open("\n1. e4 *");
        menu(R.id.item_engine_start_analysis);
        waitUntil(() -> output().length() > 0);
        assertTrue(viewer.engineOutputView.performLongClick());
        assertEquals(View.VISIBLE, viewer.increaseMultipvButton.getVisibility());
        viewer.increaseMultipvButton.performClick();
        waitUntil(() -> output().split("\n").length == 2);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("multipv", 1));
        assertEquals(2, viewer.board.engineArrows.size());
        viewer.decreaseMultipvButton.performClick();
        waitUntil(() -> output().split("\n").length == 1 && viewer.variations.size() == 1);

        viewer.playPauseEngineButton.performClick();
        assertTrue(viewer.enginePaused);
        assertEquals("", output());
        viewer.playPauseEngineButton.performClick();
        assertFalse(viewer.enginePaused);
        waitUntil(() -> output().length() > 0);
    }

    @Test
    public void threatShowsTheOpponentsMateInRed() throws Exception {
        // Black to move after 3.Qh5: the threat is Qxf7#
        open("[SetUp \"1\"]\n[FEN \"r1bqkbnr/pppp1ppp/2n5/4p2Q/2B1P3/8/PPPP1PPP/RNB1K1NR b KQkq - 3 3\"]\n\n*");
        menu(R.id.item_engine_start_analysis);
        viewer.threatButton.performClick();
        assertTrue(viewer.threatMode);
        waitUntil(() -> output().contains("xf7#"));
        assertEquals(0xFFFF0000, viewer.engineOutputView.getCurrentTextColor());
        EngineArrow arrow = viewer.board.engineArrows.get(0);
        assertEquals(0xFFFF0000, arrow.paint.getColor() | 0xFF000000);
        assertEquals(53, arrow.to);
    }

    @Test
    public void addEngineLineIsRefusedWithoutPro() throws Exception {
        open("[SetUp \"1\"]\n[FEN \"" + MATE_IN_ONE + "\"]\n\n*");
        menu(R.id.item_engine_start_analysis);
        waitUntil(() -> output().contains("xf7#"));
        viewer.addEngineVariationButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.buy_pro_version_engine_output), shadowOf(dialog).getMessage().toString());
        assertFalse(game().hasNextMove());
    }

    @Test
    public void addEngineLineBehindTheGate() throws Exception {
        open("[SetUp \"1\"]\n[FEN \"" + MATE_IN_ONE + "\"]\n\n*");
        menu(R.id.item_engine_start_analysis);
        waitUntil(() -> output().contains("xf7#"));
        // addEngineVariation past its pro check, with the single line shown
        viewer.addVariations((EvaluationScore) viewer.variations.get(0));
        ChessGame game = game();
        System.out.println("TEXT " + viewer.moveListView.getText() + " vars=" + ((EvaluationScore) viewer.variations.get(0)).moves);
        assertTrue(game.hasNextMove());
        game.moveToNextMove();
        assertEquals("Qxf7#", game.getCurrentMove().getMoveString());
        String text = viewer.moveListView.getText().toString();
        assertTrue(text, text.contains("Stockfish 15.1 (depth "));
        assertTrue(text, text.contains(") mate in 1"));
    }

    @Test
    public void playAgainstTheEngine() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("timePerEngineMove", 1).commit();
        open("\n*");
        menu(R.id.item_play_computer);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // White, the side to move, is preselected
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        viewer.board.tryMove(12, 28); // e2-e4 on the board
        ShadowLooper.idleMainLooper();
        assertEquals(1, game().getPlyCount());
        waitUntil(() -> game().getPlyCount() == 2);
        ChessPosition position = game().getCurrentPosition();
        assertEquals(0, position.getToPlay());
        assertEquals("", output());
        // the engine's reply was legal: the position after it is valid and White can move
        assertTrue(position.isValidPosition());
        assertFalse(position.getLegalMoves().isEmpty());
    }

    private TaskFragment startBlunderCheck() {
        menu(R.id.item_blunder_analysis);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TaskFragment progress = (TaskFragment) activity.getSupportFragmentManager().findFragmentByTag("analysistask");
        assertTrue(progress.getDialog().isShowing());
        return progress;
    }

    @Test
    public void blunderCheckMarksTheBlunder() throws Exception {
        open("\n1. e4 e5 2. Nf3 Qh4 3. Nxh4 *");
        TaskFragment progress = startBlunderCheck();
        waitUntil(() -> progress.progressBar.getProgress() > 0);
        assertEquals(6, progress.progressBar.getMax());
        waitUntil(() -> !progress.isAdded());
        String text = viewer.moveListView.getText().toString();
        assertTrue(text, text.contains("h4??"));
        assertTrue(text, text.contains("Stockfish 15.1 (depth "));
        assertFalse(text, text.contains("e5?"));
        assertFalse(text, text.contains("f3?"));
        assertTrue(viewer.app.isGameModified());
    }

    @Test
    public void blunderCheckCanBeCanceled() throws Exception {
        open("\n1. e4 e5 2. Nf3 Qh4 3. Nxh4 *");
        TaskFragment progress = startBlunderCheck();
        progress.getDialog().findViewById(R.id.button_cancel).performClick();
        waitUntil(() -> app.getString(R.string.blunder_analysis_canceled).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isAdded());
        String text = viewer.moveListView.getText().toString();
        System.out.println("CANCEL " + text);
        assertFalse(text, text.contains("h4?"));
        assertFalse(viewer.app.isGameModified());
    }
}
