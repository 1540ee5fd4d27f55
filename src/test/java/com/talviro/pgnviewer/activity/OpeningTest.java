/*
 * Checks, through Robolectric, that GameListActivity names the opening above the move list and on
 * the information page, and that the opening explorer lists book moves with their results. Every
 * test starts with open, which writes a one-game PGN file, starts the activity on it and keeps its
 * game viewer. The helpers menu and rows act on those fields, so they must come after open. The
 * main looper is idled after each step so that queued UI work has run before the views are read.
 */
package com.talviro.pgnviewer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.pgnviewer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.FragmentUtils;

/**
 * Opening identification (assets/eco.bin) and the opening explorer (the book in
 * assets/opening_book.txt) in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class OpeningTest {
    /**
     * Each test gets a fresh folder that is deleted afterwards, so the files open writes never
     * outlive the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GameListActivity activity;
    private GameViewerFragment viewer;

    private void open(String movetext) throws Exception {
        File file = tmp.newFile();
        // The blank line ends the tag section; the movetext passed in carries its own result
        // token, such as the * that every call here ends with.
        Files.write(file.toPath(), ("[Event \"E\"]\n[White \"W\"]\n[Black \"B\"]\n\n" + movetext + "\n").getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).setClass(RuntimeEnvironment.getApplication(), GameListActivity.class);
        // setup() runs create, start and resume; a second open in the same test builds a new
        // activity, so it checks a fresh load.
        activity = Robolectric.buildActivity(GameListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        viewer = FragmentUtils.getGameViewerFragment(activity);
    }

    private void menu(int id) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // performIdentifierAction is false when no toolbar item has the id or none handles it, so
        // a missing menu entry fails here.
        assertTrue(menu.performIdentifierAction(id, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The explorer's rows as shown: move and statistics. */
    private List<String> rows() {
        ListView list = viewer.openingExplorerList;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the recycled view makes the adapter inflate every row, so all
            // positions are read even if the ListView never laid them out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.opening_move)).getText() + " "
                    + ((TextView) row.findViewById(R.id.opening_stats)).getText());
        }
        return rows;
    }

    @Test
    public void identifiesTheOpening() throws Exception {
        open("1. e4 c5 *");
        assertTrue(viewer.moveListView.getText().toString().startsWith("B20 Sicilian Defence\n1. e4 c5"));
        menu(R.id.item_information);
        // Robolectric records the started intent without launching it, so the information screen
        // is built from that intent.
        InformationActivity information = Robolectric.buildActivity(InformationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        String page = shadowOf(information.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("B20 Sicilian Defence"));

        // the game leaves the table after 6...h6: the deepest name found stays
        open("1. e4 c5 2. Nf3 d6 3. d4 cxd4 4. Nxd4 Nf6 5. Nc3 a6 6. h3 h6 7. g4 *");
        assertTrue(viewer.moveListView.getText().toString().startsWith("B90 Sicilian, Najdorf Variation\n1. e4"));
    }

    @Test
    public void explorerListsBookMovesAndPlaysTheTappedOne() throws Exception {
        open("*");
        menu(R.id.item_show_opening_explorer);
        // With no move made, the explorer offers White's first moves, and its percentages are cut,
        // not rounded: 1.e4 has 10 White wins in 13, which is 76.9% and shows as 76%, and 1 draw,
        // which is 7.7% and shows as 7%.
        assertEquals(View.VISIBLE, viewer.openingExplorerLayout.getVisibility());
        // 13 games of the book start 1.e4 (10 won by White, 1 drawn), 5 1.d4, 2 1.Nf3, 1 1.c4; White wins / draws / losses
        assertEquals(Arrays.asList("e4 13  76% / 7% / 15%", "d4 5  40% / 0% / 60%",
                "\u2658f3 2  0% / 50% / 50%", "c4 1  100% / 0% / 0%"), rows());

        // Position 0 is e4, the most played move in the order asserted above; no row view is
        // passed with the click.
        viewer.openingExplorerList.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        ChessGame game = (ChessGame) viewer.app.getCurrentGame().get();
        assertEquals("e4", game.getCurrentMove().getMoveString());
        // Black's replies, moves with equal counts included
        List<String> replies = rows();
        assertEquals(5, replies.size());
        assertTrue(replies.get(0), replies.get(0).startsWith("e5 5 "));
        assertTrue(replies.get(1).startsWith("c6 3 ") && replies.get(2).startsWith("c5 3 "));

        // 1...a5 is in no book game
        viewer.board.tryMove(48, 32);
        ShadowLooper.idleMainLooper();
        // No book game continues 1.e4 a5, so the adapter is empty and the whole explorer layout is
        // hidden, not only the list.
        assertEquals(0, viewer.openingExplorerList.getAdapter().getCount());
        assertEquals(View.GONE, viewer.openingExplorerLayout.getVisibility());
    }
}
