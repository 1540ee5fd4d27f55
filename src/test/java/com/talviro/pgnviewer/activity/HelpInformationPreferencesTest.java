/*
 * Robolectric tests that open a PGN file in GameListActivity through a VIEW intent, follow drawer
 * entries into the help, game-information and preferences screens, and check what those screens
 * show or change. open writes the games to the cache directory, builds the activity and drains the
 * main looper. drawer taps a row and returns the started Intent; because Robolectric only records
 * started activities, each test builds the target activity from that Intent itself. tap and choose
 * drive a preference row and its dialog, and the shared controller lets a test pause and resume
 * the same main screen.
 */
package com.talviro.pgnviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;


import com.talviro.pgnviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import unnamed.FragmentUtils;
import unnamed.OpModeItem;

/**
 * Help, game information and preferences, each opened from the drawer of the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpInformationPreferencesTest {

    /**
     * Two games. The first has full headers (Elo, ECO, site) for the information page. The
     * second's White name holds a non-ASCII letter, so the encoding test can tell a UTF-8 read
     * from a CP1252 one, and its "*" result is the PGN mark of an unfinished game.
     */
    static final String GAMES = "[Event \"Open\"]\n[Site \"Town\"]\n[White \"Carlsen, Magnus\"]\n[Black \"Caruana\"]\n"
        + "[Result \"1-0\"]\n[WhiteElo \"2850\"]\n[ECO \"C20\"]\n\n1. e4 e5 1-0\n\n"
        + "[Event \"Club\"]\n[White \"M\u00fcller\"]\n[Black \"B\"]\n[Result \"*\"]\n\n1. d4 *\n";

    /**
     * Set by open so a test can later pause and resume the same activity, as the board-colour test
     * does.
     */
    ActivityController<GameListActivity> controller;

    /**
     * The file must exist before setup runs, because setup takes the activity through create,
     * start and resume, and those read the intent's URI.
     */
    GameListActivity open(byte[] data) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "games.pgn");
        Files.write(f.toPath(), data);
        controller = Robolectric.buildActivity(GameListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup();
        // Gives work posted back to the main looper time to arrive before the started-activity
        // queue is read.
        idle();
        shadowOf(controller.get()).getNextStartedActivity(); // first-start help
        return controller.get();
    }

    /**
     * Fifteen rounds of a 20 ms sleep and a main-looper drain, about 300 ms in all; each sleep
     * lets work on other threads post to the main looper before the next drain runs it.
     */
    static void idle() throws Exception {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the drawer entry and returns the activity it starts. */
    static Intent drawer(GameListActivity a, int id) {
        // Finds the row by the OpModeItem key it carries rather than by position, so a change in
        // drawer order does not break the tests.
        ListView drawer = a.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Integer key = ((OpModeItem) drawer.getAdapter().getItem(i)).key;
            // key == id unboxes the Integer, so the null check must come first or a row without a
            // key would throw NullPointerException.
            if (key != null && key == id)
                shadowOf(drawer).performItemClick(i);
        }
        // The intent is only recorded, not launched; callers build the target activity from it.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Sees only pages loaded through loadDataWithBaseURL, since it reads the shadow's record of
     * the last such call.
     */
    static String page(WebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    static PgnViewerPreferencesActivity preferences(GameListActivity a) {
        // The drawer's intent carries the XML resource id that the screen inflates, which the
        // preference-screen tests check directly.
        return Robolectric.buildActivity(PgnViewerPreferencesActivity.class, drawer(a, R.id.item_preferences)).setup().get();
    }

    /** Taps a preference row of the screen, as the user does, and returns the dialog it opens. */
    static AlertDialog tap(PgnViewerPreferencesActivity p, String key) {
        // The instanceof check skips adapter items that are not Preferences; the match goes by
        // key, not by row position.
        ListView list = p.getListView();
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // Routing the click through PreferenceScreen.onItemClick is the path a user's tap
                // takes, so the preference opens its own dialog, and the dialog is then the newest
                // one ShadowDialog recorded.
                p.getPreferenceScreen().onItemClick(list, null, i, i);
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        // An unknown key fails the test instead of returning null.
        throw new AssertionError("no preference " + key);
    }

    /**
     * Picks an entry of a list preference's dialog. ListPreference closes its dialog through a
     * runnable posted to the dialog's decor view, which runs only once the window is drawn; the
     * test closes it in its place.
     */
    static void choose(AlertDialog dialog, int entry) throws Exception {
        // Selects the entry by its position in the dialog's list; the idle after dismiss lets the
        // work triggered by the change, such as rereading the game list, run.
        dialog.getListView().performItemClick(null, entry, entry);
        dialog.dismiss();
        idle();
    }

    // Help: the page carries the version and the light style sheet by default
    @Test
    public void helpShowsVersionAndStyle() throws Exception {
        GameListActivity a = open(GAMES.getBytes());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, drawer(a, R.id.item_help)).setup().get();
        String html = page(help.webView);
        // The "<" right after the version means the version must be the entire text of its
        // element, not the start of a longer string.
        assertTrue(html.contains("PGN Viewer 3.7.2<"));
        // No night-mode value is stored here, so the light style sheet is expected.
        assertTrue(html.contains("href=\"stylelight.css\""));
        // The assets base URL lets the page's relative stylesheet href resolve to a file in the
        // app's assets.
        assertEquals("file:///android_asset/", shadowOf(help.webView).getLastLoadDataWithBaseURL().baseUrl);
    }

    // Help: web links open in another app; Back first steps back in the page's history
    @Test
    public void helpLinksOpenOutsideAndBackStepsBackInPage() throws Exception {
        GameListActivity a = open(GAMES.getBytes());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, drawer(a, R.id.item_help)).setup().get();
        WebViewClient client = shadowOf(help.webView).getWebViewClient();
        // Returning true means the WebView does not load the outside URL itself; the activity
        // starts a VIEW intent for it instead, which is read back next.
        assertTrue(client.shouldOverrideUrlLoading(help.webView, "https://www.example.org/"));
        Intent link = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.org/", link.getDataString());
        // an in-page link was followed: the WebView reports its new history
        shadowOf(help.webView).setCanGoBack(true);
        client.doUpdateVisitedHistory(help.webView, "file:///android_asset/page2", false);
        // With history available, Back calls goBack once and the activity stays open; after
        // history is cleared, the same Back finishes it.
        help.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(help.webView).getGoBackInvocations());
        assertFalse(help.isFinishing());
        shadowOf(help.webView).setCanGoBack(false);
        client.doUpdateVisitedHistory(help.webView, "file:///android_asset/", false);
        help.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(help.isFinishing());
    }

    // Game information: the current game's players, Elo, event, site, result and opening name
    @Test
    public void informationShowsTheCurrentGame() throws Exception {
        GameListActivity a = open(GAMES.getBytes());
        // The first game of the file is the current one after opening, so its headers are the ones
        // expected.
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class, drawer(a, R.id.item_information)).setup().get();
        String html = page(info.webView);
        assertTrue(html, html.contains("Carlsen, Magnus"));
        // Both the header's "Last, First" form and the reordered "First Last" form are expected on
        // the page.
        assertTrue(html, html.contains("Magnus Carlsen"));
        assertTrue(html, html.contains("(2850)"));
        assertTrue(html, html.contains("Caruana"));
        assertTrue(html, html.contains("<td>Open</td>"));
        assertTrue(html, html.contains("<td>Town</td>"));
        assertTrue(html, html.contains("<td>1-0</td>"));
        // The PGN has no opening-name tag, so this name can only come from the ECO code.
        assertTrue(html, html.contains("King's Pawn"));
        assertTrue(html, html.contains("<td>ECO</td>"));
    }

    // Preferences: the phone screen opens from the drawer with the keys the code reads
    @Test
    public void preferenceScreenOpens() throws Exception {
        GameListActivity a = open(GAMES.getBytes());
        PgnViewerPreferencesActivity p = preferences(a);
        // The launching intent records which XML resource built the screen, so the phone layout is
        // checked without reading the view.
        assertEquals(R.xml.preferences, p.getIntent().getIntExtra("com.talviro.pgnviewer.preferencesResourceId", 0));
        for (String key : new String[]{"encoding", "modeNight", "boardColors", "pieceStyle", "colorDarkSquares", "volumeUp", "fontSize"})
            assertNotNull(key, p.findPreference(key));
        // The board-side setting exists only in the large-screen resource.
        assertNull(p.findPreference("isBoardOnRightSide"));
        // no language choice from API 33 on (the system's per-app language applies)
        assertNull(p.findPreference("language"));
    }

    // Preferences: a large screen gets its own screen, with the board side setting
    @Test
    @Config(qualifiers = "xlarge-land")
    public void largeScreenPreferenceScreenOpens() throws Exception {
        // The xlarge-land qualifier makes resource lookup pick the large-screen values, so the
        // drawer's intent names preferences_largescreen.
        GameListActivity a = open(GAMES.getBytes());
        PgnViewerPreferencesActivity p = preferences(a);
        assertEquals(R.xml.preferences_largescreen, p.getIntent().getIntExtra("com.talviro.pgnviewer.preferencesResourceId", 0));
        assertNotNull(p.findPreference("isBoardOnRightSide"));
        assertNotNull(p.findPreference("encoding"));
    }

    // Encoding: choosing UTF-8 rereads the list of a UTF-8 file that CP1252 had garbled
    @Test
    public void encodingPreferenceRereadsTheList() throws Exception {
        // The file is UTF-8 but is read as CP1252 at first, so the two bytes UTF-8 uses for ü show
        // as the two characters the first assertion expects in row 1.
        GameListActivity a = open(GAMES.getBytes("UTF-8"));
        a.handleMenuItem(R.id.item_show_gamelist);
        idle();
        ListView list = a.findViewById(android.R.id.list);
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("M\u00c3\u00bcller"));
        AlertDialog dialog = tap(preferences(a), "encoding");
        choose(dialog, 1); // Unicode (UTF-8)
        
        // After the reread both games are still listed, and row 1 now shows the name decoded
        // correctly.
        assertEquals("UTF-8", a.settings.getEncoding());
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("M\u00fcller"));
    }

    // Night mode: with dark chosen, help uses the dark style sheet (the main screen is left out: AppCompat's theme
    // switch also recreates the main screens that earlier tests in this JVM left behind, in their old Application)
    @Test
    public void nightModePreferenceSetsThemeAndHelpStyle() throws Exception {
        // Written straight into the default shared preferences, skipping the dialog; commit is
        // synchronous, so HelpActivity reads the value during setup.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putString("modeNight", "2").commit();
        // Built from an explicit intent, so no GameListActivity is created for this test.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)).setup().get();
        assertTrue(page(help.webView).contains("href=\"styledark.css\""));
        // The application object's theme flag must agree with the dark style sheet chosen for the
        // page.
        assertTrue(help.application.isDarkTheme());
    }

    // Board colours: a row picked in the colour list recolours the board when the viewer comes back
    @Test
    public void boardColoursPreferenceRecoloursTheBoard() throws Exception {
        GameListActivity a = open(GAMES.getBytes());
        AlertDialog dialog = tap(preferences(a), "boardColors");
        ListView rows = dialog.getListView();
        // The click goes through the row's own view, so the row's click handler stores the value
        // and closes the dialog itself; choose is not needed here.
        rows.getAdapter().getView(1, null, rows).performClick();
        idle();
        // Both colours are kept in one space-separated string; the paint checks below show that
        // the first is used for dark squares and the second for light ones.
        assertEquals("#FFB58863 #FFF0D9B5", a.settings.preferences.getString("boardColors", ""));
        assertFalse(dialog.isShowing());
        // The pause and resume stand for returning to the viewer; the board takes the new colours
        // only through this cycle.
        controller.pause().resume();
        idle();
        com.talviro.chess.view.Board board = FragmentUtils.getGameViewerFragment(a).board;
        assertEquals(Color.parseColor("#FFB58863"), board.darkSquarePaint.getColor());
        assertEquals(Color.parseColor("#FFF0D9B5"), board.lightSquarePaint.getColor());
    }
}
