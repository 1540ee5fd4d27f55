/*
 * Background task that lists one Dropbox folder through the client and reports either the result
 * or the DbxException to its Callback on the main thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;

/**
 * Lists one Dropbox folder ("" is the root) in the background.
 */
public final class FolderListTask extends AsyncTask<String, Void, ListFolderResult> {

    public interface Callback {
        void onDataLoaded(ListFolderResult result);

        void onError(Exception e);
    }

    public final DbxClientV2 client;
    public final Callback callback;
    public Exception error;

    public FolderListTask(DbxClientV2 client, Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected ListFolderResult doInBackground(String... params) {
        try {
            // params[0] is the folder path; any further parameters are ignored.
            return client.files().listFolder(params[0]);
        } catch (DbxException e) {
            // Only DbxException is caught; it is kept in error and null is returned, so
            // onPostExecute can tell failure from success.
            error = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(ListFolderResult result) {
        // error is checked first; on success result is whatever listFolder returned.
        if (error != null)
            callback.onError(error);
        else
            callback.onDataLoaded(result);
    }
}
