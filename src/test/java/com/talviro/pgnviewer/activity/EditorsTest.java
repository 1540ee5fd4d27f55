/*
 * Drives the main game screen through Robolectric to test the annotation editor and the position
 * editor. open copies the test resource /edit/three.pgn into a fresh temp file and starts
 * GameListActivity on it. A menu action starts an editor activity, and its intent is captured in
 * sent. The test then builds that activity from the captured intent, edits through its fragment,
 * and hands the finished editor's result back with returnResult. After that, assertions read the
 * main screen's PGN text, its current game and its modified flag. In the large-land configuration
 * the annotation editor is instead a pane on the main screen, and no activity is started.
 */
package com.talviro.pgnviewer.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.chess.view.Board;
import com.talviro.pgnviewer.R;
import unnamed.FragmentUtils;

/**
 * The annotation editor and the position editor, opened from the main screen's menu items; their results are fed
 * back to the main screen as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorsTest {
    /**
     * Set by open, which every test calls first; all menu actions and result deliveries go through
     * this activity.
     */
    GameListActivity a;

    /**
     * Alternates a looper drain with a 20 ms real sleep, 20 times, about 400 ms in all. This runs
     * work that reaches the main looper a little later, not only what is queued at the moment of
     * the call.
     */
    static void idle() throws Exception { for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); } }

    void open() throws Exception {
        // Every call makes its own temp directory, so tests never share or overwrite each other's
        // copy of the game file.
        File file = new File(Files.createTempDirectory("edit").toFile(), "games.pgn");
        try (InputStream in = getClass().getResourceAsStream("/edit/three.pgn")) {
            Files.copy(in, file.toPath());
        }
        // setup() takes the activity through create, start and resume, and the VIEW intent with a
        // file URI gives it the copied game to show.
        a = Robolectric.buildActivity(GameListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        idle();
        // Drops any activity recorded during start-up, so the next getNextStartedActivity returns
        // only what the test's own menu action starts.
        shadowOf(a).clearNextStartedActivities();
    }

    /** Opens the position editor from the menu; returns its fragment, laid out so the board can be tapped. */
    PositionEditorFragment positionEditor() throws Exception {
        // The menu item must start the position editor; idle lets the start be recorded before it
        // is read.
        a.handleMenuItem(R.id.item_edit_position);
        idle();
        // Stored in the field so returnResult later pairs the editor's answer with this exact
        // request.
        sent = shadowOf(a).getNextStartedActivity();
        // The menu has to start PositionEditorActivity_ itself, the same class the test then
        // builds from the captured intent.
        assertEquals(PositionEditorActivity_.class.getName(), sent.getComponent().getClassName());
        editor = Robolectric.buildActivity(PositionEditorActivity_.class, sent).setup().get();
        idle();
        View root = editor.getWindow().getDecorView();
        // An explicit 1080 by 1920 measure and layout of the whole window gives the board a real
        // size. tap needs that size for its square coordinates and touch offsets.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // The fragment holds the board, piece buttons and legality state that the tests drive and
        // check.
        return (PositionEditorFragment) editor.getSupportFragmentManager().findFragmentById(R.id.position_editor);
    }

    /**
     * Request intent of the editor last started from the main screen; returnResult answers it, so
     * it must be set before that call.
     */
    Intent sent;
    /**
     * Position editor activity built by positionEditor; tests use it for its options menu, its
     * finishing state and its result.
     */
    PositionEditorActivity_ editor;

    /**
     * Squares are numbered from 0, as the FENs the tests expect show: 4 is e1, 7 is h1, 8 is a2
     * and 60 is e8.
     */
    static void tap(Board board, int square) throws Exception {
        android.graphics.Point p = board.squareToPoint(square);
        // A sixteenth of the board's width is half the width of one of eight columns, for example
        // 67 on a 1080-pixel board. It is added to both coordinates of the point squareToPoint
        // returns.
        int half = board.getWidth() / 16;
        // A down at time 0 and an up at time 10 on the same spot make a tap rather than a drag;
        // idle then lets the board's handling finish.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x + half, p.y + half, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p.x + half, p.y + half, 0));
        idle();
    }

    /**
     * Delivers the editor's result code and data to the main screen as the system's
     * onActivityResult would, matched through sent to the right request. The editor must already
     * have set its result and finished.
     */
    void returnResult(Activity from) throws Exception {
        shadowOf(a).receiveResult(sent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    @Test
    public void annotationEditorWritesCommentsAndNagsIntoTheMoveText() throws Exception {
        open();
        // Steps one move forward, so the current move is 1.e4 and the annotation is attached to
        // it.
        FragmentUtils.getGameViewerFragment(a).nextMoveButton.performClick();
        idle();
        a.handleMenuItem(R.id.item_edit_annotation);
        sent = shadowOf(a).getNextStartedActivity();
        AnnotationEditorActivity e = Robolectric.buildActivity(AnnotationEditorActivity.class, sent).setup().get();
        AnnotationEditorFragment f = FragmentUtils.getAnnotationEditorFragment(e);
        assertEquals("1.e4", f.moveLabel.getText().toString());
        f.preMoveComment.setText("before");
        f.postMoveComment.setText("after");
        // Both symbols are picked by their position in the spinners' own adapters, so these lists
        // must contain "!?" and "±".
        f.moveSymbolSpinner.setSelection(f.moveSymbolAdapter.getPosition("!?"));
        f.evaluationSymbolSpinner.setSelection(f.evaluationAdapter.getPosition("\u00b1"));
        idle();
        // Called with a null view; the editor has to store its result and finish for the round
        // trip below to work.
        e.onSetAnnotationClick(null);
        assertTrue(e.isFinishing());
        returnResult(e);
        String pgn = a.app.getPgn().get();
        // In PGN, !? is written as NAG $5 and ± as $16. The pre-move comment comes before the move
        // number, and the post-move comment after the NAGs.
        assertTrue(pgn, pgn.contains("{before} 1. e4 $5 $16 {after} e5"));
        assertTrue(a.app.modified);
        // opened again, the editor shows what was stored
        a.handleMenuItem(R.id.item_edit_annotation);
        // A fresh editor built from the new start intent must show the stored symbols and comment,
        // not empty fields.
        f = FragmentUtils.getAnnotationEditorFragment(Robolectric.buildActivity(AnnotationEditorActivity.class, shadowOf(a).getNextStartedActivity()).setup().get());
        assertEquals("!?", f.moveSymbolSpinner.getSelectedItem().toString());
        assertEquals("\u00b1", f.evaluationSymbolSpinner.getSelectedItem().toString());
        assertEquals("after", f.postMoveComment.getText().toString());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void annotationEditorInTheDualPaneFragment() throws Exception {
        open();
        FragmentUtils.getGameViewerFragment(a).nextMoveButton.performClick();
        idle();
        a.handleMenuItem(R.id.item_edit_annotation);
        idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        AnnotationEditorFragment f = FragmentUtils.getAnnotationEditorFragment(a);
        assertTrue(f.isVisible());
        f.postMoveComment.setText("pane comment");
        // In this layout the main screen's own handler applies the pane's contents, with no result
        // round trip.
        a.onSetAnnotationClick(null);
        idle();
        assertTrue(a.app.getPgn().get().contains("1. e4 {pane comment} e5"));
        assertTrue(a.app.modified);
    }

    @Test
    public void positionSetUpInTheEditorComesBackAsThatFen() throws Exception {
        open();
        PositionEditorFragment f = positionEditor();
        // The editor opens on the main screen's current position, which must be the standard start
        // here.
        assertEquals(new ChessPosition().toFen(), f.position.toFen());
        // Empties the board, then builds the position: white king on e1 (4), white rook on h1 (7),
        // then a switch to black and the black king on e8 (60).
        f.initialClearButton.performClick();
        f.kingView.performClick();
        tap(f.board, 4);
        f.rookView.performClick();
        tap(f.board, 7);
        f.whiteBlackButton.performClick();
        f.kingView.performClick();
        tap(f.board, 60);
        // In the settings dialog, White short castling, Black to move and move number 12 become
        // the FEN fields "b K - 0 12".
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.item_position_settings));
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.position_white_castle_short)).setChecked(true);
        ((RadioButton) d.findViewById(R.id.position_color_black)).setChecked(true);
        ((EditText) d.findViewById(R.id.position_move_number)).setText("12");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The dialog's changes must leave the position legal; otherwise the set button below would
        // not return it.
        assertTrue(f.positionLegal);
        f.setPositionButton.performClick();
        assertTrue(editor.isFinishing());
        returnResult(editor);
        assertEquals("4k3/8/8/8/8/8/8/4K2R b K - 0 12", a.app.getCurrentGame().get().getBoardPosition().toFen());
        // The new game records its custom start as a FEN tag in the stored PGN.
        assertTrue(a.app.getPgn().get().contains("[FEN \"4k3/8/8/8/8/8/8/4K2R b K - 0 12\"]"));
        assertTrue(a.app.modified);
    }

    @Test
    public void illegalPositionsAreRefused() throws Exception {
        open();
        PositionEditorFragment f = positionEditor();
        f.initialClearButton.performClick();
        // An empty board has no kings, so it must already count as illegal.
        assertFalse(f.positionLegal);
        f.kingView.performClick();
        tap(f.board, 4);
        // The king stays selected, so a second tap puts another white king on e8 instead of a
        // black one.
        tap(f.board, 60);
        // two white kings and no black one
        assertFalse(f.positionLegal);
        assertEquals(View.VISIBLE, f.error_text.getVisibility());
        assertFalse(f.setPositionButton.isEnabled());
        // A direct call gets past the disabled button, and the editor must still refuse to finish.
        editor.onSetPositionClick(null);
        assertFalse(editor.isFinishing());
        // the side not to move in check
        f.setFen("4k3/8/8/8/8/8/8/4KR2 w - - 0 1");
        // The rook on e1 attacks the king on e8 along the open e-file with White to move, so
        // Black, the side not to move, stands in check.
        f.setFen("4k3/8/8/8/8/8/8/4R1K1 w - - 0 1");
        assertFalse(f.positionLegal);
        // The same board with Black to move is legal, because the check is now on the side to
        // move. INVISIBLE hides the error but keeps its layout space.
        f.setFen("4k3/8/8/8/8/8/8/4R1K1 b - - 0 1");
        assertTrue(f.positionLegal);
        assertEquals(View.INVISIBLE, f.error_text.getVisibility());
    }

    @Test
    public void deselectedBlackPieceTapEmptiesTheSquareAsWithWhite() throws Exception {
        open();
        PositionEditorFragment f = positionEditor();
        // The second click on the king deselects it. A tap with no piece selected then empties
        // square 8 (a2): the FEN's rank-2 field "1PPPPPPP" shows the white pawn gone, just as for
        // a white selection.
        f.whiteBlackButton.performClick();
        f.kingView.performClick();
        f.kingView.performClick();
        tap(f.board, 8);
        assertEquals("rnbqkbnr/pppppppp/8/8/8/8/1PPPPPPP/RNBQKBNR w KQkq - 0 1", f.position.toFen());
    }

    @Test
    public void chess960StartPositionsAreChosenByNumber() throws Exception {
        open();
        PositionEditorFragment f = positionEditor();
        // Ticking the chess960 box in the editor's layout enables the picker, which starts at 518,
        // the standard starting setup among the 960 numbered positions.
        CheckBox enabled = editor.findViewById(R.id.chess960Enabled);
        enabled.setChecked(true);
        assertTrue(f.chess960Picker.isEnabled());
        assertEquals(518, f.chess960Picker.getValue());
        f.chess960Picker.setValue(0);
        // NumberPicker.setValue does not call the value-change listener, so the test calls it
        // itself with the old value 518 and the new value 0.
        shadowOf(f.chess960Picker).getOnValueChangeListener().onValueChange(f.chess960Picker, 518, 0);
        assertEquals(new ChessPosition(ChessPosition.chess960Fen(0)).toFen(), f.position.toFen());
        // Number 0 puts bishops on a and b, queen on c, knights on d and e, then rook, king, rook,
        // mirrored for Black.
        assertTrue(f.position.toFen().startsWith("bbqnnrkr/pppppppp/8/8/8/8/PPPPPPPP/BBQNNRKR w"));
        f.setPositionButton.performClick();
        returnResult(editor);
        // Once the result is delivered, the main screen's current game starts from that chess960
        // position.
        assertTrue(a.app.getCurrentGame().get().getBoardPosition().toFen().startsWith("bbqnnrkr/pppppppp/8/8/8/8/PPPPPPPP/BBQNNRKR w"));
    }

    @Test
    public void enPassantSquareFromTheSettingsDialogKeptOnlyWhereACaptureIsPossible() throws Exception {
        open();
        PositionEditorFragment f = positionEditor();
        // The white pawn on e5 stands beside a black pawn on d5, so d6 is the square where an en
        // passant capture could happen.
        f.setFen("4k3/8/8/3pP3/8/8/8/4K3 w - - 0 1");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.item_position_settings));
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) d.findViewById(R.id.enpassant)).setSelection(4);
        idle();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("4k3/8/8/3pP3/8/8/8/4K3 w - d6 0 1", f.position.toFen());
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.item_position_settings));
        idle();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reopening the dialog must preselect the stored square rather than reset the spinner.
        assertEquals("d6", ((android.widget.Spinner) d.findViewById(R.id.enpassant)).getSelectedItem().toString());
        ((android.widget.Spinner) d.findViewById(R.id.enpassant)).setSelection(1);
        idle();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // a6 has no pawn to capture on it: the square is dropped and the position stays legal
        assertEquals("4k3/8/8/3pP3/8/8/8/4K3 w - - 0 1", f.position.toFen());
        assertTrue(f.positionLegal);
    }
}
