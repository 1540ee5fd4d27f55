/*
 * Receives a folder-listing task's outcome on the main thread and either refreshes the Dropbox
 * file list or shows a short error toast.
 */
package unnamed;

import android.widget.Toast;

import com.dropbox.core.v2.files.ListFolderResult;
import com.talviro.pgnviewer.activity.dropbox.SelectDropboxFileActivity;

/**
 * Shows a listed Dropbox folder in the file list; a failed listing is shown as a message.
 */
public final class FolderListCallback implements FolderListTask.Callback {
    public final SelectDropboxFileActivity activity;

    public FolderListCallback(SelectDropboxFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataLoaded(ListFolderResult result) {
        // The adapter's items are replaced wholesale by the new entries, and then the list is
        // redrawn.
        activity.adapter.items = result.getEntries();
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Exception e) {
        // Nothing is retried, and the previous listing stays on screen.
        Toast.makeText(activity, "An error has occurred: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
