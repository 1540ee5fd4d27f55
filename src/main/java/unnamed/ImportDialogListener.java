/*
 * Handles the answer to the question asked before an imported Uri is opened, choosing between
 * saving the current game first and dropping it.
 */
package unnamed;

import android.content.DialogInterface;
import android.net.Uri;

import com.talviro.pgnviewer.activity.GameListActivity;

/**
 * The save question before an imported file is opened: kind 0 (yes) saves the game and opens the
 * file afterwards (save post action 29, the pending URI); kind 1 (no) opens it at once.
 */
public final class ImportDialogListener implements DialogInterface.OnClickListener {
    public final GameListActivity activity;
    public final Uri uri;
    public final byte kind;

    public ImportDialogListener(GameListActivity activity, Uri uri, byte kind) {
        this.activity = activity;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            // The Uri is parked on the activity so that the follow-up action of the save can open
            // it once saving is done.
            activity.pendingUri = uri;
            new ChessUiHelper(activity).saveGame(29);
        } else {
            // Answering no drops the edits, so the game is marked unmodified before the file
            // replaces it.
            activity.app.modified = false;
            activity.loadUri(uri);
        }
    }
}
