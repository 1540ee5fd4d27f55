package com.talviro.pgnviewer.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

import com.talviro.pgnviewer.R;
import unnamed.FragmentUtils;

@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {
    static void idle() throws Exception { for (int i = 0; i < 20; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(30); } }

    GameListActivity open3() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "three.pgn");
        try (FileWriter w = new FileWriter(f)) {
            for (int i = 1; i <= 3; i++)
                w.write("[Event \"E" + i + "\"]\n[Site \"S" + i + "\"]\n[White \"W" + i + "\"]\n[Black \"B" + i + "\"]\n[Result \"1-0\"]\n\n1. e4 e5 1-0\n\n");
        }
        GameListActivity a = Robolectric.buildActivity(GameListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(f))).setup().get();
        idle();
        return a;
    }

    static void dump(GameListActivity a, String w) {
        androidx.fragment.app.Fragment gl = FragmentUtils.getGameListFragment(a), gv = FragmentUtils.getGameViewerFragment(a);
        System.out.println(w + ": list visible=" + gl.isVisible() + " hidden=" + gl.isHidden() + "; viewer visible=" + gv.isVisible() + " hidden=" + gv.isHidden()
            + " drawerOpen=" + ((androidx.drawerlayout.widget.DrawerLayout) a.findViewById(R.id.drawer_layout)).isDrawerOpen(8388611) + " modified=" + a.app.modified + " title=" + a.getTitle());
    }

    @Test
    public void explore2() throws Exception {
        GameListActivity a = open3();
        a.app.modified = false;
        a.handleMenuItem(R.id.item_show_gamelist); idle();
        ListView list = a.findViewById(android.R.id.list);
        shadowOf(list).performItemClick(2); idle();
        dump(a, "clicked 2 unmodified");
        System.out.println("game=" + a.app.getCurrentGame().get().getWhite() + " abtitle=" + a.getSupportActionBar().getTitle() + " sub=" + a.getSupportActionBar().getSubtitle());
        System.out.println("cache files: " + java.util.Arrays.toString(listAll(a.getCacheDir())));
        a.handleMenuItem(R.id.item_show_gamelist); idle();
        android.widget.EditText ft = a.findViewById(R.id.filter_text);
        System.out.println("filter vis=" + ft.getVisibility());
        ft.setText("W2"); idle();
        System.out.println("filtered rows=" + list.getAdapter().getCount() + " first=" + list.getAdapter().getItem(0));
        // restart: restore
        GameListActivity b = Robolectric.buildActivity(GameListActivity.class).setup().get(); idle();
        dump(b, "restart");
        System.out.println("restart game=" + (b.app.getCurrentGame().isPresent() ? b.app.getCurrentGame().get().getWhite() : null) + " saved=" + b.settings.getSavedIndex(b.app.currentUri));
    }
    static java.util.List<String> all = new java.util.ArrayList<>();
    static Object[] listAll(File d) { java.util.List<String> r = new java.util.ArrayList<>(); walk(d, r); return r.toArray(); }
    static void walk(File d, java.util.List<String> r) { File[] fs = d.listFiles(); if (fs == null) return; for (File f : fs) { r.add(f.getPath()); walk(f, r);} }

    @Test
    public void explore3() throws Exception {
        GameListActivity a = open3();
        dump(a, "opened");
        // J5
        a.handleMenuItem(R.id.item_open_file);
        Intent pick = shadowOf(a).getNextStartedActivity();
        System.out.println("pick=" + pick + " req=" + shadowOf(a).getNextStartedActivityForResult());
        File f = new File(a.getCacheDir(), "one.pgn");
        try (FileWriter w = new FileWriter(f)) { w.write("[White \"X\"]\n[Black \"Y\"]\n[Result \"*\"]\n\n1. c4 *\n"); }
        shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        idle();
        dump(a, "after open");
        System.out.println("uri=" + a.app.currentUri + " game=" + (a.app.getCurrentGame().isPresent() ? a.app.getCurrentGame().get().getWhite() : null));
        ListView list = a.findViewById(android.R.id.list);
        System.out.println("rows=" + list.getAdapter().getCount());
        // J31 home
        android.view.MenuItem home = new org.robolectric.fakes.RoboMenuItem(android.R.id.home);
        a.onOptionsItemSelected(home); idle();
        dump(a, "home");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        dump(a, "home+2s");
        androidx.drawerlayout.widget.DrawerLayout dl = a.findViewById(R.id.drawer_layout);
        android.view.View dv = a.findViewById(R.id.drawer_list);
        System.out.println("visible=" + dl.isDrawerVisible(8388611) + " lock=" + dl.getDrawerLockMode(8388611) + " dl w=" + dl.getWidth() + " dv left=" + dv.getLeft() + " w=" + dv.getWidth() + " attached=" + dl.isAttachedToWindow());
        a.getOnBackPressedDispatcher().onBackPressed(); idle();
        dump(a, "back closes drawer");
        // J29
        ListView drawer = a.findViewById(R.id.drawer_list);
        int before = drawer.getAdapter().getCount();
        android.view.View row = drawer.getAdapter().getView(0, null, drawer);
        android.widget.Spinner sp = row.findViewById(R.id.drawer_mode_spinner);
        sp.getOnItemSelectedListener().onItemSelected(sp, null, 1, 1); idle();
        System.out.println("mode=" + a.settings.getOpMode() + " rows " + before + " -> " + drawer.getAdapter().getCount() + " viewerMode=" + FragmentUtils.getGameViewerFragment(a).opMode);
        // J32
        a.handleMenuItem(R.id.item_show_gamelist); idle();
        dump(a, "toggle");
        com.talviro.chess.pgn.wrapper.ChessGame g = a.app.getCurrentGame().get();
        System.out.println("ply before=" + g.getPlyCount());
        a.settings.setString("volumeUp", "2");
        boolean h = a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP)); idle();
        System.out.println("vol handled=" + h + " ply after=" + a.app.getCurrentGame().get().getPlyCount());
        a.settings.setBoolean("useKeyboardShortcuts", true);
        a.onKeyUp(android.view.KeyEvent.KEYCODE_DPAD_RIGHT, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DPAD_RIGHT)); idle();
        System.out.println("right ply after=" + a.app.getCurrentGame().get().getPlyCount());
        a.onKeyUp(android.view.KeyEvent.KEYCODE_DPAD_LEFT, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_DPAD_LEFT)); idle();
        System.out.println("left ply after=" + a.app.getCurrentGame().get().getPlyCount());
        a.getOnBackPressedDispatcher().onBackPressed(); idle();
        dump(a, "back1");
        a.getOnBackPressedDispatcher().onBackPressed(); idle();
        System.out.println("finishing=" + a.isFinishing());
    }

    @Test
    public void exploreSend() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "[White \"Shared\"]\n[Black \"Player\"]\n[Result \"*\"]\n\n1. d4 d5 *\n");
        GameListActivity a = Robolectric.buildActivity(GameListActivity.class, send).setup().get();
        idle();
        dump(a, "send");
        System.out.println("send: uri=" + a.app.currentUri + " game=" + (a.app.getCurrentGame().isPresent() ? a.app.getCurrentGame().get().getWhite() : null));
        Intent fen = new Intent(Intent.ACTION_SEND).setType("application/x-chess-fen")
            .putExtra(Intent.EXTRA_TEXT, "4k3/8/8/8/8/8/8/4K2R w K - 0 1");
        GameListActivity b = Robolectric.buildActivity(GameListActivity.class, fen).setup().get();
        idle();
        dump(b, "fen");
        System.out.println("fen: uri=" + b.app.currentUri + " game=" + (b.app.getCurrentGame().isPresent() ? b.app.getCurrentGame().get().getBoardPosition().toFen() : null));
    }

    @Test
    public void exploreFen() throws Exception {
        Intent fen = new Intent(Intent.ACTION_SEND).setType("application/x-chess-fen")
            .putExtra(Intent.EXTRA_TEXT, "4k3/8/8/8/8/8/8/4K2R w K - 0 1");
        GameListActivity b = Robolectric.buildActivity(GameListActivity.class, fen).setup().get();
        idle();
        dump(b, "fen");
        System.out.println("file=" + new String(java.nio.file.Files.readAllBytes(new File(b.getFilesDir(), "import.pgn").toPath())));
        System.out.println("fen: uri=" + b.app.currentUri + " game=" + (b.app.getCurrentGame().isPresent() ? b.app.getCurrentGame().get().getBoardPosition().toFen() : null));
        ListView list = b.findViewById(android.R.id.list);
        System.out.println("rows=" + list.getAdapter().getCount());
    }

    @Test
    public void explore() throws Exception {
        GameListActivity a = open3();
        dump(a, "opened");
        a.handleMenuItem(R.id.item_show_gamelist); idle();
        dump(a, "toggled");
        ListView list = a.findViewById(android.R.id.list);
        System.out.println("list rows=" + list.getAdapter().getCount());
        shadowOf(list).performItemClick(2); idle();
        dump(a, "clicked 2");
        System.out.println("game=" + a.app.getCurrentGame().get().getWhite());
        a.getOnBackPressedDispatcher().onBackPressed(); idle();
        dump(a, "back1");
        a.getOnBackPressedDispatcher().onBackPressed(); idle();
        dump(a, "back2");
        System.out.println("finishing=" + a.isFinishing() + " dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
