/*
 * Handles a dialog button press by running the fragment operation picked by the byte action code
 * fixed at construction; which button was pressed is ignored. Codes 0 to 2 edit the fragment's
 * current game in place: they log its header, make the edit, check the game against the host
 * activity and then call the fragment's invoke. Codes 3, 4, 6 and 8 call saveGame on a new
 * ChessUiHelper, each with its own mode. Codes 5 and 7 step the game-list selection, and every
 * other code opens a random game.
 */
package unnamed;

import android.content.DialogInterface;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.pgnviewer.activity.GameListActivity;
import com.talviro.pgnviewer.activity.GameListFragment;
import com.talviro.pgnviewer.activity.GameViewerFragment;

/**
 * Dialog click listener for GameViewerFragment actions; the action code picks what to do.
 */
public final class GameViewerActionListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; any value outside 0 to 8 takes the default branch.
     */
    public final byte action;
    public final GameViewerFragment fragment;

    public GameViewerActionListener(GameViewerFragment fragment, byte action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        GameViewerFragment viewFragment = fragment;
        switch (action) {
            // When no game is loaded nothing is logged or changed; the header is logged before the
            // edit, so the log shows the game as it was.
            case 0: {
                ChessGame game = viewFragment.getCurrentGame();
                if (game != null) {
                    AndroidHelpers.logGameHeader(viewFragment.gameLog, game, "onDeleteCurrentVariation");
                    game.deleteCurrentVariation();
                    AndroidHelpers.checkGameValid(viewFragment.getHostActivity(), game);
                    viewFragment.invoke();
                }
                break;
            }

            case 1: {
                ChessGame game = viewFragment.getCurrentGame();
                if (game != null) {
                    AndroidHelpers.logGameHeader(viewFragment.gameLog, game, "deleteToEndOfVariation");
                    game.deleteToEndOfVariation();
                    AndroidHelpers.checkGameValid(viewFragment.getHostActivity(), game);
                    viewFragment.invoke();
                }
                break;
            }

            case 2: {
                ChessGame game = viewFragment.getCurrentGame();
                if (game != null) {
                    AndroidHelpers.logGameHeader(viewFragment.gameLog, game, "deletePreviousMoves");
                    game.deletePreviousMoves();
                    AndroidHelpers.checkGameValid(viewFragment.getHostActivity(), game);
                    viewFragment.invoke();
                }
                break;
            }

            case 3:
                // Each save action passes a different mode to saveGame, so renumbering a case
                // changes which save runs.
                new ChessUiHelper(viewFragment.getHostActivity()).saveGame(4);
                break;

            case 4:
                new ChessUiHelper(viewFragment.getHostActivity()).saveGame(1);
                break;

            case 5: {
                // The modified flag is cleared and nothing is saved on this path before the next
                // game is selected.
                viewFragment.app.modified = false;
                GameListActivity activity = viewFragment.gameListHost;
                GameListFragment listFragment = FragmentUtils.getGameListFragment(activity);
                // Selects the entry after the current one, e.g. selectedIndex 3 selects 4; the
                // next call passes whether the activity uses the large landscape layout.
                listFragment.selectGameAt(listFragment.selectedIndex + 1);
                listFragment.moveSelectionUp(AndroidHelpers.isLandscapeLarge(listFragment.getActivity()));
                break;
            }

            case 6:
                new ChessUiHelper(viewFragment.getHostActivity()).saveGame(2);
                break;

            case 7: {
                viewFragment.app.modified = false;
                GameListActivity activity = viewFragment.gameListHost;
                GameListFragment listFragment = FragmentUtils.getGameListFragment(activity);
                // Mirror of the forward step, e.g. selectedIndex 3 selects 2.
                listFragment.selectGameAt(listFragment.selectedIndex - 1);
                listFragment.moveSelectionUp(AndroidHelpers.isLandscapeLarge(listFragment.getActivity()));
                break;
            }

            case 8:
                new ChessUiHelper(viewFragment.getHostActivity()).saveGame(3);
                break;

            // Reached for every code not listed above, including negative bytes.
            default:
                viewFragment.app.modified = false;
                viewFragment.gameListHost.openRandomGame();
                break;
        }
    }
}
