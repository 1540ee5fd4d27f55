/*
 * AsyncTask whose kind chooses the source. doInBackground writes into the target document off the
 * UI thread and returns its Uri, or returns null and keeps the exception in error. onPostExecute
 * then runs on the UI thread and either uses the result or reports the error. Kind 0 needs
 * activity and url assigned before execute; kind 1 is built with the four-argument constructor.
 */
package unnamed;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.talviro.pgnviewer.R;
import com.talviro.pgnviewer.activity.GameListActivity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Downloads into a document the user created. Kind 0: the PGN at url, executed with the
 * document's Uri; it is opened when done. Kind 1: a Dropbox file, executed with its
 * FileMetadata; callback gets the document's Uri.
 */
public final class DownloadTask extends AsyncTask<Object, Void, Uri> {

    public interface Callback {
        void onDownloadComplete(Uri uri);

        void onError(Exception e);
    }

    public final byte kind;
    public GameListActivity activity;
    public String url;
    public ContentResolver resolver;
    public Uri uri;
    public DbxClientV2 client;
    public Callback callback;
    public Exception error;

    /**
     * Leaves every other field null, so kind 0 callers must assign activity and url before
     * executing.
     */
    public DownloadTask(byte kind) {
        this.kind = kind;
    }

    public DownloadTask(ContentResolver resolver, Uri uri, DbxClientV2 client, Callback callback) {
        // This constructor always creates kind 1.
        this.kind = 1;
        this.resolver = resolver;
        this.uri = uri;
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected Uri doInBackground(Object... params) {
        switch (kind) {
            case 0: {
                Uri target = (Uri) params[0];
                try {
                    // Exceptions are caught here because doInBackground cannot throw them to the
                    // UI thread; the error field carries them to onPostExecute.
                    AndroidHelpers.downloadToUri(activity.getContentResolver(), url, target);
                    return target;
                } catch (IOException | SecurityException e) {
                    Log.e("DownloadTask", "error downloading " + url, e);
                    error = e;
                }
                return null;
            }
            // Any kind other than 0 takes the Dropbox path.
            default: {
                FileMetadata metadata = (FileMetadata) params[0];
                // try-with-resources closes the output stream even when the download fails.
                try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                    // Downloads the file at its lower-case path and the exact revision in the
                    // metadata, streaming it into the document.
                    client.files().download(metadata.getPathLower(), metadata.getRev()).download(outputStream);
                    return uri;
                } catch (DbxException | IOException | SecurityException e) {
                    error = e;
                }
                return null;
            }
        }
    }

    @Override
    protected void onPostExecute(Uri result) {
        switch (kind) {
            case 0:
                // Success is decided by error, not by result, because result is null only on
                // failure.
                if (error == null) {
                    activity.loadUri(result);
                    // loadUri forgets the URL; it is kept so the viewer refreshes from it.
                    new AppPreferences(activity).setCurrentUrl(url);
                    // The viewer polls the URL from now on; the document was just downloaded,
                    // so the first round copies only a changed file.
                    com.talviro.pgnviewer.activity.GameViewerFragment viewer = FragmentUtils.getGameViewerFragment(activity);
                    if (viewer != null && viewer.isAdded()) {
                        viewer.startLiveUpdater(result, url);
                        if (viewer.liveUpdateTask != null)
                            viewer.liveUpdateTask.reloadPending = false;
                    }
                } else {
                    // Stores an empty URL in place of the one that failed.
                    new AppPreferences(activity).setCurrentUrl("");
                    AndroidHelpers.linkifyAndShow(activity, new SpannableString(
                            activity.getString(R.string.error_loading_file, url) + " " + error.getMessage()));
                }
                break;
            default:
                // Exactly one callback method runs per task.
                if (error == null)
                    callback.onDownloadComplete(result);
                else
                    callback.onError(error);
        }
    }
}
