/*
 * Tests the viewer's UCI engine features against a real engine binary that is linked into a temp
 * native-library folder before each test. open writes a small PGN and starts GameListActivity on
 * it, and menu fires toolbar items. Because the engine runs on its own, waitUntil polls the main
 * looper, with a 20-second cap. The engine-manager tests register another package through the
 * PackageManager shadow, with resolve infos and a Resources subclass that serves XML parsers built
 * from strings. After each test, stopEngine stops whatever engine the viewer still holds.
 */
package com.talviro.pgnviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.talviro.chess.controller.activity.ManageUciEnginesActivity;
import com.talviro.chess.controller.activity.UciEngineOptionsActivity;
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
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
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

    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards; lib, the game file,
     * other-lib and copied resources all live in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // the name Debian 12's stockfish gives itself
    static final String ENGINE = "Stockfish 15.1";
    /**
     * Package name of the app that installOtherApp registers; its resolve infos, ApplicationInfo
     * and entry in the static Resources map all carry this name.
     */
    static final String OTHER_APP = "com.example.chessengines";

    /**
     * Same application object that the started activities use, so preference and ApplicationInfo
     * changes made here reach them.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Kept so that a test can pause and resume the activity it opened.
     */
    private org.robolectric.android.controller.ActivityController<GameListActivity> controller;
    private GameListActivity activity;
    private GameViewerFragment viewer;
    /**
     * Temp folder that installEngine sets as the app's nativeLibraryDir, where the built-in engine
     * file is looked up.
     */
    private File lib;

    @Before
    public void installEngine() throws Exception {
        lib = tmp.newFolder("lib");
        // A symbolic link under the built-in engine's file name points at /usr/games/stockfish,
        // which must exist on the machine running the tests.
        Files.createSymbolicLink(new File(lib, ChessEngineAdapter.engineFileName()).toPath(), Paths.get("/usr/games/stockfish"));
        // Changes the app's ApplicationInfo in place, so the app finds its engine in the temp
        // folder.
        app.getApplicationInfo().nativeLibraryDir = lib.getPath();
    }

    private File resource(String name, File dir) throws Exception {
        File file = new File(dir, name);
        // Reads from the test classpath under /engines/. REPLACE_EXISTING lets the copy overwrite
        // a file of the same name already in dir.
        try (InputStream in = getClass().getResourceAsStream("/engines/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    @After
    public void stopEngine() {
        // viewer is null when open was never called, and engine is null when no engine work was
        // started.
        if (viewer != null && viewer.engine != null) {
            viewer.engine.stop();
        }
    }

    private void open(String movetext) throws Exception {
        File file = tmp.newFile("game.pgn");
        // Three fixed tags, then the caller's movetext; callers start it with a newline or with
        // SetUp and FEN tags followed by a blank line.
        Files.write(file.toPath(), ("[Event \"E\"]\n[White \"W\"]\n[Black \"B\"]\n" + movetext + "\n").getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(app, GameListActivity.class);
        controller = Robolectric.buildActivity(GameListActivity.class, intent).setup();
        activity = controller.get();
        // One idle pass lets the viewer fragment attach before FragmentUtils looks it up.
        ShadowLooper.idleMainLooper();
        viewer = FragmentUtils.getGameViewerFragment(activity);
    }

    private void menu(int id) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // performIdentifierAction returns false when no item with that id handled the action, and
        // the assertion turns that into a failure.
        assertTrue(menu.performIdentifierAction(id, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper (and its clock) until cond holds, for at most 20 s. */
    private static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            // Fails with "timed out" once 20 seconds of wall time pass without cond holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Advances the looper clock by 20 ms each round, so posts that are delayed run too,
            // not only those due now.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private String output() {
        // Trimmed, so an empty view with stray whitespace compares equal to "".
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
        // The engine runs on its own, so the test waits until the mating move appears in the
        // output text.
        waitUntil(() -> output().contains("xf7#"));
        EvaluationScore line = (EvaluationScore) viewer.variations.get(0);
        assertEquals("mate in 1", line.scoreText);
        // A mate score maps to the numeric value 1000, which the evaluation bar reaches later.
        assertEquals(1000.0, line.toNumericScore(), 0.0);
        // without the pro version only the first move shows, with the trial note
        assertTrue(output().startsWith("(mate in 1"));
        assertTrue(output().endsWith(app.getString(R.string.movetext_trial_version)));
        EngineArrow arrow = viewer.board.engineArrows.get(0);
        assertEquals(39, arrow.from);  // h5
        assertEquals(53, arrow.to);    // f7
        // OR-ing in full alpha compares only the colour channels, so the arrow must be pure blue
        // whatever alpha its paint has.
        assertEquals(0xFF0000FF, arrow.paint.getColor() | 0xFF000000);
        waitUntil(() -> viewer.evaluationView.evaluation == 1000f);
        assertEquals(View.VISIBLE, viewer.evaluationView.getVisibility());
        // the app goes to the background and back: the analysis starts again and draws its arrow
        controller.pause();
        // Pausing the activity clears the arrows straight away; resume has to restart analysis
        // before the arrow comes back.
        assertTrue(viewer.board.engineArrows.isEmpty());
        controller.resume();
        waitUntil(() -> !viewer.board.engineArrows.isEmpty());
        assertEquals(53, viewer.board.engineArrows.get(0).to);

        // The start/stop item toggles the running analysis off, clearing the arrows and hiding the
        // engine panel.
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
        // A long click on the output reveals the multipv buttons; the click must report that it
        // was handled.
        assertTrue(viewer.engineOutputView.performLongClick());
        assertEquals(View.VISIBLE, viewer.increaseMultipvButton.getVisibility());
        viewer.increaseMultipvButton.performClick();
        // Two principal variations show as two lines; the preference is saved as 2 and one arrow
        // is drawn per line.
        waitUntil(() -> output().split("\n").length == 2);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("multipv", 1));
        assertEquals(2, viewer.board.engineArrows.size());
        viewer.decreaseMultipvButton.performClick();
        // Waits for both the text and the variations list to drop to one line, since the test
        // needs both before it goes on.
        waitUntil(() -> output().split("\n").length == 1 && viewer.variations.size() == 1);

        viewer.playPauseEngineButton.performClick();
        assertTrue(viewer.enginePaused);
        // while paused, a new position shows no output
        viewer.nextMoveButton.performClick();
        ShadowLooper.idleMainLooper();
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
        // Threat mode shows what the opponent could do if it were their move, so from Black's turn
        // the line is White's Qxf7#.
        viewer.threatButton.performClick();
        assertTrue(viewer.threatMode);
        waitUntil(() -> output().contains("xf7#"));
        // Threat lines are drawn in pure red, both as text colour and as arrow colour.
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
        // Without the pro version, the button shows the buy dialog and adds no move to the game.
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
        assertTrue(game.hasNextMove());
        // at the end of the game the line hangs behind a null move, as a variation
        String text = viewer.moveListView.getText().toString();
        // At the end of the game the line is hung behind the null move "--", labelled with the
        // engine's name and search depth.
        assertTrue(text, text.contains("4. -- (" + ENGINE + " (depth "));
        assertTrue(text, text.contains(") mate in 1: 4. \u2655xf7#)"));
    }

    @Test
    public void playAgainstTheEngine() throws Exception {
        // commit() writes the preference synchronously, so the game started below reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("timePerEngineMove", 1).commit();
        open("\n*");
        menu(R.id.item_play_computer);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // White, the side to move, is preselected
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Square 12 is e2 and 28 is e4, so the user's move is 1.e4 made through the board.
        viewer.board.tryMove(12, 28); // e2-e4 on the board
        ShadowLooper.idleMainLooper();
        assertEquals(1, game().getPlyCount());
        // A copy of the position after 1.e4, taken before the engine replies, to check the reply
        // against.
        ChessPosition afterE4 = new ChessPosition(game().getCurrentPosition());
        waitUntil(() -> game().getPlyCount() == 2);
        com.talviro.chess.pgn.wrapper.ChessMove reply = game().getCurrentMove().getWrappedMove();
        // The engine's reply must be one of the legal moves in that saved position.
        assertTrue(reply.toString(), afterE4.getLegalMoves().stream().anyMatch(m -> m.isSameMove(reply)));
        // After two plies the side to move is White again (0), and no analysis text shows during
        // play.
        assertEquals(0, game().getCurrentPosition().getToPlay());
        assertEquals("", output());
    }

    private TaskFragment startBlunderCheck() {
        // Choosing blunder analysis asks for confirmation; the positive button starts the task.
        menu(R.id.item_blunder_analysis);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The progress fragment is found by its tag "analysistask", and its dialog must be
        // showing.
        TaskFragment progress = (TaskFragment) activity.getSupportFragmentManager().findFragmentByTag("analysistask");
        assertTrue(progress.getDialog().isShowing());
        return progress;
    }

    @Test
    public void blunderCheckMarksTheBlunder() throws Exception {
        open("\n1. e4 e5 2. Nf3 Qh4 3. Nxh4 *");
        TaskFragment progress = startBlunderCheck();
        waitUntil(() -> progress.progressBar.getProgress() > 0);
        // For this five-ply game the progress bar's maximum is 6.
        assertEquals(6, progress.progressBar.getMax());
        // The task removes its fragment when it is done, which is the signal the analysis has
        // finished.
        waitUntil(() -> !progress.isAdded());
        String text = viewer.moveListView.getText().toString();
        // 2...Qh4 loses the queen to 3.Nxh4 and gets "??"; the moves before it stay unmarked.
        assertTrue(text, text.contains("h4??"));
        assertTrue(text, text.contains(ENGINE + " (depth "));
        assertFalse(text, text.contains("e5?"));
        assertFalse(text, text.contains("f3?"));
        // Writing the marks into the game sets the app's modified state.
        assertTrue(viewer.app.isGameModified());
    }

    @Test
    public void blunderCheckCanBeCanceled() throws Exception {
        open("\n1. e4 e5 2. Nf3 Qh4 3. Nxh4 *");
        TaskFragment progress = startBlunderCheck();
        // The cancel button inside the progress dialog stops the task.
        progress.getDialog().findViewById(R.id.button_cancel).performClick();
        // The canceled toast is the signal; after it, the fragment must be gone and no marks
        // added.
        waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.blunder_analysis_canceled)));
        assertFalse(progress.isAdded());
        String text = viewer.moveListView.getText().toString();
        assertFalse(text, text.contains("h4?"));
    }

    /**
     * Stand-in for another app that offers engines both ways: as an engine provider (its intent,
     * the authority meta-data and the "enginelist" XML of its package) and as a ucimeta app (its
     * intent and the meta-data pointing at its engine XML). Its engines are Debian's stockfish.
     * Without engineList its package lacks the "enginelist" XML that its provider meta-data names.
     */
    private File installOtherApp(boolean engineList) throws Exception {
        File dir = tmp.newFolder("other-lib");
        // Both engine files link to the same binary; the file names match the filename and binary
        // attributes in the XML below.
        Files.createSymbolicLink(new File(dir, "libprovided.so").toPath(), Paths.get("/usr/games/stockfish"));
        Files.createSymbolicLink(new File(dir, "libmeta.so").toPath(), Paths.get("/usr/games/stockfish"));
        PackageInfo info = new PackageInfo();
        info.packageName = OTHER_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = OTHER_APP;
        // The other app's native-library folder, against which its engines' file names are
        // resolved.
        info.applicationInfo.nativeLibraryDir = dir.getPath();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        Bundle provider = new Bundle();
        // Provider meta-data naming the content authority.
        provider.putString("chess.provider.engine.authority", OTHER_APP + ".engines");
        pm.addResolveInfoForIntent(new Intent("intent.chess.provider.ENGINE"), resolveInfo(info.applicationInfo, provider));
        Bundle ucimeta = new Bundle();
        // The ucimeta meta-data gives 2 as the resource id of its engine XML, which getXml maps to
        // xml[2].
        ucimeta.putInt("chessbase.ucimeta.metafile", 2);
        pm.addResolveInfoForIntent(new Intent("chessbase.ucimeta.intent.PROVIDE_UCIMETA"), resolveInfo(info.applicationInfo, ucimeta));
        // The device's own ABI goes into the provider list's target "mips|" plus that ABI, so
        // Provided Fish matches here and Other Fish, "mips" only, does not.
        String abi = Build.CPU_ABI;
        // The array index is the resource id: 1 for the provider's enginelist and 2 for the
        // ucimeta file. Index 0 is unused, since id 0 means no resource.
        String[] xml = {null,
                "<engines><engine name=\"Provided Fish\" filename=\"libprovided.so\" target=\"mips|" + abi + "\"/>"
                        + "<engine name=\"Other Fish\" filename=\"libother.so\" target=\"mips\"/></engines>",
                "<engines><engine title=\"Meta Fish\" binary=\"libmeta.so\" min=\"21\"/>"
                        + "<engine title=\"Provided Fish\" binary=\"libmeta.so\"/>"
                        + "<engine title=\"Future Fish\" binary=\"libmeta.so\" min=\"99\"/></engines>"};
        Resources own = app.getResources();
        // Built from the app's own assets, metrics and configuration, so only the two overrides
        // differ. It is stored in the shadow's static map under the other app's package name.
        ShadowPackageManager.resources.put(OTHER_APP, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // Returns 1 only for the other app's xml resource named "enginelist", and only
                // when engineList is true. In every other case it returns 0, the Android value for
                // no such resource.
                return engineList && "enginelist".equals(name) && "xml".equals(type) && OTHER_APP.equals(pkg) ? 1 : 0;
            }

            @Override
            public XmlResourceParser getXml(int id) {
                return parser(xml[id]);
            }
        });
        return dir;
    }

    private static ResolveInfo resolveInfo(ApplicationInfo applicationInfo, Bundle metaData) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = OTHER_APP;
        info.activityInfo.name = OTHER_APP + ".EngineActivity";
        info.activityInfo.applicationInfo = applicationInfo;
        info.activityInfo.metaData = metaData;
        return info;
    }

    /** A compiled-XML parser over the given text, as Resources.getXml hands it out. */
    private static XmlResourceParser parser(String text) {
        try {
            // Parses plain XML text, so the attribute names in the strings above are read as they
            // stand.
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(text));
            // A dynamic proxy presents the pull parser as an XmlResourceParser.
            return (XmlResourceParser) Proxy.newProxyInstance(EngineTest.class.getClassLoader(), new Class[]{XmlResourceParser.class},
                    (proxy, method, args) -> {
                        try {
                            // Each call is forwarded to the XmlPullParser method with the same
                            // name and parameter types.
                            return XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args);
                        } catch (NoSuchMethodException e) {
                            // Methods that XmlPullParser does not declare return null.
                            return null; // close()
                        } catch (InvocationTargetException e) {
                            // Unwraps the reflective wrapper, so callers see the parser's own
                            // exception, such as XmlPullParserException.
                            throw e.getCause();
                        }
                    });
        } catch (Exception e) {
            // Parser factory failures are wrapped unchecked, so a setup problem fails the test at
            // once.
            throw new RuntimeException(e);
        }
    }

    private static void click(View root, String text) {
        // Searches the view tree depth-first and clicks every Button whose text matches, idling
        // after each click; the click must be handled.
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            assertTrue(root.performClick());
            ShadowLooper.idleMainLooper();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private static void click(Activity activity, int text) {
        // Resolves the string id with the activity's resources, so the text matches what its
        // buttons show.
        click(activity.getWindow().getDecorView(), activity.getString(text));
    }

    private static String[] rows(ListView list) {
        String[] rows = new String[list.getCount()];
        for (int i = 0; i < rows.length; i++) {
            // Each row's item is read through toString, the form that the lists below compare by
            // name.
            rows[i] = list.getItemAtPosition(i).toString();
        }
        return rows;
    }

    @Test
    public void listsTheEnginesOfOtherApps() throws Exception {
        File dir = installOtherApp(true);
        ManageUciEnginesActivity manage = Robolectric.buildActivity(ManageUciEnginesActivity.class).setup().get();
        // the other abi's engine, the ucimeta twin of a provider engine and the one for a later
        // Android are left out
        assertEquals(Arrays.asList("INTERNAL", "Meta Fish", "Provided Fish"), Arrays.asList(rows(manage.getListView())));
        // getEnginePaths lines up with the rows: the built-in link in lib, then each engine file
        // in the other app's folder.
        assertEquals(Arrays.asList(lib + "/" + ChessEngineAdapter.engineFileName(), dir + "/libmeta.so", dir + "/libprovided.so"),
                Arrays.asList(manage.getEnginePaths()));
    }

    @Test
    public void providerWithoutItsEngineListIsSkipped() throws Exception {
        installOtherApp(false);
        ManageUciEnginesActivity manage = Robolectric.buildActivity(ManageUciEnginesActivity.class).setup().get();
        // the other app's ucimeta engines are still listed
        assertEquals(Arrays.asList("INTERNAL", "Meta Fish", "Provided Fish"), Arrays.asList(rows(manage.getListView())));
    }

    @Test
    public void choosesTheEngine() throws Exception {
        File dir = installOtherApp(true);
        ManageUciEnginesActivity manage = Robolectric.buildActivity(ManageUciEnginesActivity.class).setup().get();
        ListView list = manage.getListView();
        // Position 0, the built-in engine, is checked when no other engine has been chosen.
        assertEquals(0, list.getCheckedItemPosition()); // the built-in engine
        // Row 2 is Provided Fish; OK saves its full path under "uciEngineFile".
        list.performItemClick(null, 2, 2);
        click(manage, android.R.string.ok);
        assertTrue(manage.isFinishing());
        assertEquals(dir + "/libprovided.so", prefs.getString("uciEngineFile", ""));

        manage = Robolectric.buildActivity(ManageUciEnginesActivity.class).setup().get();
        // Reopening the manager checks the saved choice, row 2.
        assertEquals(2, manage.getListView().getCheckedItemPosition());
        manage.getListView().performItemClick(null, 1, 1);
        click(manage, android.R.string.ok);
        assertEquals(dir + "/libmeta.so", prefs.getString("uciEngineFile", ""));

        // the viewer analyses with the chosen engine
        open("\n*");
        menu(R.id.item_engine_start_analysis);
        // The viewer takes the saved path, the ucimeta engine's file.
        assertEquals(dir + "/libmeta.so", viewer.engine.enginePath);
        // the viewer's mode toast, 1 s after it first shows, may come before or after this one
        waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.engine_started, ENGINE)));
        // Both links point to one binary, so the started toast names ENGINE whichever engine file
        // is used.
        waitUntil(() -> output().length() > 0);
    }

    @Test
    public void addsAndRemovesAnEngineFile() throws Exception {
        ManageUciEnginesActivity manage = Robolectric.buildActivity(ManageUciEnginesActivity.class).setup().get();
        click(manage, R.string.engines_add);
        // the file picker is offered below Android 10 only
        assertNull(shadowOf(manage).getNextStartedActivity());

        // past that gate: the picker's answers
        File bad = resource("not-an-engine.txt", tmp.getRoot());
        // The chosen file's path travels as the Intent's action string. A non-engine is refused
        // with a toast, is not copied into filesDir, and the list keeps one row.
        shadowOf(manage).callOnActivityResult(0, Activity.RESULT_OK, new Intent(bad.getPath()));
        assertEquals(app.getString(R.string.bad_engine), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(manage.getFilesDir(), bad.getName()).exists());
        assertEquals(1, manage.getListView().getCount());

        File good = resource("stockfish.sh", tmp.getRoot());
        shadowOf(manage).callOnActivityResult(0, Activity.RESULT_OK, new Intent(good.getPath()));
        assertEquals(Arrays.asList("INTERNAL", ENGINE), Arrays.asList(rows(manage.getListView())));
        File copy = new File(manage.getFilesDir(), good.getName());
        // An accepted engine is copied into filesDir, made executable and listed under the name it
        // reports.
        assertTrue(copy.canExecute());
        assertEquals(copy.getPath(), manage.getEnginePaths()[1]);
        shadowOf(manage).callOnActivityResult(0, Activity.RESULT_OK, new Intent(good.getPath()));
        // Adding the same engine again is refused by name, and the count stays 2.
        assertEquals(app.getString(R.string.engine_already_defined, ENGINE), ShadowToast.getTextOfLatestToast());
        assertEquals(2, manage.getListView().getCount());

        // removing: the built-in engine is refused, the added one goes
        manage.getListView().performItemClick(null, 0, 0);
        click(manage, R.string.engines_remove);
        assertEquals(app.getString(R.string.error_remove_internal_engine), ShadowToast.getTextOfLatestToast());
        manage.getListView().performItemClick(null, 1, 1);
        click(manage, R.string.engines_remove);
        assertEquals(Arrays.asList("INTERNAL"), Arrays.asList(rows(manage.getListView())));
        assertEquals(1, manage.getEnginePaths().length);
    }

    @Test
    public void changedOptionIsSentToTheEngine() throws Exception {
        File engine = new File(lib, ChessEngineAdapter.engineFileName());
        // Deleting the symbolic link frees the name, so the renamed logging script takes the
        // built-in engine's place.
        engine.delete();
        resource("logging-stockfish.sh", lib).renameTo(engine);
        assertTrue(engine.setExecutable(true));
        UciEngineOptionsActivity options = Robolectric.buildActivity(UciEngineOptionsActivity.class).setup().get();
        // The options screen is titled with the engine's reported name, and each preference key is
        // prefixed with that name.
        assertEquals(ENGINE, options.getTitle().toString());
        ListView list = options.getListView();
        ListAdapter adapter = list.getAdapter();
        int ponder = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            Preference preference = (Preference) adapter.getItem(i);
            if ((ENGINE + "_Ponder").equals(preference.getKey())) {
                assertTrue(preference instanceof CheckBoxPreference);
                ponder = i;
            }
            // MultiPV must never appear among the listed options.
            assertNotEquals(ENGINE + "_MultiPV", preference.getKey());
        }
        assertTrue(options.findPreference(ENGINE + "_SyzygyPath") instanceof EditTextPreference);
        // Threads shows its current value, 1, as the summary.
        assertEquals("1", options.findPreference(ENGINE + "_Threads").getSummary().toString());
        // Clicking the Ponder row toggles the checkbox preference and stores true.
        list.performItemClick(null, ponder, ponder);
        assertTrue(prefs.getBoolean(ENGINE + "_Ponder", false));

        open("\n*");
        menu(R.id.item_engine_start_analysis);
        waitUntil(() -> output().length() > 0);
        // Reads back the commands that the script logged beside the engine file after analysis
        // started.
        String sent = new String(Files.readAllBytes(Paths.get(engine + ".log")), StandardCharsets.UTF_8);
        assertTrue(sent, sent.contains("setoption name Ponder value true\n"));
        // Ponder, changed to true, is sent; Threads, left unchanged, is not sent.
        assertFalse(sent, sent.contains("setoption name Threads"));
    }
}
