/*
 * Drives the game viewer end to end under Robolectric. Each test writes a PGN text to a temporary
 * file and opens it in GameListActivity with a VIEW intent. It then works the GameViewerFragment
 * found in that activity through its buttons, menu items, board touches, volume-key gestures and
 * text taps. After every action idle() lets the main looper run what the viewer posted, and only
 * then do the assertions read the selected move text, the board FEN, the ply count, the
 * preferences or a recorded drawing. The fields controller, activity, viewer and file are set by
 * open or openText and used by all helpers, so every test must open a file first.
 */
package com.talviro.pgnviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talviro.chess.pgn.BoardColor;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.view.Board;
import com.talviro.chess.view.OpMode;
import com.talviro.pgnviewer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentUtils;

/**
 * The game viewer jobs, each started from the launcher on a PGN file of src/test/resources/viewer.
 * games.pgn: game 1 has 1.e4 e5 and three continuations 2.Nf3 (main), 2.f4 exf4 3.Bc4, 2.Nc3 Nf6, a
 * comment, a NAG and coloured marks on 3.Bc4; game 2 is a short 1.d4 game won by Black; game 3 is a
 * third one for the random game. promotion.pgn sets up a white pawn on b7 at move 30.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameViewerFragmentTest.ShadowTextLayout.class)
public class GameViewerFragmentTest {
    /**
     * Square indices count from a1 = 0 along each rank, so a square is rank times eight plus file,
     * both from zero: e4 is 3 * 8 + 4 = 28 and b8 is 7 * 8 + 1 = 57; the bare 4 used in later
     * tests is e1, as the accessibility test reads it.
     */
    private static final int A3 = 16, E2 = 12, E4 = 28, D2 = 11, D4 = 27, D5 = 35, D7 = 51, B7 = 49, B8 = 57;
    private static final int G1 = 6, F3 = 21;

    /**
     * JUnit gives each test a fresh folder and removes it afterwards, so the fixed name games.pgn
     * chosen in openText never meets a file from another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so a test can recreate the activity; after recreate the test must take activity and
     * viewer from it again.
     */
    private ActivityController<GameListActivity> controller;
    private GameListActivity activity;
    private GameViewerFragment viewer;
    /**
     * The file the activity opened, read back by the save test to see what was written to disk.
     */
    private File file;

    // ---- shared setup -------------------------------------------------------------------------

    private void open(String resource) throws Exception {
        // The path is taken from the classpath root, so the resource must sit under
        // src/test/resources/viewer; a missing name gives null, and readAllBytes then throws a
        // NullPointerException. The bytes are read as UTF-8.
        try (InputStream in = getClass().getResourceAsStream("/viewer/" + resource)) {
            openText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private void openText(String pgn) throws Exception {
        // newFile throws if the file already exists in the folder, so openText can run only once
        // per test.
        file = tmp.newFile("games.pgn");
        Files.write(file.toPath(), pgn.getBytes(StandardCharsets.UTF_8));
        // the button bar is shown by default on large landscape screens only
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("showButtonbar", true).commit();
        // An explicit class name on a VIEW intent with a file URI makes the list activity open
        // this file directly.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        intent.setClassName("com.talviro.pgnviewer", GameListActivity.class.getName());
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before idle lets posted start-up work finish.
        controller = Robolectric.buildActivity(GameListActivity.class, intent).setup();
        activity = controller.get();
        idle();
        // Fetched only after idle, so work the activity posts while starting has run before the
        // viewer is looked up.
        viewer = FragmentUtils.getGameViewerFragment(activity);
    }

    private static void idle() throws InterruptedException {
        // Each round sleeps 10 ms of real time so background threads can post their results, then
        // runs everything queued on the main looper; ten rounds allow about 100 ms, and work that
        // takes longer is not waited for.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Runs the main looper in 500 ms steps (the autoplay and guess-mode polls) while real time passes. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Stops as soon as done holds or after 80 rounds; each round sleeps 100 ms of real time
        // and moves the looper clock 500 ms, so the limit is about 8 s real and 40 s of looper
        // time. It returns quietly on timeout, so the caller must assert the outcome itself.
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private SharedPreferences prefs() {
        // Obtained through the activity, this is the same default preference file openText wrote
        // through the application, so values written here reach the viewer.
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private ChessGame game() {
        // Read through the viewer each time, so a call sees the game after moves, game changes or
        // recreation.
        return viewer.getCurrentGame();
    }

    /** The move the board shows, in the text's notation (figurines), as the move text selects it. */
    private String selected() {
        TextView text = viewer.moveListView;
        int start = text.getSelectionStart();
        int end = text.getSelectionEnd();
        // A negative start means no selection and an empty range means nothing is marked, so the
        // initial position gives "".
        return start < 0 || start == end ? "" : text.getText().subSequence(start, end).toString();
    }

    private String text() {
        return viewer.moveListView.getText().toString();
    }

    private String boardFen() {
        // Taken from the board's walker, so the FEN is the position drawn now, not the one at the
        // end of the game.
        return viewer.board.walker.getCurrentPosition().toFen();
    }

    private void menu(int id) throws InterruptedException {
        // Robolectric hands the item id to the activity's option-item handling as if the user had
        // chosen it; idle then runs any work it posted.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The viewer's options menu as it would be shown now. */
    private Menu preparedMenu() {
        // The PopupMenu only supplies an empty Menu object; inflating board_menu into it and
        // passing it to onPrepareOptionsMenu gives the visibility and check marks the viewer would
        // set at this moment, without opening any menu.
        Menu menu = new PopupMenu(activity, viewer.board).getMenu();
        activity.getMenuInflater().inflate(R.menu.board_menu, menu);
        viewer.onPrepareOptionsMenu(menu);
        return menu;
    }

    private void volumeUp(String gesture) throws InterruptedException {
        // The gesture is stored before the key is sent, so each call can rebind volume up to a
        // different action; a full press, down then up, is dispatched through the activity.
        prefs().edit().putString("volumeUp", gesture).commit();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
    }

    private void touch(View view, float x1, float y1, float x2, float y2) throws InterruptedException {
        // Both events share the down time t and the up comes 10 ms later with no move events
        // between; equal points make a tap, different points a swipe from the first to the second.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    private Point centre(int square) {
        // squareToPoint gives the square's top-left corner, so half a square is added on each
        // axis: with squareSize 60 and a corner at (120, 240) the tap lands at (150, 270).
        Point p = viewer.board.squareToPoint(square);
        int half = viewer.board.squareSize / 2;
        return new Point(p.x + half, p.y + half);
    }

    private void tap(int square) throws InterruptedException {
        Point p = centre(square);
        touch(viewer.board, p.x, p.y, p.x, p.y);
    }

    private void move(int from, int to) throws InterruptedException {
        // A move is two taps, the piece's square then its target; an illegal pair leaves the
        // position unchanged, as the edit-mode test checks.
        tap(from);
        tap(to);
    }

    private void next(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // All clicks run before a single idle; the tests count on each click moving one ply,
            // so next(2) from the start shows e5.
            viewer.nextMoveButton.performClick();
        }
        idle();
    }

    private void answer(int button) throws InterruptedException {
        // Takes the most recent alert dialog Robolectric recorded; if none was shown the assertion
        // fails here instead of a NullPointerException on the click. The argument is a
        // DialogInterface button constant such as BUTTON_POSITIVE.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(button).performClick();
        idle();
    }

    /** Draws the board on a canvas that records the paints of its paths (arrows) and rectangles. */
    private static final class RecordingCanvas extends Canvas {
        /**
         * Paths keep only their paint, since arrows are counted by colour; rectangles keep their
         * top-left corner, with the colour at the same index of rectColors. The overrides do not
         * call the superclass, so nothing is actually drawn.
         */
        final List<Paint> paths = new ArrayList<>();
        final List<float[]> rects = new ArrayList<>();
        final List<Integer> rectColors = new ArrayList<>();

        @Override
        public void drawPath(Path path, Paint paint) {
            paths.add(paint);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            rects.add(new float[]{left, top});
            rectColors.add(paint.getColor());
        }

        /**
         * A square counts as filled when some rectangle starts exactly at its corner in the given
         * colour; alpha is masked off on both sides, so 0x80FF0000 and 0xFFFF0000 both reduce to
         * 0xFF0000 and match.
         */
        boolean filled(Point square, int rgb) {
            for (int i = 0; i < rects.size(); i++) {
                if (rects.get(i)[0] == square.x && rects.get(i)[1] == square.y
                        && (rectColors.get(i) & 0xFFFFFF) == (rgb & 0xFFFFFF)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Every path is counted as one arrow, compared by RGB with alpha ignored just as in
         * filled.
         */
        int arrows(int rgb) {
            int n = 0;
            for (Paint p : paths) {
                n += (p.getColor() & 0xFFFFFF) == (rgb & 0xFFFFFF) ? 1 : 0;
            }
            return n;
        }
    }

    private RecordingCanvas draw() {
        RecordingCanvas canvas = new RecordingCanvas();
        // drawBoard is called straight on the recording canvas, so the drawing reflects the
        // board's state at once, with no invalidate or idle needed.
        viewer.board.drawBoard(canvas);
        return canvas;
    }

    // ---- Show a game -----------------------------------------------------------------------

    @Test
    public void showsGameWithOpeningCommentsNagsVariationsResultAndMaterial() throws Exception {
        open("games.pgn");
        // The expected text shows the viewer's layout: opening name on its own line, figurines for
        // pieces, the NAG as "!" after ♘f3, each continuation in brackets, and the result on a
        // last line.
        assertEquals("C55 Two Knights Defence\n"
                + "1. e4 Best by test 1... e5 2. ♘f3! (2. f4 exf4 3. ♗c4) (2. ♘c3 ♘f6) 2... ♘c6 3. ♗c4 ♘f6"
                + " 4. ♘g5 d5 5. exd5 ♘a5 6. ♗b5+ c6 7. dxc6 bxc6 8. ♗e2 h6 9. ♘f3 e4 10. ♘e5 ♗d6\n1-0", text());
        assertEquals("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1", boardFen());
        assertFalse(viewer.app.isGameModified());
        // One step onto 1.e4 shows its comment in the comments view.
        next(1);
        assertEquals("Best by test", viewer.commentsView.getText().toString());
        // Nineteen more steps reach ply 20, the final 10...♗d6.
        next(19);
        // White is a pawn up at the end
        assertEquals("♙ ", viewer.materialWhiteView.getText().toString());
        assertEquals("", viewer.materialBlackView.getText().toString());
    }

    // ---- Step one move -----------------------------------------------------------------------

    @Test
    public void stepsOneMoveWithButtonsBoardTapsAndVolumeKeys() throws Exception {
        open("games.pgn");
        viewer.nextMoveButton.performClick();
        idle();
        assertEquals("e4", selected());
        int size = viewer.board.boardSize;
        // A tap at three quarters of the width, half way down, steps forward; the next one at a
        // quarter steps back.
        touch(viewer.board, size * 0.75f, size / 2f, size * 0.75f, size / 2f);
        assertEquals("e5", selected());
        touch(viewer.board, size * 0.25f, size / 2f, size * 0.25f, size / 2f);
        assertEquals("e4", selected());
        // Bound as "1", volume up steps one move forward here, from e4 to e5.
        volumeUp("1");
        assertEquals("e5", selected());
        viewer.previousMoveButton.performClick();
        idle();
        assertEquals("e4", selected());
        // After stepping back the board shows 1.e4 with Black to move and e3 as the en passant
        // square.
        assertEquals("rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1", boardFen());
    }

    // ---- Jump to start / end ---------------------------------------------------------------

    @Test
    public void longPressOnMoveButtonsJumpsToEndAndStart() throws Exception {
        open("games.pgn");
        // A long press on next runs to the last main-line move; a long press on previous returns
        // to ply 0 with nothing selected.
        viewer.nextMoveButton.performLongClick();
        idle();
        assertEquals("♗d6", selected());
        assertEquals(20, game().getPlyCount());
        viewer.previousMoveButton.performLongClick();
        idle();
        assertEquals(0, game().getPlyCount());
        assertEquals("", selected());
    }

    // ---- Five moves ------------------------------------------------------------------------

    @Test
    public void gesturesStepFiveMovesAndStopAtTheEnds() throws Exception {
        open("games.pgn");
        // Each "8" press moves five plies forward: the first lands on ply 5, 3.♗c4, and the fifth
        // would reach ply 25 but stops at the last ply, 20. Each "9" press moves five back, 20 to
        // 15, 10, 5 and 0, where the fifth press stays.
        volumeUp("8");
        assertEquals("♗c4", selected());
        volumeUp("8");
        volumeUp("8");
        volumeUp("8");
        volumeUp("8");
        assertEquals(20, game().getPlyCount());
        volumeUp("9");
        assertEquals(15, game().getPlyCount());
        volumeUp("9");
        volumeUp("9");
        volumeUp("9");
        volumeUp("9");
        assertEquals(0, game().getPlyCount());
    }

    // ---- Choose a variation ----------------------------------------------------------------

    @Test
    public void variationListOffersTheContinuationsAndPlaysTheChosenOne() throws Exception {
        open("games.pgn");
        // A threshold of 1 lets the continuation list appear at any branch; keyboard shortcuts are
        // switched on for the D-pad part.
        prefs().edit().putInt("showVariationListThreshold", 1).putBoolean("useKeyboardShortcuts", true).commit();
        next(2);
        assertEquals(View.GONE, viewer.variationList.getVisibility());
        // At e5, where three continuations follow, the forward press does not step but opens the
        // list, so e5 stays selected.
        next(1);
        ListView list = viewer.variationList;
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("e5", selected());
        assertEquals(3, list.getCount());
        assertEquals("2. ♘f3", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("2. f4", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        assertEquals("2. ♘c3", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
        // Position 1 is 2.f4; choosing it plays the move, hides the list and shows the move text
        // again.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("f4", selected());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, viewer.moveListScroll.getVisibility());
        // D-pad in the list: right plays the selected continuation, left steps back
        viewer.previousMoveButton.performClick();
        // Back to e5 and forward once reopens the list.
        next(1);
        // Selecting position 2 marks 2.♘c3, which D-pad right then plays.
        list.setSelection(2);
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        assertEquals("♘c3", selected());
        viewer.previousMoveButton.performClick();
        next(1);
        // D-pad left from the open list goes back one ply to e4 and hides the list.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        idle();
        assertEquals("e4", selected());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void gesturesJumpBetweenBranchesAndCycleSiblingsWithArrowsForContinuations() throws Exception {
        open("games.pgn");
        next(2);
        // one arrow per continuation: the main one and two variations
        RecordingCanvas canvas = draw();
        // At e5 the board draws one arrow in the main colour and two in the variation colour, for
        // 2.♘f3, 2.f4 and 2.♘c3.
        assertEquals(1, canvas.arrows(viewer.board.mainArrowPaint.getColor()));
        assertEquals(2, canvas.arrows(viewer.board.variationArrowPaint.getColor()));
        // Successive "13" presses go through the moves after e5 in order, f4 then ♘c3, and wrap
        // round to the main ♘f3!.
        volumeUp("13");
        assertEquals("f4", selected());
        volumeUp("13");
        assertEquals("♘c3", selected());
        volumeUp("13");
        assertEquals("♘f3!", selected());
        // next / previous branch point
        viewer.previousMoveButton.performClick();
        // From e5, "6" goes forward to the next branch point; none lies ahead on the main line, so
        // it stops at the last move ♗d6. "5" then goes back to the branch at e5.
        volumeUp("6");
        assertEquals("♗d6", selected());
        volumeUp("5");
        assertEquals("e5", selected());
        viewer.previousMoveButton.performLongClick();
        // From the start, "6" stops at e5, the first branch.
        volumeUp("6");
        assertEquals("e5", selected());
    }

    // ---- Tap the move text -----------------------------------------------------------------

    /**
     * Robolectric's legacy text layout breaks lines but gives one x to whole styled runs and maps
     * every x to a line end; this lays the characters of a line out at a fixed 10 px advance.
     */
    @Implements(Layout.class)
    public static class ShadowTextLayout {
        @RealObject
        private Layout layout;

        @Implementation
        protected float getPrimaryHorizontal(int offset) {
            // x is the offset within its line times 10: offset 43 on a line that starts at 40 lies
            // at x 30.
            return (offset - layout.getLineStart(layout.getLineForOffset(offset))) * 10f;
        }

        @Implementation
        protected int getOffsetForHorizontal(int line, float x) {
            // The inverse of the above: x 30 on that line gives 40 + round(30 / 10) = 43, capped
            // at the line end so an x past the text gives the last offset.
            return Math.min(layout.getLineStart(line) + Math.round(x / 10f), layout.getLineEnd(line));
        }
    }

    private void tapText(String move) throws InterruptedException {
        // Aiming one character into the move keeps the tap inside it rather than on its boundary
        // with the preceding space; a move not in the text gives offset 0.
        int offset = text().indexOf(move) + 1;
        Layout layout = viewer.moveListView.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset);
        // The tap goes to the vertical middle of the line holding that offset.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        touch(viewer.moveListView, x, y, x, y);
    }

    @Test
    public void tappingAMoveInTheTextShowsItsPosition() throws Exception {
        open("games.pgn");
        tapText("♘c6");
        assertEquals("♘c6", selected());
        // ♘c6 is 2...♘c6, the fourth ply.
        assertEquals(4, game().getPlyCount());
        assertEquals("r1bqkbnr/pppp1ppp/2n5/4p3/4P3/5N2/PPPP1PPP/RNBQKB1R w KQkq - 2 3", boardFen());
        // a tap in the variation text follows the variation
        tapText("exf4");
        assertEquals("exf4", selected());
        // Tapping exf4 inside the 2.f4 brackets shows that line's position, with the pawn taken on
        // f4 and White to move.
        assertEquals("rnbqkbnr/pppp1ppp/8/8/4Pp2/8/PPPP2PP/RNBQKBNR w KQkq - 0 3", boardFen());
    }

    // ---- Previous / next / random game -----------------------------------------------------

    @Test
    public void gameButtonsLoadTheNeighbouringGames() throws Exception {
        open("games.pgn");
        // The next-game button moves from game 1, Alpha, to game 2, Gamma.
        viewer.nextGameButton.performClick();
        idle();
        assertEquals("Gamma", game().getWhite());
        assertTrue(text().contains("1. d4 d5 2. c4"));
        viewer.previousGameButton.performClick();
        idle();
        assertEquals("Alpha", game().getWhite());
        // the same from the menu, whose items are there while the button bar is hidden
        menu(R.id.item_show_buttons);
        // Hiding the button bar makes the next and previous game items visible in the menu.
        assertTrue(preparedMenu().findItem(R.id.item_next_game).isVisible());
        menu(R.id.item_next_game);
        assertEquals("Gamma", game().getWhite());
        menu(R.id.item_previous_game);
        assertEquals("Alpha", game().getWhite());
    }

    @Test
    public void leavingAModifiedGameAsksToSaveFirst() throws Exception {
        open("games.pgn");
        menu(R.id.item_edit_mode);
        // d2-d4 from the start is a new first move, so the game becomes modified.
        move(D2, D4);
        assertTrue(viewer.app.isGameModified());
        viewer.nextGameButton.performClick();
        idle();
        // While the question is open, game 1 is still shown.
        assertEquals("Alpha", game().getWhite());
        // Declining the save drops the change and goes on to game 2.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Gamma", game().getWhite());
        assertFalse(viewer.app.isGameModified());
    }

    @Test
    public void savingBeforeTheNextGameStartsTheSaveScreenAndThenGoesOn() throws Exception {
        open("games.pgn");
        menu(R.id.item_edit_mode);
        move(D2, D4);
        viewer.nextGameButton.performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting starts the save screen instead of leaving the game at once.
        Intent save = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveGameActivity_.class.getName(), save.getComponent().getClassName());
        // post-action 1: the next game once saved
        assertEquals("1", save.getAction());
        assertEquals(0, save.getIntExtra("com.talviro.pgnviewer.gameNo", -1));
        // The save activity is built from the very intent the viewer sent and its save item
        // chosen.
        SaveGameActivity saver = Robolectric.buildActivity(SaveGameActivity_.class, save).setup().get();
        shadowOf(saver).clickMenuItem(R.id.item_save_game);
        idle();
        // Its result is delivered back to the list activity, which then goes on to the next game,
        // as the following assertions show.
        shadowOf(activity).receiveResult(save, shadowOf(saver).getResultCode(), shadowOf(saver).getResultIntent());
        idle();
        // The saved file now holds the new first move as a variation.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("(1. d4)"));
        assertEquals("Gamma", game().getWhite());
        assertFalse(viewer.app.isGameModified());
    }

    @Test
    public void freeVersionRefusesGamesFromTheTwentyFirstOn() throws Exception {
        StringBuilder pgn = new StringBuilder();
        // Twenty-one one-move games that differ only in White's name, W0 to W20.
        for (int i = 0; i < 21; i++) {
            pgn.append("[Event \"E\"]\n[White \"W").append(i).append("\"]\n[Black \"B\"]\n[Result \"*\"]\n\n1. e4 *\n\n");
        }
        openText(pgn.toString());
        ListView games = FragmentUtils.getGameListFragment(activity).getListView();
        // Position 20 is the twenty-first game: a dialog is shown and game 1, W0, stays loaded.
        games.performItemClick(null, 20, 20);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("W0", game().getWhite());
        // Position 19, the twentieth game, loads normally.
        games.performItemClick(null, 19, 19);
        idle();
        assertEquals("W19", game().getWhite());
    }

    @Test
    public void randomGameGestureOpensAnotherGame() throws Exception {
        open("games.pgn");
        // Bound as "14", volume up loads a game other than game 1.
        volumeUp("14");
        assertNotEquals("Alpha", game().getWhite());
    }

    // ---- Flip ------------------------------------------------------------------------------

    @Test
    public void flipTurnsTheBoardAndTheOrientationIsKeptForTheNextGame() throws Exception {
        open("games.pgn");
        // e1's corner before flipping, used to tell the orientation apart.
        Point e1 = viewer.board.squareToPoint(4);
        menu(R.id.item_flip_board);
        assertTrue(prefs().getBoolean("flipped", false));
        assertNotEquals(e1, viewer.board.squareToPoint(4));
        // The orientation is stored in "flipped", so the next game also opens turned.
        viewer.nextGameButton.performClick();
        idle();
        assertNotEquals(e1, viewer.board.squareToPoint(4));
        menu(R.id.item_flip_board);
        assertFalse(prefs().getBoolean("flipped", true));
        assertEquals(e1, viewer.board.squareToPoint(4));
    }

    @Test
    public void initialOrientationFollowsPlayerNamesAndResult() throws Exception {
        open("games.pgn");
        Point e1 = viewer.board.squareToPoint(4);
        // Player names are kept one per line; with "Delta" listed, the next game opens turned.
        prefs().edit().putString("playerNames", "\nDelta\n").commit();
        viewer.nextGameButton.performClick();
        idle();
        assertNotEquals(e1, viewer.board.squareToPoint(4));
        prefs().edit().putString("playerNames", "").putString("initialOrientation", "1").commit();
        viewer.previousGameButton.performClick();
        idle();
        // 1-0: White at the bottom
        assertEquals(e1, viewer.board.squareToPoint(4));
        viewer.nextGameButton.performClick();
        idle();
        // 0-1: Black at the bottom
        assertNotEquals(e1, viewer.board.squareToPoint(4));
    }

    // ---- Enter moves -----------------------------------------------------------------------

    @Test
    public void movesEnteredInEditModeBecomeVariationsAndIllegalOnesAreRefused() throws Exception {
        open("games.pgn");
        menu(R.id.item_edit_mode);
        // Playing the existing main move 1.e4 in edit mode just steps onto it, so the game stays
        // unmodified.
        move(E2, E4);
        assertEquals("e4", selected());
        assertFalse(viewer.app.isGameModified());
        viewer.previousMoveButton.performClick();
        idle();
        // A different first move, d4, is added as a variation after e4's comment and marks the
        // game modified.
        move(D2, D4);
        assertEquals("d4", selected());
        assertTrue(viewer.app.isGameModified());
        assertTrue(text().contains("1. e4 Best by test (1. d4) 1... e5"));
        String fen = boardFen();
        // d7-d4 is illegal: position and selection stay as they were.
        move(D7, D4);
        assertEquals(fen, boardFen());
        assertEquals("d4", selected());
        // a piece dragged to its square
        Point from = centre(D7);
        Point to = centre(D5);
        long t = SystemClock.uptimeMillis();
        // A drag is down on the piece, a move to the target and up there; it plays d5 like two
        // taps would.
        viewer.board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.x, from.y, 0));
        viewer.board.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
        viewer.board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to.x, to.y, 0));
        idle();
        assertEquals("d5", selected());
        assertTrue(text().contains("(1. d4 d5) 1... e5"));
    }

    @Test
    public void promotionDialogOffersFourPiecesAndPlaysTheChosenOne() throws Exception {
        open("promotion.pgn");
        // numbering follows the set-up position's move number
        assertEquals("30. ♔d2 ♔d7 31. ♔e3\n*", text());
        menu(R.id.item_edit_mode);
        // The pawn reaching b8 opens a dialog listing four pieces.
        move(B7, B8);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ListView pieces = dialog.findViewById(R.id.pieceList);
        assertEquals(4, pieces.getCount());
        // Position 3 is the knight: the board shows a knight on b8, and the move is added as a
        // variation of 30.♔d2.
        pieces.performItemClick(null, 3, 3);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("b8=♘", selected());
        assertEquals("1N2k3/8/8/8/8/8/8/4K3 b - - 0 30", boardFen());
        assertEquals("30. ♔d2 (30. b8=♘) 30... ♔d7 31. ♔e3\n*", text());
    }

    // ---- Modes ----------------------------------------------------------------------------

    @Test
    public void modeMenuAndGestureSwitchBetweenViewEditAndGuess() throws Exception {
        open("games.pgn");
        // the mode is told a second after the viewer first shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("View mode", ShadowToast.getTextOfLatestToast());
        next(1);
        menu(R.id.item_edit_mode);
        // Edit mode is set both on the board and on the move text, and the text stays visible.
        assertEquals(OpMode.EDIT, viewer.board.opMode);
        assertTrue(viewer.moveListView.editMode);
        assertEquals(View.VISIBLE, viewer.moveListScroll.getVisibility());
        menu(R.id.item_guess_the_move_mode);
        assertEquals(OpMode.GUESS_THE_MOVE, viewer.board.opMode);
        // the moves to come are hidden
        assertEquals(View.GONE, viewer.moveListScroll.getVisibility());
        // The prepared menu marks guess mode as checked.
        assertTrue(preparedMenu().findItem(R.id.item_guess_the_move_mode).isChecked());
        menu(R.id.item_view_mode);
        assertEquals(OpMode.VIEW, viewer.board.opMode);
        assertEquals(View.VISIBLE, viewer.moveListScroll.getVisibility());
        // View mode is stored as 0 under "opMode".
        assertEquals(0, prefs().getInt("opMode", -1));
        // Bound as "12", volume up cycles view, edit and guess mode, announcing each with a toast.
        volumeUp("12");
        assertEquals(OpMode.EDIT, viewer.board.opMode);
        assertEquals("Edit mode", ShadowToast.getTextOfLatestToast());
        volumeUp("12");
        assertEquals(OpMode.GUESS_THE_MOVE, viewer.board.opMode);
        volumeUp("12");
        assertEquals(OpMode.VIEW, viewer.board.opMode);
        assertEquals("View mode", ShadowToast.getTextOfLatestToast());
    }

    // ---- Guess the move -------------------------------------------------------------------

    @Test
    public void guessModeRefusesWrongMovesPlaysRightOnesAndGivesHints() throws Exception {
        open("games.pgn");
        menu(R.id.item_guess_the_move_mode);
        // The hint marks e2, the square of the expected move 1.e4.
        activity.findViewById(R.id.hint).performClick();
        idle();
        assertEquals(E2, viewer.board.hintSquare);
        // A move other than the one in the game is refused with a toast and leaves ply 0.
        move(D2, D4);
        assertEquals("Wrong move", ShadowToast.getTextOfLatestToast());
        assertEquals(0, game().getPlyCount());
        move(E2, E4);
        assertEquals("e4", game().getCurrentMove().getMoveString());
        // the game's reply follows
        waitFor(() -> game().getPlyCount() == 2);
        // After the right move the viewer plays the game's reply itself, which waitFor lets
        // happen, bringing the game to ply 2.
        assertEquals("e5", game().getCurrentMove().getMoveString());
    }

    // ---- Autoplay -------------------------------------------------------------------------

    @Test
    public void autoplayPlaysMovesUntilStopped() throws Exception {
        open("games.pgn");
        // The play button toggles autoplay; each toggle shows a toast.
        viewer.playButton.performClick();
        idle();
        assertEquals("Autoplay started", ShadowToast.getTextOfLatestToast());
        // Autoplay advances on timed steps, so looper time must pass for two plies to appear.
        waitFor(() -> game().getPlyCount() >= 2);
        assertTrue(game().getPlyCount() >= 2);
        viewer.playButton.performClick();
        idle();
        assertEquals("Autoplay stopped", ShadowToast.getTextOfLatestToast());
        // After stopping, 1.2 s of real time and 2 s of looper time pass without any further move.
        int ply = game().getPlyCount();
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ply, game().getPlyCount());
    }

    // ---- Tree edits -----------------------------------------------------------------------

    @Test
    public void treeEditsPromoteDeleteAndInsertNullMoves() throws Exception {
        open("games.pgn");
        menu(R.id.item_edit_mode);
        next(2);
        volumeUp("13");
        assertEquals("f4", selected());
        // Promoting f4 makes it the main line, and the old main move ♘f3! with its moves becomes a
        // variation.
        menu(R.id.item_promote_variation);
        assertTrue(viewer.app.isGameModified());
        assertTrue(text(), text().contains("1... e5 2. f4 (2. ♘f3! ♘c6"));
        // Two more "13" presses from f4 reach ♘c3.
        volumeUp("13");
        volumeUp("13");
        assertEquals("♘c3", selected());
        menu(R.id.item_delete_current_variation);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(text(), text().contains("♘c3"));
        // Once its variation is deleted, the selection falls back to e5.
        assertEquals("e5", selected());
        next(1);
        // From f4, deleting to the end removes exf4 and 3.♗c4 while the old main line stays as a
        // variation.
        menu(R.id.item_delete_moves_until_end);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("f4", selected());
        assertTrue(text(), text().contains("1... e5 2. f4 (2. ♘f3! ♘c6"));
        assertFalse(text(), text().contains("exf4"));
        // A null move, shown as "--", is inserted as Black's second move.
        menu(R.id.item_insert_null_move);
        assertEquals("--", selected());
        menu(R.id.item_delete_previous_moves);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(text(), text().contains("e4"));
        assertTrue(text(), text().contains("2... --"));
        // After the earlier moves are deleted the game starts from the position after 2.f4 and the
        // null move, with White to move at move 3.
        assertEquals("rnbqkbnr/pppp1ppp/8/4p3/4PP2/8/PPPP2PP/RNBQKBNR w KQkq - 0 3", boardFen());
    }

    // ---- Coloured squares and arrows ------------------------------------------------------

    @Test
    public void colouredSquaresAndArrowsAreDrawnAndCanBeMarkedAndCleared() throws Exception {
        open("games.pgn");
        // Five steps reach 3.♗c4, whose marks are a green d5, a red e4 and one green arrow.
        next(5);
        RecordingCanvas canvas = draw();
        assertTrue(canvas.filled(viewer.board.squareToPoint(D5), BoardColor.G.getArgb()));
        assertTrue(canvas.filled(viewer.board.squareToPoint(E4), BoardColor.R.getArgb()));
        assertEquals(1, canvas.arrows(BoardColor.G.getArgb()));
        menu(R.id.item_show_color_bar);
        assertEquals(View.VISIBLE, viewer.coloringButtonBar.getVisibility());
        // The red button puts the board in red colour mode, where a tap colours a square and a
        // swipe draws an arrow.
        activity.findViewById(R.id.colorRed).performClick();
        idle();
        assertEquals(Board.ColorMode.RED, viewer.board.colorMode);
        tap(A3);
        Point from = centre(G1);
        Point to = centre(F3);
        touch(viewer.board, from.x, from.y, to.x, to.y);
        canvas = draw();
        assertTrue(canvas.filled(viewer.board.squareToPoint(A3), BoardColor.R.getArgb()));
        assertEquals(1, canvas.arrows(BoardColor.R.getArgb()));
        assertTrue(viewer.app.isGameModified());
        // the marks are kept in the move's comment
        assertTrue(game().toPgn().contains("Ra3"));
        // The new marks are written into the move's comment text, which toPgn returns.
        assertTrue(game().toPgn().contains("Rg1f3"));
        // Clearing removes every red mark of this move, the earlier red e4 included, and leaves
        // the green ones.
        viewer.clearColorButton.performClick();
        canvas = draw();
        assertFalse(canvas.filled(viewer.board.squareToPoint(A3), BoardColor.R.getArgb()));
        assertFalse(canvas.filled(viewer.board.squareToPoint(E4), BoardColor.R.getArgb()));
        assertEquals(0, canvas.arrows(BoardColor.R.getArgb()));
        assertTrue(canvas.filled(viewer.board.squareToPoint(D5), BoardColor.G.getArgb()));
        assertFalse(game().toPgn().contains("Ra3"));
    }

    // ---- Display toggles ------------------------------------------------------------------

    @Test
    public void displayMenuTogglesThePanels() throws Exception {
        open("games.pgn");
        menu(R.id.item_show_moves);
        assertEquals(View.GONE, viewer.moveListScroll.getVisibility());
        menu(R.id.item_show_moves);
        assertEquals(View.VISIBLE, viewer.moveListScroll.getVisibility());
        // The material panel starts hidden.
        assertEquals(View.GONE, viewer.materialLayout.getVisibility());
        menu(R.id.item_show_material);
        assertEquals(View.VISIBLE, viewer.materialLayout.getVisibility());
        // This hides the button bar openText switched on.
        menu(R.id.item_show_buttons);
        assertEquals(View.GONE, viewer.buttonBar.getVisibility());
        menu(R.id.item_show_comments);
        assertFalse(text().contains("Best by test"));
        menu(R.id.item_show_comments);
        assertTrue(text().contains("Best by test"));
        menu(R.id.item_show_color_bar);
        assertEquals(View.VISIBLE, viewer.coloringButtonBar.getVisibility());
        // The display submenu's check marks follow the panels just toggled.
        Menu display = preparedMenu().findItem(R.id.item_display).getSubMenu();
        assertTrue(display.findItem(R.id.item_show_moves).isChecked());
        assertTrue(display.findItem(R.id.item_show_material).isChecked());
        assertFalse(display.findItem(R.id.item_show_buttons).isChecked());
        assertTrue(display.findItem(R.id.item_show_comments).isChecked());
        assertTrue(display.findItem(R.id.item_show_color_bar).isChecked());
    }

    @Test
    public void boardSizePreferenceResizesTheShownBoardAtOnce() throws Exception {
        open("games.pgn");
        int full = viewer.board.getWidth();
        assertTrue(full > 0);
        prefs().edit().putInt("boardSizePortrait", 60).commit();
        idle();
        // The new preference applies without reopening; integer arithmetic gives, for a full width
        // of 1080, 1080 * 60 / 100 = 648.
        assertEquals(full * 60 / 100, viewer.board.getWidth());
    }

    // ---- State kept across recreation -----------------------------------------------------

    @Test
    public void recreationKeepsGameMoveModeAndOrientation() throws Exception {
        open("games.pgn");
        next(3);
        menu(R.id.item_edit_mode);
        menu(R.id.item_flip_board);
        String fen = boardFen();
        // recreate destroys and rebuilds the activity, so activity and viewer are fetched again.
        controller.recreate();
        activity = controller.get();
        idle();
        viewer = FragmentUtils.getGameViewerFragment(activity);
        assertEquals(fen, boardFen());
        // The third ply, ♘f3!, is still selected after recreation.
        assertEquals("♘f3!", selected());
        assertEquals(OpMode.EDIT, viewer.board.opMode);
        assertFalse(viewer.board.flipped);
    }

    // ---- Board accessibility --------------------------------------------------------------

    @Test
    public void squaresAreReadAndClickedThroughAccessibility() throws Exception {
        open("games.pgn");
        // The provider gives each square a virtual node numbered like the constants above.
        AccessibilityNodeProvider squares = viewer.board.getAccessibilityNodeProvider();
        // An occupied square reads its name and piece; an empty one only its name.
        assertEquals("e1 white king", squares.createAccessibilityNodeInfo(4).getContentDescription().toString());
        assertEquals("e4", squares.createAccessibilityNodeInfo(E4).getContentDescription().toString());
        menu(R.id.item_edit_mode);
        // Two accessibility clicks, piece then target, play a move in edit mode just as taps do.
        squares.performAction(E2, AccessibilityNodeInfo.ACTION_CLICK, null);
        squares.performAction(E4, AccessibilityNodeInfo.ACTION_CLICK, null);
        idle();
        assertEquals("e4", selected());
    }
}
