/*
 * Tests of the master-games search form, Scid databases and a position taken from a chess OCR app,
 * all driven through GameListActivity. start installs the other apps' packages and registers the
 * content providers before building the activity, so its first lookups find them. search opens the
 * form from the drawer, fills it, presses a button and feeds the form's result back to the main
 * screen as the framework would. started walks the recorded intents to the wanted one, and the
 * checks read the list rows and the current game's headers and position.
 */
package com.talviro.pgnviewer.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.ListView;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.database.masters.MastersProvider;
import com.talviro.pgnviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.scid.database.ScidProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * Master-games search and Scid databases against stand-in providers (stubs/), and a position from the OCR
 * app, whose part the test plays.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterSearchTest {
    /**
     * A full FEN; the tests compare only its first field, the piece placement, and the OCR test
     * also checks its second field, the side to move "b".
     */
    static final String AFTER_NF3 = "rnbqkbnr/pppp1ppp/8/4p3/4P3/5N2/PPPP1PPP/RNBQKB1R b KQkq - 1 2";

    /** Installs the other apps (not the pro app), registers their providers, starts the launcher with intent. */
    static GameListActivity start(Intent intent) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Each package gets only a name and an ApplicationInfo; the pro app is left out.
        for (String name : new String[]{"com.talviro.mastergames", "com.kgroth.chessocr"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            pm.installPackage(info);
        }
        // Registered before the activity is built, so its first queries already reach these
        // providers.
        Robolectric.setupContentProvider(MastersProvider.class, "com.talviro.database.masters");
        Robolectric.setupContentProvider(ScidProvider.class, "org.scid.database.scidprovider");
        GameListActivity a = Robolectric.buildActivity(GameListActivity.class, intent).setup().get();
        LiveUrlTest.idleUntil(() -> false, 200);
        return a;
    }

    /**
     * Skips recorded intents until one whose action equals what or whose component class name ends
     * with it, so one argument can be an action or a class suffix such as
     * ".SearchMasterGamesActivity_"; running out fails the test.
     */
    static Intent started(Activity a, String what) {
        Intent i;
        do { i = shadowOf(a).getNextStartedActivity(); }
        while (i != null && !what.equals(i.getAction()) && (i.getComponent() == null || !i.getComponent().getClassName().endsWith(what)));
        assertNotNull(what, i);
        return i;
    }

    /** Drawer → search form; fill is applied to the form, then the search's result goes back to the app. */
    static SearchMasterGamesActivity_ search(GameListActivity a, java.util.function.Consumer<SearchMasterGamesActivity_> fill, int button) {
        LiveUrlTest.clickDrawer(a, R.id.item_search_master_games);
        Intent intent = started(a, ".SearchMasterGamesActivity_");
        // The form is built from the recorded intent, fill changes it, and the button must finish
        // it before its result code and data are handed to the main screen with the same request
        // intent.
        SearchMasterGamesActivity_ s = Robolectric.buildActivity(SearchMasterGamesActivity_.class, intent).setup().get();
        fill.accept(s);
        s.findViewById(button).performClick();
        assertTrue(s.isFinishing());
        shadowOf(a).receiveResult(intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        return s;
    }

    static ChessGame game(GameListActivity a) {
        // Assumes a game is open; Optional.get throws otherwise.
        return (ChessGame) a.app.getCurrentGame().get();
    }

    @Test
    public void headerSearchListsOnlyThatPlayersGamesOpensTheChosenOneAndKeepsTheForm() throws Exception {
        GameListActivity a = start(new Intent(Intent.ACTION_MAIN));
        search(a, s -> {
            s.whiteField.requestFocus();
            // Typed in lower case while the listed names are capitalised, so the match must ignore
            // case.
            s.whiteField.setText("anderssen");
        }, R.id.search_header);
        ListView games = a.findViewById(android.R.id.list);
        assertTrue(LiveUrlTest.idleUntil(() -> games.getCount() == 2, 20000));
        String rows = LiveUrlTest.rows(games);
        assertTrue(rows, rows.contains("Kieseritzky") && rows.contains("Dufresne") && !rows.contains("Morphy"));
        // The row order is not fixed, so the wanted game's index is taken from the text of the
        // first row.
        int row = rows.startsWith("Anderssen, Adolf - Dufresne") ? 0 : 1;
        games.performItemClick(null, row, row);
        assertTrue(LiveUrlTest.idleUntil(() -> a.app.getCurrentGame().isPresent() && "Dufresne, Jean".equals(game(a).getBlack()), 20000));
        // A next move exists, so the game opens at its start, not at its end.
        assertTrue(game(a).hasNextMove());

        // the form keeps its fields for the next search; with colours ignored a Black search finds him as White
        search(a, s -> {
            // The form is a new activity built from a new intent, yet the field comes back filled
            // from the last search.
            assertEquals("anderssen", s.whiteField.getText().toString());
            s.whiteField.setText("");
            s.blackField.setText("Morphy");
            s.ignoreColorsCheck.setChecked(true);
        }, R.id.search_header);
        // One game is found, with the Black-field player listed as White, because colours are
        // ignored.
        assertTrue(LiveUrlTest.idleUntil(() -> games.getCount() == 1, 20000));
        assertTrue(LiveUrlTest.rows(games).startsWith("Morphy, Paul - Duke"));
    }

    @Test
    public void positionSearchListsTheGamesReachingItAndOpensOneThere() throws Exception {
        GameListActivity a = start(new Intent(Intent.ACTION_MAIN));
        search(a, s -> {
            // a tap on the board opens the position editor; its answer is the edited position
            s.positionBoard.performClick();
            // The editor's answer carries the FEN as the action string of the result intent, which
            // is what new Intent(String) sets.
            Intent editor = started(s, ".PositionEditorActivity_");
            shadowOf(s).receiveResult(editor, Activity.RESULT_OK, new Intent(AFTER_NF3));
            assertEquals(AFTER_NF3, s.fen);
        }, R.id.search_position);
        ListView games = a.findViewById(android.R.id.list);
        assertTrue(LiveUrlTest.idleUntil(() -> games.getCount() == 2, 20000));
        String rows = LiveUrlTest.rows(games);
        // Two games reach the position; the one with the excluded player does not.
        assertTrue(rows, rows.contains("Morphy") && rows.contains("Dufresne") && !rows.contains("Kieseritzky"));
        int row = rows.startsWith("Morphy") ? 0 : 1;
        games.performItemClick(null, row, row);
        assertTrue(LiveUrlTest.idleUntil(() -> a.app.getCurrentGame().isPresent() && "Morphy, Paul".equals(game(a).getWhite()), 20000));
        // The opened game stands at the searched position; only the piece placement is compared.
        assertEquals(AFTER_NF3.split(" ")[0], game(a).getCurrentPosition().toFen().split(" ")[0]);
    }

    @Test
    public void searchWithoutMatchesShowsAnEmptyList() throws Exception {
        // A two-game file is opened first, so an empty list afterwards proves the search replaced
        // it.
        File pgn = new File(Files.createTempDirectory("masters").toFile(), "live.pgn");
        Files.write(pgn.toPath(), LiveUrlTest.resource("live1.pgn"));
        GameListActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(pgn)));
        ListView games = a.findViewById(android.R.id.list);
        assertTrue(LiveUrlTest.idleUntil(() -> games.getCount() == 2, 20000));
        search(a, s -> s.whiteField.setText("Nobody"), R.id.search_header);
        // A plain timed wait, since an empty list could also be seen before the search has run.
        LiveUrlTest.idleUntil(() -> false, 1000);
        assertEquals(0, games.getCount());
        // The current URI switches to the master-games URI even when nothing matches.
        assertEquals(unnamed.Constants.MASTER_GAMES_URI, a.app.currentUri);
    }

    @Test
    public void scidDatabaseListsAndOpensItsGames() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "scid.db"); // a dot in the folder stays in the path
        dir.mkdirs();
        // An empty .si4 file with a .pgn of the same base name beside it; the picker returns the
        // .si4 document, and ScidProvider serves the games.
        Files.write(new File(dir, "masters.si4").toPath(), new byte[0]);
        Files.write(new File(dir, "masters.pgn").toPath(), LiveUrlTest.resource("masters.pgn"));
        GameListActivity a = start(new Intent(Intent.ACTION_MAIN));
        LiveUrlTest.clickDrawer(a, R.id.item_open_file);
        Intent open = started(a, Intent.ACTION_OPEN_DOCUMENT);
        // An external-storage document id in "primary:path" form, naming the folder just created
        // under external storage.
        Uri doc = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:scid.db/masters.si4");
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, new Intent().setData(doc));
        ListView games = a.findViewById(android.R.id.list);
        assertTrue(LiveUrlTest.idleUntil(() -> games.getCount() == 4, 20000));
        // Position 3 is the last of the four listed games.
        games.performItemClick(null, 3, 3);
        assertTrue(LiveUrlTest.idleUntil(() -> a.app.getCurrentGame().isPresent() && "Saint Brie".equals(game(a).getBlack()), 20000));
    }

    /** Robolectric's package manager leaves queryIntentActivityOptions unanswered (null); Android answers it from the intent. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class OptionsPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        protected List<ResolveInfo> queryIntentActivityOptions(ComponentName caller, Intent[] specifics, Intent intent, int flags) {
            // Delegates to queryIntentActivities with the intent alone, ignoring caller and
            // specifics, so a ResolveInfo the test registers for that intent is what the app is
            // given.
            return queryIntentActivities(intent, flags);
        }
    }

    @Test
    @Config(shadows = OptionsPackageManager.class)
    public void fenFromTheOcrAppOpensThatPosition() throws Exception {
        // Written to the file that default shared preferences use, before the activity that reads
        // it is built.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName() + "_preferences", 0)
                .edit().putInt("opMode", 1).commit();
        // The ResolveInfo is registered for exactly this action and type, so the app's request
        // must match both to find the OCR activity.
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("application/x-chess-fen");
        ResolveInfo ocr = new ResolveInfo();
        ocr.activityInfo = new ActivityInfo();
        ocr.activityInfo.packageName = "com.kgroth.chessocr";
        ocr.activityInfo.name = "com.kgroth.chessocr.ScanActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(request, ocr);
        File pgn = new File(Files.createTempDirectory("ocr").toFile(), "live.pgn");
        Files.write(pgn.toPath(), LiveUrlTest.resource("live1.pgn"));
        GameListActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(pgn)));
        LiveUrlTest.clickDrawer(a, R.id.item_retrieve_position);
        Intent sent = started(a, Intent.ACTION_GET_CONTENT);
        // The request is addressed to the OCR app's package.
        assertEquals("com.kgroth.chessocr", sent.getPackage());
        // The OCR app's answer carries the FEN in EXTRA_TEXT.
        shadowOf(a).receiveResult(sent, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_TEXT, AFTER_NF3));
        LiveUrlTest.idleUntil(() -> false, 300);
        assertEquals(AFTER_NF3.split(" ")[0], game(a).getCurrentPosition().toFen().split(" ")[0]);
        // Black is to move, as in the FEN that was sent back.
        assertEquals("b", game(a).getCurrentPosition().toFen().split(" ")[1]);
    }
}
