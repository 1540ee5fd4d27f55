/*
 * Static helpers for the main screen's fragments. The finders look fragments up by container id
 * and may return null when the layout has no such container. showGameList and showGameViewer swap
 * the visibility of the two panes in one transaction. getFileLength sizes a document, and the
 * shared Dropbox client lives here as a static field.
 */
package unnamed;

import android.content.ContentResolver;
import android.os.ParcelFileDescriptor;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dropbox.core.v2.DbxClientV2;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.AnnotationEditorFragment;
import com.talviro.pgnviewer.activity.GameListFragment;
import com.talviro.pgnviewer.activity.GameViewerFragment;

import java.io.IOException;

/**
 * Finds the fragments of the main screen, switches between game list and game viewer, and holds
 * the Dropbox client.
 */
public class FragmentUtils {

    /**
     * Dropbox client, set once a token is known; null before.
     */
    public static DbxClientV2 client;

    public static GameListFragment getGameListFragment(FragmentActivity activity) {
        return (GameListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gamelist);
    }

    public static GameViewerFragment getGameViewerFragment(FragmentActivity activity) {
        return (GameViewerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gameviewer);
    }

    public static AnnotationEditorFragment getAnnotationEditorFragment(FragmentActivity activity) {
        return (AnnotationEditorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.annotation_editor);
    }

    /**
     * Shows the game list in place of the game viewer (one pane at a time).
     */
    public static void showGameList(FragmentActivity activity) {
        switchPanes(activity, getGameViewerFragment(activity), getGameListFragment(activity));
    }

    /**
     * Shows the game viewer in place of the game list (one pane at a time).
     */
    public static void showGameViewer(FragmentActivity activity) {
        switchPanes(activity, getGameListFragment(activity), getGameViewerFragment(activity));
    }

    /**
     * Only a visible pane is hidden and only a hidden one is shown, so a repeated call commits an
     * empty transaction; a null fragment is skipped.
     */
    private static void switchPanes(FragmentActivity activity, androidx.fragment.app.Fragment hide, androidx.fragment.app.Fragment show) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (hide != null && !hide.isHidden())
            ft.hide(hide);
        if (show != null && show.isHidden())
            ft.show(show);
        // commitAllowingStateLoss lets the switch happen after the activity state has been saved,
        // though the change can then be lost on restore.
        ft.commitAllowingStateLoss();
        // The options menu is rebuilt so that its items match the pane now shown.
        activity.invalidateOptionsMenu();
    }

    /**
     * Length of the document in bytes: the size of its file descriptor, else what the document
     * reports; 0 when it cannot be read.
     */
    public static long getFileLength(ContentResolver resolver, DocumentFile document) {
        // try-with-resources closes the descriptor on every path.
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(document.getUri(), "r")) {
            // getStatSize returns -1 when the descriptor is not a regular file; that case and a
            // null descriptor both fall through to document.length().
            if (pfd != null && pfd.getStatSize() >= 0)
                return pfd.getStatSize();
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            // Covers a missing file, a revoked permission and a malformed URI alike.
            return 0L;
        }
        return document.length();
    }
}
