/*
 * Drives GameListActivity through its menu handler on a temporary copy of the three-game resource.
 * Each test checks the file's bytes, the list's row count and the app's current game. Every test
 * calls open first, which builds the activity from a VIEW intent on that copy and lets the first
 * load settle. select and handleMenuItem then act on the activity, with idle after each step so
 * that background work and dialogs arrive before the next assertion. save connects to
 * SaveGameActivity_: it takes the intent the activity started, runs that screen by hand and
 * delivers its result back, as the system would.
 */
package com.talviro.pgnviewer.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.pgnviewer.R;
import unnamed.ChessUiHelper;
import unnamed.FragmentUtils;
import unnamed.OpModeItem;

/**
 * The game and file operations, started as the user starts them (drawer/menu items through GameListActivity's
 * handler, which the drawer calls past the pro check) on a file of three games.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationsTest {
    /**
     * Temporary copy written by open; tests read it back, or overwrite it to simulate changes made
     * on disk by others.
     */
    File file;
    /**
     * Activity under test; each call to open builds a new one.
     */
    GameListActivity a;

    /**
     * Twenty rounds of draining the main looper, with 20 ms sleeps between them, take about 400
     * ms. That gives background loaders time to post their results, which one drain could miss.
     */
    static void idle() throws Exception { for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); } }

    void open(String resource) throws Exception {
        // A fresh temporary directory per call keeps tests from seeing each other's games.pgn or
        // sibling files such as export.pgn and other.pgn.
        file = new File(Files.createTempDirectory("edit").toFile(), "games.pgn");
        try (InputStream in = getClass().getResourceAsStream("/edit/" + resource)) {
            Files.copy(in, file.toPath());
        }
        // setup runs the whole create, start and resume cycle, so the VIEW intent is handled as on
        // a real launch.
        a = Robolectric.buildActivity(GameListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        idle();
        // Discards activities started during launch, so later getNextStartedActivity calls see
        // only what the test itself triggered.
        shadowOf(a).clearNextStartedActivities();
    }

    /**
     * ISO-8859-1 maps each byte to exactly one char, so any bytes the app wrote read back without
     * loss and can be compared with ASCII tag text.
     */
    String text() throws Exception { return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1); }

    /**
     * Count of the game list adapter, used as the number of games the app currently lists for the
     * file.
     */
    int listed() { return ((ListView) a.findViewById(android.R.id.list)).getCount(); }

    /**
     * Clicks row n as a user tap would, then waits for that game to load.
     */
    void select(int n) throws Exception { shadowOf((ListView) a.findViewById(android.R.id.list)).performItemClick(n); idle(); }

    ChessGame game() { return a.app.getCurrentGame().get(); }

    /**
     * The newest dialog shown; tests call this right after the action that should have shown it.
     */
    AlertDialog dialog() { return (AlertDialog) ShadowDialog.getLatestDialog(); }

    /** Runs the menu item, opens the save screen the app starts, lets it edit the fields and save, and feeds the result back. */
    SaveGameActivity_ save(int item, java.util.function.Consumer<SaveGameActivity_> edit) throws Exception {
        // An item of 0 means the save screen was already started by an earlier step, such as the
        // save question, so no menu item is run.
        if (item != 0) { a.handleMenuItem(item); idle(); }
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveGameActivity_.class.getName(), sent.getComponent().getClassName());
        // Built from the exact intent that was sent, so the save screen receives the extras the
        // list activity put into it.
        SaveGameActivity_ s = Robolectric.buildActivity(SaveGameActivity_.class, sent).setup().get();
        edit.accept(s);
        // Selecting the save item triggers the write and sets the result; the next line requires
        // the screen to finish either way.
        s.onOptionsItemSelected(new RoboMenuItem(R.id.item_save_game));
        assertTrue(s.isFinishing());
        // Hands the save screen's result code and intent back to the list activity, which is how
        // it learns the outcome of the save.
        shadowOf(a).receiveResult(sent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();
        return s;
    }

    @Test
    public void saveWritesEditedHeadersAtTheGamesPlaceEscapingQuotes() throws Exception {
        open("three.pgn");
        // Row 1 is the second game: White W2, result 0-1.
        select(1);
        save(R.id.item_save_game, s -> {
            assertEquals("W2", s.whiteField.getText().toString());
            assertEquals("0-1", s.resultSpinner.getSelectedItem().toString());
            // Double quotes in a value must come out as single quotes, as asserted below, because
            // PGN tag values are delimited by double quotes.
            s.whiteField.setText("Carl \"the Hammer\"");
            s.eventField.setText("Open");
            s.whiteEloField.setText("2800");
            // Position 1 of the result spinner is the 1-0 entry, as the Result assertion below
            // confirms.
            s.resultSpinner.setSelection(1);
            // setDate(null) opens a date picker dialog, which the next steps drive directly.
            s.setDate(null);
            try { idle(); } catch (Exception e) { throw new RuntimeException(e); }
            ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 4, 7);
            ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
            try { idle(); } catch (Exception e) { throw new RuntimeException(e); }
            // getButton(-1) is the positive button, since DialogInterface.BUTTON_POSITIVE is -1.
            // The picker's month is zero-based, so updateDate(2024, 4, 7) gives 2024.05.07.
            assertEquals("2024.05.07", s.dateField.getText().toString());
            // Adds a tag outside the standard fields; its apostrophe must be kept unchanged.
            s.addTagRow("Opening", "Queen's gambit");
        });
        String t = text();
        // The edited game is located by its new Event. It must lie between W1 and W3, which means
        // it was rewritten in place rather than appended.
        int second = t.indexOf("[Event \"Open\"]");
        // Three newlines in a row would mean the rewrite left an extra blank line where the game
        // was spliced in.
        assertFalse("one blank line between games", t.contains("\n\n\n"));
        assertTrue(t, t.indexOf("[White \"W1\"]") < second && second < t.indexOf("[White \"W3\"]"));
        assertTrue(t, t.contains("[White \"Carl 'the Hammer'\"]\n"));
        assertTrue(t, t.contains("[Date \"2024.05.07\"]") && t.contains("[WhiteElo \"2800\"]") && t.contains("[Result \"1-0\"]")
            && t.contains("[Opening \"Queen's gambit\"]"));
        // No trace of the old White value remains, so the old header block was replaced, not kept
        // beside the new one.
        assertFalse(t, t.contains("\"W2\""));
        assertEquals(3, listed());
        // Switching to game 0 and back reopens game 1 through the list, so the values below come
        // from that reopening rather than from the screen just edited.
        select(0);
        select(1);
        assertEquals("Carl 'the Hammer'", game().getWhite());
        assertEquals("1-0", game().getResult());
    }

    @Test
    public void saveAsNewAppendsAndKeepsTheOriginal() throws Exception {
        open("three.pgn");
        select(1);
        // Only White changes. Save as new must leave W2 where it was and append the copy after W3,
        // taking the count from 3 to 4.
        save(R.id.item_save_as_new_game, s -> s.whiteField.setText("Copy"));
        String t = text();
        assertTrue(t, t.contains("[White \"W2\"]") && t.indexOf("[White \"Copy\"]") > t.indexOf("[White \"W3\"]"));
        assertEquals(4, listed());
    }

    @Test
    public void saveQuestionSavesThenRunsItsChainedActionOnce() throws Exception {
        open("three.pgn");
        // Row 2 is the third game, W3.
        select(2);
        // Marking the game as changed makes the new-game action ask about saving first.
        a.app.modified = true;
        a.handleMenuItem(R.id.item_new_game);
        idle();
        // The positive answer starts the save screen instead of creating the game at once; save(0,
        // ...) then picks that screen up without running another menu item.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        save(0, s -> s.blackField.setText("Saved first"));
        String t = text();
        assertTrue(t, t.contains("[Black \"Saved first\"]"));
        // the chained action (new game) ran once: one game more, not two
        assertEquals(4, listed());
        // White "White" is the new game's default header, as
        // newGameIsAppendedToTheCurrentFileAndOpened shows; finding it exactly once confirms the
        // chained action ran once.
        assertEquals(t.indexOf("[White \"White\"]"), t.lastIndexOf("[White \"White\"]"));
    }

    @Test
    public void unwritableFileIsReported() throws Exception {
        open("three.pgn");
        select(1);
        // a directory where the file was: opening it for writing fails even for root
        Files.delete(file.toPath());
        file.mkdir();
        {
            // The save screen still finishes, which save() asserts. Here its result is CANCELED
            // and carries an error message that starts with the localized save-error text.
            SaveGameActivity_ s = save(R.id.item_save_game, e -> e.whiteField.setText("X"));
            assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
            String message = shadowOf(s).getResultIntent().getStringExtra("com.talviro.pgnviewer.errorMessage");
            assertTrue(message, message.startsWith(a.getString(R.string.error_saving_game)));
            // After receiving that result, the list activity shows the same message in a dialog.
            assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(a.getString(R.string.error_saving_game)));
        }
    }

    @Test
    public void saveOfAGameGoneFromTheChangedFileIsNotReportedDone() throws Exception {
        open("three.pgn");
        select(2);
        // The game is marked as changed so the last assertion can check that the flag survives the
        // failed save.
        a.app.modified = true;
        // another app cut the file down to its first game
        String t = text();
        // Keeps only the text before the second game's Event, so game index 2 no longer exists in
        // the file.
        Files.write(file.toPath(), t.substring(0, t.indexOf("[Event \"E2\"]")).getBytes(StandardCharsets.ISO_8859_1));
        // A modification time 10 s in the future makes the file look changed since the app indexed
        // it.
        file.setLastModified(System.currentTimeMillis() + 10000);
        SaveGameActivity_ s = save(R.id.item_save_game, e -> e.whiteField.setText("X"));
        // Saving to a slot that has gone must not report success, and modified stays true so the
        // edit is not treated as saved.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
        assertTrue(a.app.modified);
    }

    @Test
    public void deleteRemovesExactlyThatGame() throws Exception {
        open("three.pgn");
        select(1);
        // Delete waits for confirmation; the positive button carries it out.
        a.handleMenuItem(R.id.item_delete_game);
        idle();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String t = text();
        // W2 must be gone completely, not just its header, while both neighbouring games remain.
        assertTrue(t, t.contains("[White \"W1\"]") && t.contains("[White \"W3\"]") && !t.contains("W2"));
        assertEquals(2, listed());
    }

    @Test
    public void newGameIsAppendedToTheCurrentFileAndOpened() throws Exception {
        open("three.pgn");
        a.handleMenuItem(R.id.item_new_game);
        idle();
        assertEquals(4, listed());
        // gameIndex is zero-based, so 3 is the appended fourth game, which is now open.
        assertEquals(3, a.app.gameIndex);
        // A new game without moves ends with the * result in the file.
        assertTrue(text().trim().endsWith("*"));
        assertEquals("White", game().getWhite());
        // No move number in the PGN means the new game starts with no moves.
        assertFalse(a.app.getPgn().get().contains("1."));
    }

    @Test
    public void reloadRebuildsTheIndexFromTheFile() throws Exception {
        open("three.pgn");
        // Appends a fourth game without telling the app; the count changes only after reload
        // rebuilds the index from the file.
        Files.write(file.toPath(), (text() + "[White \"W4\"]\n\n1. e4 *\n").getBytes(StandardCharsets.ISO_8859_1));
        a.handleMenuItem(R.id.item_reload_file);
        idle();
        assertEquals(4, listed());
    }

    @Test
    public void stripRemovesCommentsAndVariations() throws Exception {
        open("three.pgn");
        select(1);
        a.handleMenuItem(R.id.item_strip_game);
        idle();
        // Ticks the first two options of the strip dialog. The result below shows that together
        // they remove comments and variations.
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(dialog()).clickOnItem(1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String pgn = a.app.getPgn().get();
        // The second game's movetext has the comment {Queen's gambit} and the variation (2... c6),
        // as gameAndPositionAreAddedToAnotherFile shows; with both removed, only the bare main
        // line is left.
        assertTrue(pgn, pgn.contains("1. d4 d5 2. c4 e6 0-1") && !pgn.contains("{") && !pgn.contains("("));
        // Stripping counts as an unsaved change to the game.
        assertTrue(a.app.modified);
    }

    /**
     * Puts plain text on the system clipboard for the paste action to read.
     */
    void clip(String s) { ((ClipboardManager) a.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("", s)); }

    @Test
    public void pasteOfAFenStartsAGameAndAnIllegalOneIsRefused() throws Exception {
        open("three.pgn");
        // Black to move against a white king and queen, a legal position; pasting it starts a new
        // game from there.
        clip("4k3/8/8/8/8/8/3Q4/4K3 b - - 3 40");
        a.handleMenuItem(R.id.item_paste_from_clipboard);
        idle();
        assertEquals("4k3/8/8/8/8/8/3Q4/4K3 b - - 3 40", game().getBoardPosition().toFen());
        // The pasted position is kept as a FEN header in the game's PGN.
        assertTrue(a.app.getPgn().get().contains("[FEN \"4k3/8/8/8/8/8/3Q4/4K3 b - - 3 40\"]"));
        assertTrue(a.app.modified);
        // An empty board has no kings, so it is refused. The error dialog quotes the FEN, and the
        // game from the first paste stays current.
        clip("8/8/8/8/8/8/8/8 w - - 0 1");
        a.handleMenuItem(R.id.item_paste_from_clipboard);
        idle();
        assertEquals(a.getString(R.string.error_invalid_fen, "8/8/8/8/8/8/8/8 w - - 0 1"), shadowOf(dialog()).getMessage().toString());
        assertEquals("4k3/8/8/8/8/8/3Q4/4K3 b - - 3 40", game().getBoardPosition().toFen());
    }

    @Test
    public void pasteOfAPgnReplacesOrMergesTheCurrentGame() throws Exception {
        open("three.pgn");
        clip("[White \"Pasted\"]\n\n1. e4 c5 *");
        a.handleMenuItem(R.id.item_paste_from_clipboard);
        idle();
        // PGN text on the clipboard brings up a dialog that offers to replace or merge.
        AlertDialog d = dialog();
        ((android.widget.RadioButton) d.findViewById(R.id.paste_merge)).setChecked(true);
        // With paste_merge checked, the pasted game joins W1, which also starts with 1. e4, and
        // its 1... c5 becomes a variation beside e5.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String merged = a.app.getPgn().get();
        assertTrue(merged, merged.contains("[White \"W1\"]") && merged.contains("1. e4 e5") && merged.contains("(1... c5"));
        a.handleMenuItem(R.id.item_paste_from_clipboard);
        idle();
        // The second paste accepts the dialog's default choice, which replaces the current game
        // with the pasted one.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Pasted", game().getWhite());
        assertTrue(a.app.modified);
    }

    @Test
    public void copyPositionAndTheGateRefusingCopyGameAndSaveWhenNotPro() throws Exception {
        open("three.pgn");
        // Copying the position works on a free install. At the start of W1 it is the standard
        // initial position as FEN.
        a.handleMenuItem(R.id.item_copy_position_clipboard);
        ClipboardManager cm = (ClipboardManager) a.getSystemService("clipboard");
        assertEquals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the whole game is refused: a buy dialog appears, and the clipboard does not
        // receive the game text.
        a.handleMenuItem(R.id.item_copy_game_clipboard);
        idle();
        String refusal = a.getText(R.string.buy_pro_version_share_game).toString();
        assertTrue(shadowOf(dialog()).getMessage().toString().contains(refusal));
        assertFalse(cm.getPrimaryClip().getItemAt(0).getText().toString().contains("W1"));
        // the drawer's create-file item shows the buy dialog instead of the file chooser
        ListView drawer = a.findViewById(R.id.drawer_list);
        ArrayList items = a.drawer.drawerItems;
        int pos = -1;
        // Finds the create-file entry by its key, because its position depends on which entries
        // the drawer holds.
        for (int i = 0; i < items.size(); i++) if (Integer.valueOf(R.id.item_create_file).equals(((OpModeItem) items.get(i)).key)) pos = i;
        shadowOf(drawer).performItemClick(pos);
        idle();
        assertTrue(shadowOf(dialog()).getMessage().toString().contains(a.getText(R.string.buy_pro_version_save_game)));
        // No file chooser was started.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void viewerOptionsMenuOfAFreeInstallOffersNoDrawerOnlyFileItems() throws Exception {
        open("three.pgn");
        android.view.Menu menu = new android.widget.PopupMenu(a, a.findViewById(R.id.board)).getMenu();
        // Creates and prepares the options menu as the framework would; the loop below then checks
        // which items are left out.
        a.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        a.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertNotNull(menu.findItem(R.id.item_copy_game_clipboard));
        // These file-writing items are absent, while copy game stays in the menu even though
        // running it only shows the buy dialog.
        for (int id : new int[] {R.id.item_save_as_new_game, R.id.item_file_add_game, R.id.item_file_add_position}) {
            assertNull(menu.findItem(id));
        }
    }

    @Test
    public void shareGamePositionAndPositionImage() throws Exception {
        open("three.pgn");
        // shareGameText starts a chooser; the real send intent is the EXTRA_INTENT inside it.
        new ChessUiHelper(a).shareGameText("application/x-chess-pgn", R.string.share_game);
        Intent game = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/x-chess-pgn", game.getType());
        assertTrue(game.getStringExtra(Intent.EXTRA_TEXT).contains("[White \"W1\"]"));
        a.handleMenuItem(R.id.item_share_position);
        Intent position = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", position.getStringExtra(Intent.EXTRA_TEXT));
        // The image share is started without a chooser wrapper, and its stream is a content URI
        // from the app's file provider.
        a.handleMenuItem(R.id.item_share_position_image);
        Intent image = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, image.getAction());
        Uri stream = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.talviro.pgnviewer.fileprovider", stream.getAuthority());
        try (InputStream in = a.getContentResolver().openInputStream(stream)) {
            // Reading at least one byte shows that the image was actually written.
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void favouritesAreAddedOpenedAndExported() throws Exception {
        open("three.pgn");
        // Adds W3 first and then W2; the export must keep that order.
        select(2);
        a.handleMenuItem(R.id.item_add_favorites);
        idle();
        select(1);
        a.handleMenuItem(R.id.item_add_favorites);
        idle();
        a.handleMenuItem(R.id.item_open_favorites);
        idle();
        // Opening favourites makes favorites.pgn in the app's files directory the current file,
        // listing the two added games.
        assertEquals(Uri.fromFile(new File(a.getFilesDir(), "favorites.pgn")), a.app.currentUri);
        assertEquals(2, listed());
        a.handleMenuItem(R.id.item_export_favorites);
        // Export asks for a target through the started intent; the test answers with a file it
        // created itself.
        Intent sent = shadowOf(a).getNextStartedActivity();
        File out = new File(file.getParentFile(), "export.pgn");
        out.createNewFile();
        shadowOf(a).receiveResult(sent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        String t = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(t, t.indexOf("[White \"W3\"]") >= 0 && t.indexOf("[White \"W3\"]") < t.indexOf("[White \"W2\"]"));
    }

    @Test
    public void createEmptyFileAndExampleFile() throws Exception {
        open("three.pgn");
        // Create file starts a picker. The test replies with an empty file, which becomes current
        // and lists no games.
        a.handleMenuItem(R.id.item_create_file);
        File empty = new File(file.getParentFile(), "new.pgn");
        empty.createNewFile();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        idle();
        assertEquals(Uri.fromFile(empty), a.app.currentUri);
        assertEquals(0, listed());
        a.handleMenuItem(R.id.item_create_example_file);
        Intent sent = shadowOf(a).getNextStartedActivity();
        // The example file is suggested under this title.
        assertEquals("ChessFundamentals.pgn", sent.getStringExtra(Intent.EXTRA_TITLE));
        File example = new File(file.getParentFile(), "example.pgn");
        example.createNewFile();
        shadowOf(a).receiveResult(sent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(example)));
        idle();
        assertEquals(Uri.fromFile(example), a.app.currentUri);
        // The example content is written into the chosen file and holds three games, the open one
        // with moves.
        assertEquals(3, listed());
        assertTrue(game().getMoveCount() > 0);
    }

    @Test
    public void gameAndPositionAreAddedToAnotherFile() throws Exception {
        open("three.pgn");
        select(1);
        // Steps one move into W2, so the position added later is the one after 1. d4.
        FragmentUtils.getGameViewerFragment(a).nextMoveButton.performClick();
        idle();
        File other = new File(file.getParentFile(), "other.pgn");
        // A one-game target file; the added game and position must come after its existing game.
        Files.write(other.toPath(), "[White \"T\"]\n\n1. e4 *\n\n".getBytes(StandardCharsets.ISO_8859_1));
        // Add game and add position each ask for a target file and write into the one returned.
        a.handleMenuItem(R.id.item_file_add_game);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        idle();
        a.handleMenuItem(R.id.item_file_add_position);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        idle();
        String t = new String(Files.readAllBytes(other.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(t, t.startsWith("[White \"T\"]") && t.contains("1. d4 d5 2. c4 {Queen's gambit} e6 (2... c6) 0-1"));
        // The position is added as a FEN header: black to move, en passant square d3.
        assertTrue(t, t.contains("[FEN \"rnbqkbnr/pppppppp/8/8/3P4/8/PPP1PPPP/RNBQKBNR b KQkq d3 0 1\"]"));
        // The current file still lists its three games; only the other file grew.
        assertEquals(3, listed());
    }
}
