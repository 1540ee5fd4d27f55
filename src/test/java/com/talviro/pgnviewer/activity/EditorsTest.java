package com.talviro.pgnviewer.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import com.talviro.chess.view.Board;
import com.talviro.pgnviewer.R;

@RunWith(RobolectricTestRunner.class)
public class EditorsTest {
    File file;

    static void idle() throws Exception { for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); } }

    GameListActivity open(String resource) throws Exception {
        file = new File(Files.createTempDirectory("edit").toFile(), "games.pgn");
        try (InputStream in = getClass().getResourceAsStream("/edit/" + resource)) {
            Files.copy(in, file.toPath());
        }
        GameListActivity a = Robolectric.buildActivity(GameListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        idle();
        return a;
    }

    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static void tap(Board board, int square) {
        android.graphics.Point p = board.squareToPoint(square);
        int half = board.getWidth() / 16;
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x + half, p.y + half, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p.x + half, p.y + half, 0));
    }

    void step(String name, java.util.concurrent.Callable<Object> c) {
        try { System.out.println("== " + name + ": " + c.call()); } catch (Throwable t) { System.out.println("== " + name + " FAILED"); t.printStackTrace(System.out); }
    }

    @Test
    public void explore() throws Exception {
        GameListActivity a = open("three.pgn");
        step("annotation", () -> {
            a.handleMenuItem(R.id.item_edit_annotation); idle();
            Intent i = shadowOf(a).getNextStartedActivity();
            AnnotationEditorActivity e = Robolectric.buildActivity(AnnotationEditorActivity.class, i).setup().get();
            AnnotationEditorFragment f = unnamed.FragmentUtils.getAnnotationEditorFragment(e);
            String r = i + " label=" + f.moveLabel.getText() + " pre=" + f.preMoveComment.getText() + " post=" + f.postMoveComment.getText();
            f.preMoveComment.setText("before");
            f.postMoveComment.setText("after");
            f.moveSymbolSpinner.setSelection(1); f.evaluationSymbolSpinner.setSelection(5); idle();
            e.onSetAnnotationClick(null);
            shadowOf(a).receiveResult(i, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent()); idle();
            return r + "\n" + a.app.getPgn().get() + " mod=" + a.app.modified;
        });
        step("position", () -> {
            a.handleMenuItem(R.id.item_edit_position); idle();
            Intent i = shadowOf(a).getNextStartedActivity();
            PositionEditorActivity_ e = Robolectric.buildActivity(PositionEditorActivity_.class, i).setup().get();
            idle(); layout(e);
            PositionEditorFragment f = (PositionEditorFragment) e.getSupportFragmentManager().findFragmentById(R.id.position_editor);
            String r = i + " " + i.getExtras() + " fen=" + f.position.toFen() + " board=" + f.board.getWidth();
            f.initialClearButton.performClick();
            r += "\ncleared " + f.position.toFen() + " legal=" + f.positionLegal + " err=" + f.error_text.getVisibility() + " btn=" + f.setPositionButton.isEnabled();
            f.kingView.performClick(); tap(f.board, 4); tap(f.board, 60);
            f.queenView.performClick(); tap(f.board, 3);
            r += "\nplaced " + f.position.toFen() + " legal=" + f.positionLegal;
            e.onOptionsItemSelected(new RoboMenuItem(R.id.item_position_settings)); idle();
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            r += "\ndialog=" + d;
            ((android.widget.RadioButton) d.findViewById(R.id.position_color_black)).setChecked(true);
            ((android.widget.EditText) d.findViewById(R.id.position_move_number)).setText("12");
            ((android.app.AlertDialog) d).getButton(-1).performClick(); idle();
            r += "\nsettings " + f.position.toFen() + " legal=" + f.positionLegal;
            f.setPositionButton.performClick(); idle();
            r += "\nresult " + shadowOf(e).getResultCode() + " " + shadowOf(e).getResultIntent();
            shadowOf(a).receiveResult(i, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent()); idle();
            return r + "\n" + a.app.getPgn().get() + " " + a.app.getCurrentGame().get().getBoardPosition().toFen();
        });
        step("chess960", () -> {
            a.handleMenuItem(R.id.item_edit_position); idle();
            Intent i = shadowOf(a).getNextStartedActivity();
            PositionEditorActivity_ e = Robolectric.buildActivity(PositionEditorActivity_.class, i).setup().get();
            idle();
            PositionEditorFragment f = (PositionEditorFragment) e.getSupportFragmentManager().findFragmentById(R.id.position_editor);
            ((android.widget.CheckBox) e.findViewById(R.id.chess960Enabled)).setChecked(true);
            String r = "enabled=" + f.chess960Picker.isEnabled();
            f.chess960Picker.setValue(518);
            new unnamed.Chess960ValueListener(f).onValueChange(f.chess960Picker, 0, 518);
            return r + " " + f.position.toFen();
        });
    }
}
