/*
 * Launches GameListActivity with VIEW, MAIN and SEND intents and checks what the user sees: list
 * rows, the open game, the drawer, dialogs and stored preferences. Tests write their input files
 * into the app's cache directory and start the activity through start or view. Each step that
 * loads a file is followed by idle, because the loader finishes on a background thread and
 * delivers on the main looper. rows turns the list adapter into one string, so order and content
 * are checked in one assertion. clickDrawer finds drawer entries by menu id rather than by
 * position.
 */
package com.talviro.pgnviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.talviro.chess.view.OpMode;
import com.talviro.pgnviewer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.AppPreferences;
import unnamed.FragmentUtils;
import unnamed.OpModeItem;

/**
 * Start, game list and opening games, through the launcher activity as the app joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {

    /** Three games W1-B1 .. W3-B3, events E1..E3. */
    static final String THREE = games(3);
    /**
     * Two games whose White names contain non-ASCII letters, so the list text shows which charset
     * was used to decode the file.
     */
    static final String UMLAUTS = "[Event \"E\"]\n[White \"M\u00fcller\"]\n[Black \"B\"]\n[Result \"*\"]\n\n1. e4 *\n\n"
        + "[Event \"F\"]\n[White \"Sch\u00e4fer\"]\n[Black \"C\"]\n[Result \"*\"]\n\n1. d4 *\n";

    /**
     * For n = 2 this gives E1/W1/B1, then E2/W2/B2. Every game has result 1-0 and the moves 1. e4
     * e5 2. Nf3, followed by a blank line.
     */
    static String games(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= n; i++)
            sb.append("[Event \"E").append(i).append("\"]\n[White \"W").append(i).append("\"]\n[Black \"B").append(i)
                .append("\"]\n[Result \"1-0\"]\n\n1. e4 e5 2. Nf3 1-0\n\n");
        return sb.toString();
    }

    static File file(String name, byte[] data) throws Exception {
        // Files.write replaces any earlier contents, so reusing a name, as the encoding loop does
        // with enc.pgn, starts from fresh bytes.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    static GameListActivity start(Intent intent) throws Exception {
        // setup runs create through resume; idle then lets the first load finish before the test
        // looks at the list.
        GameListActivity a = Robolectric.buildActivity(GameListActivity.class, intent).setup().get();
        idle();
        return a;
    }

    static GameListActivity view(File f) throws Exception {
        return start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
    }

    /** The loader runs on a background thread: let it finish and deliver on the main looper. */
    static void idle() throws Exception {
        // Fifteen rounds of a 20 ms sleep followed by a looper drain, about 300 ms in all, for
        // results the loader thread posts late.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static ListView list(Activity a) {
        return a.findViewById(android.R.id.list);
    }

    /**
     * Each row's toString followed by '|'; for UMLAUTS this gives "Müller - B  E|Schäfer - C  F|".
     */
    static String rows(Activity a) {
        ListView l = list(a);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            sb.append(l.getAdapter().getItem(i)).append('|');
        return sb.toString();
    }

    static String white(GameListActivity a) {
        return a.app.getCurrentGame().get().getWhite();
    }

    static boolean listShown(GameListActivity a) {
        // The list counts as shown when its fragment is visible; otherwise the board is in front.
        return FragmentUtils.getGameListFragment(a).isVisible();
    }

    static void clickDrawer(GameListActivity a, int id) {
        ListView drawer = a.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Integer key = ((OpModeItem) drawer.getAdapter().getItem(i)).key;
            // Rows whose key is null are skipped, so only entries tied to a menu id can match.
            if (key != null && key == id) {
                shadowOf(drawer).performItemClick(i);
                return;
            }
        }
        // Fails the test when the entry is absent, for example an edit-mode entry while in another
        // mode.
        throw new AssertionError("no drawer entry " + id);
    }

    // A file manager's VIEW intent shows the file's games as list rows with the players
    @Test
    public void viewIntentListsTheGamesOfTheFile() throws Exception {
        GameListActivity a = view(file("three.pgn", THREE.getBytes()));
        assertEquals(3, list(a).getAdapter().getCount());
        // Rows read "White - Black " followed by more text, in file order.
        assertTrue(rows(a), rows(a).startsWith("W1 - B1 "));
        assertTrue(rows(a), rows(a).contains("W3 - B3 "));
        // the first game is opened at once, on the board, unchanged
        assertEquals("W1", white(a));
        assertFalse(listShown(a));
        assertFalse(a.app.modified);
    }

    // A tapped row opens that game, titled, and is remembered
    @Test
    public void clickedRowOpensThatGame() throws Exception {
        File f = file("three.pgn", THREE.getBytes());
        GameListActivity a = view(f);
        // Switches to the list first, so the row click goes to a visible list.
        a.handleMenuItem(R.id.item_show_gamelist);
        idle();
        assertTrue(listShown(a));
        shadowOf(list(a)).performItemClick(2);
        idle();
        assertEquals("W3", white(a));
        assertFalse(listShown(a));
        // The title is the result followed by the players.
        assertEquals("1-0 W3 - B3", a.getSupportActionBar().getTitle().toString());
        // The saved index is stored per file URI and is zero-based: row 2 is the third game.
        assertEquals(2, a.settings.getSavedIndex(Uri.fromFile(f)));
        // opening a game is no change to it: no save question follows
        assertFalse(a.app.modified);
        assertNull(ShadowDialog.getLatestDialog());
    }

    // A later start without intent reopens the remembered file at the remembered game
    @Test
    public void startRestoresLastFileAndGame() throws Exception {
        Uri uri = Uri.fromFile(file("three.pgn", THREE.getBytes()));
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        // Preferences as an earlier run would leave them: the file URI, and game index 1 for that
        // file.
        prefs.setString("currentUri", uri.toString());
        prefs.setSavedIndex(uri, 1);
        GameListActivity a = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(3, list(a).getAdapter().getCount());
        assertEquals("W2", white(a));
        // With a file restored, the drawer stays closed.
        assertFalse(((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    // The very first start, with no file yet, shows help once and opens the drawer; a later start doesn't
    @Test
    public void firstStartShowsHelpAndOpensDrawer() throws Exception {
        GameListActivity a = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // A second launch in the same test sees the first-start handling as already done, so no
        // help screen is started.
        org.robolectric.android.controller.ActivityController<GameListActivity> b = Robolectric.buildActivity(GameListActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        assertNull(shadowOf(b.get()).getNextStartedActivity());
        // leaving the app with no game open saves the screens' state
        b.pause().stop().saveInstanceState(new android.os.Bundle());
    }

    // The index is cached beside the file's path and rebuilt once the file has changed
    @Test
    public void indexCacheIsRebuiltWhenTheFileChanges() throws Exception {
        File f = file("three.pgn", THREE.getBytes());
        GameListActivity a = view(f);
        // The index lives in the cache directory under a copy of the file's parent path, named
        // after the file with a v2_ prefix and an .idx extension.
        File idx = new File(new File(a.getCacheDir(), f.getParent()), "v2_three.idx");
        assertTrue(idx.exists());
        // length + one line offset per game
        assertEquals(8 + 3 * 8, idx.length());
        // Four games now. The future modification time makes the file newer than its index.
        Files.write(f.toPath(), games(4).getBytes());
        f.setLastModified(System.currentTimeMillis() + 10_000);
        // A new activity on the same file finds the index out of date and rebuilds it with four
        // entries.
        GameListActivity b = view(f);
        assertEquals(4, list(b).getAdapter().getCount());
        assertEquals(8 + 4 * 8, idx.length());
    }

    // Typing in the filter box keeps the matching rows only
    @Test
    public void filterKeepsMatchingRows() throws Exception {
        GameListActivity a = view(file("three.pgn", THREE.getBytes()));
        a.handleMenuItem(R.id.item_show_gamelist);
        idle();
        EditText filter = a.findViewById(R.id.filter_text);
        // The filter box is visible when the file has games; emptyAndUnreadableFiles covers the
        // empty case.
        assertEquals(View.VISIBLE, filter.getVisibility());
        // E2 matches only the second game's event, so one row is left, and row 0 of the filtered
        // list opens game W2.
        filter.setText("E2");
        idle();
        assertEquals(1, list(a).getAdapter().getCount());
        assertTrue(rows(a), rows(a).startsWith("W2 - B2"));
        shadowOf(list(a)).performItemClick(0);
        idle();
        assertEquals("W2", white(a));
    }

    // Drawer "open file" asks the system picker (request 23); its result becomes the current file
    @Test
    public void openFileFromStorage() throws Exception {
        GameListActivity a = view(file("three.pgn", THREE.getBytes()));
        File other = file("other.pgn", "[White \"X\"]\n[Black \"Y\"]\n[Result \"*\"]\n\n1. c4 *\n".getBytes());
        clickDrawer(a, R.id.item_open_file);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        Intent pick = request.intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals(23, request.requestCode);
        // The picker's reply arrives as if the user chose other.pgn; it becomes current both in
        // the app and in the stored settings.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        idle();
        assertEquals(Uri.fromFile(other), a.app.currentUri);
        assertEquals(Uri.fromFile(other), a.settings.getCurrentUri());
        assertEquals(1, list(a).getAdapter().getCount());
        assertEquals("X", white(a));
    }

    // With unsaved changes the save question comes before the picker; "no" goes on to it
    @Test
    public void openFileAsksToSaveAChangedGameFirst() throws Exception {
        GameListActivity a = view(file("three.pgn", THREE.getBytes()));
        shadowOf(a).getNextStartedActivityForResult(); // first-start help
        a.app.modified = true;
        clickDrawer(a, R.id.item_open_file);
        // No picker has started yet, because the save question comes first.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Answering no saves nothing and goes on to the picker.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }

    // Shared PGN text is imported and shown; a shared FEN becomes a game from that position
    @Test
    public void sharedPgnTextAndFenAreImported() throws Exception {
        GameListActivity a = start(new Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "[White \"Shared\"]\n[Black \"Player\"]\n[Result \"*\"]\n\n1. d4 d5 *\n"));
        assertEquals("Shared", white(a));
        // Shared text is stored in a file named import.pgn, which becomes the current file, and
        // the board is shown.
        assertEquals("import.pgn", a.app.currentUri.getLastPathSegment());
        assertFalse(listShown(a));
        String fen = "4k3/8/8/8/8/8/8/4K2R w K - 0 1";
        // The FEN type makes the shared text a starting position, giving a list with one game.
        GameListActivity b = start(new Intent(Intent.ACTION_SEND).setType("application/x-chess-fen")
            .putExtra(Intent.EXTRA_TEXT, fen));
        assertEquals(fen, b.app.getCurrentGame().get().getBoardPosition().toFen());
        assertEquals(1, list(b).getAdapter().getCount());
    }

    // Picking "Edit" in the drawer's mode selector stores it, adds the edit entries, sets the board
    @Test
    public void modeSelectorSwitchesToEditMode() throws Exception {
        GameListActivity a = view(file("three.pgn", THREE.getBytes()));
        ListView drawer = a.findViewById(R.id.drawer_list);
        int entries = drawer.getAdapter().getCount();
        // Drawer row 0 holds the mode spinner, which offers three modes.
        Spinner modes = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.drawer_mode_spinner);
        assertEquals(3, modes.getAdapter().getCount());
        // Calls the listener directly with position 1, as a user's choice in the spinner would.
        modes.getOnItemSelectedListener().onItemSelected(modes, null, 1, 1);
        idle();
        // Mode 1 is stored and puts the board into OpMode.EDIT.
        assertEquals(1, a.settings.getOpMode());
        assertTrue(drawer.getAdapter().getCount() > entries);
        assertEquals(OpMode.EDIT, FragmentUtils.getGameViewerFragment(a).board.opMode);
        // clickDrawer throws when the entry is missing, so this line passes only if edit mode
        // added the save entry.
        clickDrawer(a, R.id.item_save_game); // an edit entry is now there
    }

    // The toolbar toggles list/board, home opens the drawer, Back closes it first
    @Test
    public void toggleListAndBoardAndDrawer() throws Exception {
        GameListActivity a = view(file("three.pgn", THREE.getBytes()));
        // The same item toggles to the list, and the second call toggles back to the board.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item_show_gamelist));
        idle();
        assertTrue(listShown(a));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.item_show_gamelist));
        idle();
        assertFalse(listShown(a));
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // settle is used instead of idle because the drawer slides in with an animation.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Back closes the open drawer only: the board stays in front and the activity keeps
        // running.
        a.getOnBackPressedDispatcher().onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(listShown(a));
        assertFalse(a.isFinishing());
    }

    /** Drawer slides are animated: run their frames. */
    static void settle(DrawerLayout drawer) {
        // Forty frames of 16 ms, about 640 ms of animation time, with computeScroll moving the
        // drawer on each frame.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    // Back leaves the board for the list, then closes the app without a save question
    @Test
    public void backGoesToListThenFinishes() throws Exception {
        GameListActivity a = view(file("three.pgn", THREE.getBytes()));
        // From the board, Back brings up the list.
        a.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(listShown(a));
        assertFalse(a.isFinishing());
        // From the list, with nothing changed, Back finishes at once and shows no dialog.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // With a changed game, Back from the list asks to save; "no" closes the app
    @Test
    public void backAsksToSaveAChangedGame() throws Exception {
        GameListActivity a = view(file("three.pgn", THREE.getBytes()));
        a.handleMenuItem(R.id.item_show_gamelist);
        idle();
        a.app.modified = true;
        // With the game changed, Back shows a save question instead of finishing.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(a.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Answering no discards the change and closes the app.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    // Volume keys do the gesture set in the preferences; arrow keys move with shortcuts on
    @Test
    public void volumeAndArrowKeysMoveThroughTheGame() throws Exception {
        GameListActivity a = view(file("three.pgn", THREE.getBytes()));
        a.settings.setString("volumeUp", "1");   // next move
        a.settings.setString("volumeDown", "2"); // previous move
        // Each volume-up press is consumed, so dispatch returns true; two presses reach ply 2, and
        // one volume-down press returns to ply 1.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(2, a.app.getCurrentGame().get().getPlyCount());
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(1, a.app.getCurrentGame().get().getPlyCount());
        a.settings.setBoolean("useKeyboardShortcuts", true);
        // With shortcuts on, right and left arrows each step one ply on key up.
        a.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(2, a.app.getCurrentGame().get().getPlyCount());
        a.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(1, a.app.getCurrentGame().get().getPlyCount());
        // Alt+Right moves to the next game, W2, instead of the next move.
        a.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT, 0, KeyEvent.META_ALT_ON));
        idle();
        assertEquals("W2", white(a));
    }

    // rule: the byte order mark picks the encoding (UTF-8, UTF-16 LE/BE); without one the preference (CP1252)
    @Test
    public void byteOrderMarksAndDefaultEncoding() throws Exception {
        // Each case pairs a charset with what to prepend: U+FEFF encodes as that charset's own
        // byte order mark, and windows-1252 gets nothing, so the preference decides.
        String[][] cases = {{"UTF-8", "\uFEFF"}, {"UTF-16LE", "\uFEFF"}, {"UTF-16BE", "\uFEFF"}, {"windows-1252", ""}};
        for (String[] c : cases) {
            GameListActivity a = view(file("enc.pgn", (c[1] + UMLAUTS).getBytes(Charset.forName(c[0]))));
            // The charset name is the assertion message, so a failure shows which case broke.
            assertEquals(c[0], "M\u00fcller - B  E|Sch\u00e4fer - C  F|", rows(a));
            assertEquals(c[0], "M\u00fcller", white(a));
        }
    }

    // rule: an empty file lists nothing; a file that can't be read is dropped as current file
    @Test
    public void emptyAndUnreadableFiles() throws Exception {
        GameListActivity a = view(file("empty.pgn", new byte[0]));
        assertEquals(0, list(a).getAdapter().getCount());
        // With no games, the filter box is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.filter_text).getVisibility());
        File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.pgn");
        // A file that was never written cannot be read.
        GameListActivity b = view(missing);
        assertEquals(0, list(b).getAdapter().getCount());
        // The current URI is cleared to an empty one, both in the app and in the stored settings.
        assertEquals("", b.app.currentUri.toString());
        assertEquals(Uri.parse(""), b.settings.getCurrentUri());
    }
}
