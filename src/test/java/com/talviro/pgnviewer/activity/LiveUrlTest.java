/*
 * Tests that GameListActivity downloads a PGN from an HTTP URL into a document the user creates,
 * lists its games and keeps reloading them while live update is on. serve starts a local
 * HttpServer whose handler returns whatever the volatile served field holds, so a test can swap
 * the body mid-run to stand for a source that changes. idleUntil drains the main looper until a
 * condition holds or a time limit passes. Each test starts the activity, answers the URL dialog
 * and the CREATE_DOCUMENT request, then watches the list, the current game, the stored preference
 * and the document's length; stop pauses the activity before the server shuts.
 */
package com.talviro.pgnviewer.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.pgnviewer.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import unnamed.FragmentUtils;
import unnamed.OpModeItem;

/** Open a PGN from a URL (drawer dialog, VIEW intent) and follow it live; a local HTTP server plays the web. */
@RunWith(RobolectricTestRunner.class)
public class LiveUrlTest {
    /**
     * Created by serve in each test that needs it and stopped in stop, after the activity has
     * paused.
     */
    HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while the test thread replaces it.
     */
    volatile byte[] served;
    /**
     * The file handed back for CREATE_DOCUMENT; its length shows which download was last written
     * into it.
     */
    File doc;

    /** Pausing the activity cancels the viewer's updater (Robolectric's SystemClock.sleep does not wait). */
    @After
    public void stop() throws Exception {
        if (controller != null) controller.pause();
        // A condition that is never true makes idleUntil a plain timed drain of the full 200 ms,
        // giving the pause time to take effect before the server stops.
        idleUntil(() -> false, 200);
        if (server != null) server.stop(0);
    }

    static byte[] resource(String name) throws Exception {
        // A name missing from /net/ gives a null stream, so readAllBytes throws and the test
        // fails.
        try (InputStream in = LiveUrlTest.class.getResourceAsStream("/net/" + name)) {
            return in.readAllBytes();
        }
    }

    String serve(String name) throws Exception {
        served = resource(name);
        // Port 0 lets the system choose a free port; the real one is read back from getAddress to
        // build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live.pgn", ex -> {
            // The body is read once, at the start of the exchange, so a swap of served during the
            // 50 ms delay cannot mix two files into one response; an interrupt ends the exchange
            // with no response.
            byte[] body = served;
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            // The declared length equals the body length, so the client receives a fixed-length
            // response.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/live.pgn";
    }

    /**
     * Checks, drains, then sleeps 20 ms until the condition holds or the time is up; with 200 ms
     * that is about ten rounds. A last drain runs anything posted at the end, and the condition is
     * checked again so callers can assert the result.
     */
    static boolean idleUntil(BooleanSupplier done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        ShadowLooper.idleMainLooper();
        return done.getAsBoolean();
    }

    static void clickDrawer(GameListActivity a, int id) {
        ListView list = a.findViewById(R.id.drawer_list);
        for (int i = 0; i < a.drawer.drawerItems.size(); i++) {
            Integer key = ((OpModeItem) a.drawer.drawerItems.get(i)).key;
            // Looks up the row in the drawer's own item list and clicks that position on the
            // ListView; only the first match is clicked.
            if (key != null && key == id) { list.performItemClick(null, i, i); return; }
        }
        // A missing id fails the test rather than silently clicking nothing.
        fail("no drawer item " + id);
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search of the view tree, the root included; returns the first view of the
        // given type, or null.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    /** Opens the URL dialog from the drawer and types url; the dialog is returned unanswered. */
    static AlertDialog urlDialog(GameListActivity a, String url) {
        clickDrawer(a, R.id.item_open_url);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = find(d.getWindow().getDecorView(), EditText.class);
        assertEquals("http://", input.getText().toString());
        input.setText(url);
        return d;
    }

    /** Answers the app's CREATE_DOCUMENT request for LiveGames.pgn with a file in a temp dir. */
    void createDocument(GameListActivity a) throws Exception {
        // Drains first so the request is recorded; earlier started intents, such as the first-run
        // help, are skipped until CREATE_DOCUMENT. Running out of intents ends the loop with null,
        // which fails the next assertion.
        ShadowLooper.idleMainLooper();
        Intent create;
        do { create = shadowOf(a).getNextStartedActivity(); }
        while (create != null && !Intent.ACTION_CREATE_DOCUMENT.equals(create.getAction()));
        assertNotNull(create);
        assertEquals("LiveGames.pgn", create.getStringExtra(Intent.EXTRA_TITLE));
        // A new temp directory on each call keeps one test's file apart from another's;
        // createNewFile returns false if the file already exists.
        doc = new File(Files.createTempDirectory("live").toFile(), "LiveGames.pgn");
        assertTrue(doc.createNewFile());
        // Delivered as if the document picker returned this file's URI; the app writes the
        // download there.
        shadowOf(a).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
    }

    GameListActivity start(Intent intent) throws Exception {
        ActivityController<GameListActivity> c = Robolectric.buildActivity(GameListActivity.class, intent).setup();
        // Lets start-up work settle before the refresh rate is set.
        idleUntil(() -> false, 200);
        // the user's refresh-rate preference, in seconds
        c.get().settings.preferences.edit().putInt("liveUrlRefreshRate", 1).commit();
        controller = c;
        return c.get();
    }

    /**
     * Set by start and paused by stop.
     */
    ActivityController<GameListActivity> controller;

    static int plies(GameListActivity a) {
        // Optional.get throws when no game is open; callers' conditions test isPresent first with
        // &&, so plies is reached only when a game exists.
        return ((ChessGame) a.app.getCurrentGame().get()).getPlyCount();
    }

    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Joins each row's toString with newlines; used both for contains checks and as assertion
        // messages.
        for (int i = 0; i < list.getCount(); i++) sb.append(list.getItemAtPosition(i)).append('\n');
        return sb.toString();
    }

    @Test
    public void urlFromDrawerIsDownloadedListedAndFollowedUntilStopped() throws Exception {
        String url = serve("live1.pgn");
        GameListActivity a = start(new Intent(Intent.ACTION_MAIN));
        // Accepting the dialog makes the app ask for a document to save into, which createDocument
        // answers.
        urlDialog(a, url).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        createDocument(a);
        ListView games = a.findViewById(android.R.id.list);
        assertTrue(idleUntil(() -> games.getCount() == 2, 10000));
        assertTrue(rows(games), rows(games).contains("Alpha - Beta") && rows(games).contains("Gamma - Delta"));
        // The current URI is the saved document, not the HTTP address.
        assertEquals(Uri.fromFile(doc), a.app.currentUri);
        games.performItemClick(null, 0, 0);
        // The first game of live1 has three plies.
        assertTrue(idleUntil(() -> a.app.getCurrentGame().isPresent() && plies(a) == 3, 5000));

        // the game goes on at the source: the viewer reloads it and jumps to the current position
        served = resource("live2.pgn");
        // With a 1 s refresh the next poll picks up live2, whose first game has six plies.
        assertTrue(idleUntil(() -> plies(a) == 6, 10000));
        ChessGame game = (ChessGame) a.app.getCurrentGame().get();
        assertEquals("Alpha", game.getWhite());
        // No next move means the viewer jumped to the end of the reloaded game.
        assertFalse(game.hasNextMove());
        // The document's length equals live2's, so the whole file was replaced by the new
        // download.
        assertEquals(resource("live2.pgn").length, doc.length());

        // stop live update: further changes are not followed
        assertTrue(shadowOf(a).clickMenuItem(R.id.item_stop_live_update));
        // The "?" default tells a missing key apart from the empty string that stopping stores.
        assertEquals("", a.settings.preferences.getString("currentUrl", "?"));
        served = resource("live1.pgn");
        // 2.5 s covers more than two 1 s refresh periods, yet neither the game nor the document
        // changes.
        idleUntil(() -> false, 2500);
        assertEquals(6, plies(a));
        assertEquals(resource("live2.pgn").length, doc.length());
    }

    @Test
    public void cancelOnTheUrlDialogEndsLiveModeForTheNextResume() throws Exception {
        String url = serve("live1.pgn");
        GameListActivity a = start(new Intent(Intent.ACTION_MAIN));
        urlDialog(a, url).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        createDocument(a);
        ListView games = a.findViewById(android.R.id.list);
        assertTrue(idleUntil(() -> games.getCount() == 2, 10000));
        // Cancel on a second URL dialog clears currentUrl even though a URL was typed into it.
        urlDialog(a, "http://ignored/").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", a.settings.preferences.getString("currentUrl", "?"));
        // A resume would restart following if live mode were still on; serving live2 and waiting
        // shows that the document still holds live1.
        controller.pause().resume();
        served = resource("live2.pgn");
        idleUntil(() -> false, 2500);
        assertEquals(resource("live1.pgn").length, doc.length());
    }

    @Test
    public void httpViewIntentAsksForTheDocumentAndDownloadsIntoIt() throws Exception {
        String url = serve("live1.pgn");
        // A VIEW intent with an http URI skips the URL dialog and goes straight to the document
        // request.
        GameListActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        createDocument(a);
        ListView games = a.findViewById(android.R.id.list);
        assertTrue(idleUntil(() -> games.getCount() == 2, 10000));
        // The URL is stored under currentUrl, the key the stop tests expect to be cleared.
        assertEquals(url, a.settings.preferences.getString("currentUrl", ""));
    }

    @Test
    public void unreachableUrlIsReported() throws Exception {
        int port;
        // Binds a free port, and the try block closes it again, leaving a port where nothing
        // listens.
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/live.pgn";
        GameListActivity a = start(new Intent(Intent.ACTION_MAIN));
        urlDialog(a, url).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        createDocument(a);
        // Polls the newest dialog until its message view holds the failing URL.
        assertTrue(idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : d.findViewById(android.R.id.message);
            return message != null && message.getText().toString().contains(url);
        }, 10000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A failed download clears currentUrl, and the activity stays open behind the error
        // dialog.
        assertEquals("", a.settings.preferences.getString("currentUrl", "?"));
        assertFalse(a.isFinishing());
    }
}
