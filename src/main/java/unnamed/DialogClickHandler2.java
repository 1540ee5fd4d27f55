/*
 * Dialog button handler whose target must be a GameListFragment, because the switch has only a
 * default branch and every kind reaches the casts. It deletes the current game from the loaded PGN
 * file and invalidates the cache. It then moves the list selection, reports any failure to the
 * user and finally rereads the game information.
 */
package unnamed;

import android.content.DialogInterface;
import android.net.Uri;
import android.text.SpannableString;
import android.util.Log;

import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameListFragment;
import com.talviro.util.Optional;

/**
 * Deletes a game in a GameListFragment. Kinds 0 and 1 (confirm or decline on an EboardController
 * listener, which nothing creates and whose target members exist nowhere) are in
 * DialogClickHandler2Library.java, outside the build.
 */
public final class DialogClickHandler2 implements DialogInterface.OnClickListener {

    public final byte kind;
    public final Object target;

    public DialogClickHandler2(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            default:
                Uri lastUri = GameListFragment.lastLoadedUri;
                // The game number comes from the app state, not from a list row.
                int gameIndex = ((GameListFragment) this.target).app.gameIndex;
                Log.d("GameListFragment", "deleting game no " + gameIndex + " from " + Optional.ofNullable(((GameListFragment) this.target).app.currentUri));
                // Without a loaded PGN file the click does nothing, not even a reread.
                if (((GameListFragment) this.target).app.pgnFile != null) {
                    // After a successful delete the cache is marked stale and the selection steps
                    // back one row. moveSelectionUp is told whether the activity uses the large
                    // landscape layout.
                    try {
                        ((GameListFragment) this.target).app.pgnFile.deleteGame(gameIndex);
                        ((GameListFragment) this.target).app.cacheValid = false;
                        ((GameListFragment) this.target).selectGameAt(((GameListFragment) this.target).selectedIndex - 1);
                        ((GameListFragment) this.target).moveSelectionUp(AndroidHelpers.isLandscapeLarge(((GameListFragment) this.target).getActivity()));
                    } catch (Exception e) {
                        Log.e("GameListFragment", "Error deleting game.", e);
                        // The fragment may already be detached from its activity; in that case the
                        // error is only logged.
                        if (((GameListFragment) this.target).getActivity() != null) {
                            AndroidHelpers.linkifyAndShow(((GameListFragment) this.target).getActivity(), new SpannableString(((GameListFragment) this.target).getString(R.string.error_deleting_game) + " " + e.getMessage()));
                        }
                    }
                    ((GameListFragment) this.target).readGameInformation(true, false);
                    // The reread runs after both success and failure.
                    return;
                }
                return;
        }
    }
}
