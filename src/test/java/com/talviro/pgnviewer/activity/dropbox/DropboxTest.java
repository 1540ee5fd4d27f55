/*
 * Runs SelectDropboxFileActivity, opened from GameListActivity, against a local DropboxApiServer
 * serving a temporary folder. It checks folder browsing, downloading a picked file into a created
 * document, and reporting a failed listing. setUp fills the folder, points the static
 * DropboxConfig.requestConfig at the server and stores an access token so the screen acts as
 * signed in. tearDown clears that field and FragmentUtils.client so that no test sees another's.
 * Work done off the main thread is awaited with waitFor, which keeps idling the main looper.
 */
package com.talviro.pgnviewer.activity.dropbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameListActivity;

import dropboxapi.DropboxApiServer;
import unnamed.DropboxConfig;
import unnamed.FragmentUtils;

/** The Dropbox screen against the stand-in Dropbox API server; sign-in is taken as done (token stored). */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    /**
     * The served root is dir/root, and the created document goes in dir itself, outside what the
     * server lists.
     */
    File dir;
    DropboxApiServer server;
    GameListActivity main;
    /**
     * Kept so the download test can hand the screen's result back to main under the same request.
     */
    ShadowActivity.IntentForResult request;
    SelectDropboxFileActivity screen;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("dropbox").toFile();
        File root = new File(dir, "root");
        new File(root, "Openings").mkdirs();
        copy("Games.pgn", new File(root, "Games.pgn"));
        copy("Sicilian.pgn", new File(root, "Openings/Sicilian.pgn"));
        server = new DropboxApiServer(root);
        DropboxConfig.requestConfig = server.requestConfig();
        // commit() writes synchronously, so the token is stored before any activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("dropbox-prefs", Context.MODE_PRIVATE)
                .edit().putString("access-token", "token-from-sign-in").commit();
    }

    @After
    public void tearDown() {
        server.close();
        DropboxConfig.requestConfig = null;
        FragmentUtils.client = null;
    }

    void copy(String resource, File to) throws Exception {
        // A missing resource gives null, which try-with-resources accepts but Files.copy rejects
        // with a NullPointerException, so setUp fails at once.
        try (InputStream in = getClass().getResourceAsStream("/dropbox/" + resource)) {
            Files.copy(in, to.toPath());
        }
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // The loop runs at most 250 rounds of 20 ms, about 5 s, and each round's idle runs
        // callbacks posted to the main thread. A timeout returns quietly, so every caller asserts
        // afterwards.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The drawer's "Open from Dropbox" on the main screen, then the screen it asks for (request 13). */
    void openScreen() throws Exception {
        main = Robolectric.buildActivity(GameListActivity.class).setup().get();
        main.handleMenuItem(R.id.item_open_dropbox);
        // Skips any other activities started for a result until code 13; once none are left the
        // shadow returns null and this throws a NullPointerException.
        do request = shadowOf(main).getNextStartedActivityForResult();
        while (request.requestCode != 13);
        assertEquals(SelectDropboxFileActivity.class.getName(), request.intent.getComponent().getClassName());
        // Robolectric does not launch the requested activity, so the screen is built from the
        // captured intent.
        screen = Robolectric.buildActivity(SelectDropboxFileActivity.class, request.intent).setup().get();
    }

    List<String> rows() {
        RecyclerView list = screen.findViewById(R.id.files_list);
        List<String> names = new ArrayList<>();
        // Only rows the RecyclerView has attached are counted, so the list can lag its data until
        // the looper runs.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        return names;
    }

    List<String> waitForRows(String... expected) throws Exception {
        // Returns the rows even when they never matched, so the caller's assertEquals shows what
        // was actually listed.
        waitFor(() -> rows().equals(Arrays.asList(expected)));
        return rows();
    }

    View row(String name) {
        RecyclerView list = screen.findViewById(R.id.files_list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString().equals(name))
                return list.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    @Test
    public void listsTheRootEntersAFolderAndGoesUp() throws Exception {
        openScreen();
        assertEquals(Arrays.asList("Games.pgn", "Openings"), waitForRows("Games.pgn", "Openings"));
        row("Openings").performClick();
        assertEquals(Arrays.asList("Sicilian.pgn"), waitForRows("Sicilian.pgn"));
        // signed in: the action bar's menu offers folder-up, not sign-in
        assertNotNull(screen.getSupportActionBar());
        // The screen's own onCreateOptionsMenu fills a RoboMenu, so item visibility can be checked
        // and items selected directly.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.item_login).isVisible());
        screen.onOptionsItemSelected(menu.findItem(R.id.item_folder_up));
        assertEquals(Arrays.asList("Games.pgn", "Openings"), waitForRows("Games.pgn", "Openings"));
    }

    @Test
    public void downloadsThePickedFileIntoTheCreatedDocumentAndOpensIt() throws Exception {
        // below Android 6, where the screen is offered, storage permission is granted at install
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openScreen();
        waitForRows("Games.pgn", "Openings");
        row("Games.pgn").performClick();
        // Picking a file asks the system to create a document titled with the file's name, and the
        // test answers with a file: URI in dir.
        ShadowActivity.IntentForResult create = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertEquals("Games.pgn", create.intent.getStringExtra(Intent.EXTRA_TITLE));
        File document = new File(dir, "created.pgn");
        shadowOf(screen).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        // The screen finishes once the download is written.
        waitFor(() -> screen.isFinishing());

        assertArrayEquals(Files.readAllBytes(new File(dir, "root/Games.pgn").toPath()), Files.readAllBytes(document.toPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Hands the screen's result to main as the answer to request 13, the way the system would.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ListView games = main.findViewById(android.R.id.list);
        // Games.pgn holds two games, and the current game's White must be Hansen.
        waitFor(() -> games.getAdapter() != null && games.getAdapter().getCount() == 2);
        assertEquals(2, games.getAdapter().getCount());
        assertEquals("Hansen", main.app.getCurrentGame().get().getWhite());
    }

    @Test
    public void reportsAFailedListing() throws Exception {
        // Closing the server first makes the root listing fail.
        server.close();
        openScreen();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // String.valueOf turns a null toast text into "null", so the assertion message never fails
        // by itself.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("An error has occurred"));
        assertFalse(screen.isFinishing());
        assertEquals(0, rows().size());
    }
}
