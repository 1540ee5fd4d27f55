/*
 * Polls a URL in the background, downloading it to a temporary file on each pass, and copies the
 * result over a document when it differs. doInBackground loops until cancelled, sleeping
 * retryDelaySeconds between downloads, and hands each temp file to onProgressUpdate through
 * publishProgress. onProgressUpdate runs on the UI thread, compares lengths, copies with copyFile,
 * notifies the fragment and deletes the temp file. reloadPending forces one copy even when the
 * lengths match, and onCancelled deletes the last temp file.
 */
package unnamed;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.talviro.pgnviewer.activity.GameViewerFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public final class FileDownloadTask extends AsyncTask {

    public GameViewerFragment fragment;
    public File tempFile;
    public ContentResolver resolver;
    public File downloadDir;
    public DocumentFile source;
    public int retryDelaySeconds;
    public boolean reloadPending;

    public void copyFile(final File fromFile, final DocumentFile toDocument) throws IOException {
        // Mode "wt" opens the target for writing and truncates it, so a shorter download leaves no
        // old bytes at the end.
        try (ParcelFileDescriptor pfd2 = resolver.openFileDescriptor(toDocument.getUri(), "wt")) {
            // A null descriptor makes the copy do nothing, without an exception.
            if (pfd2 != null) {
                try (FileChannel ch1 = new FileInputStream(fromFile).getChannel();
                     FileChannel k = new FileOutputStream(pfd2.getFileDescriptor()).getChannel()) {
                    long size = ch1.size();
                    long copied = 0L;
                    // transferFrom may copy fewer bytes than asked, so the position advances by
                    // what was copied until size bytes are written; for a 5000-byte file, a first
                    // call copying 4096 leaves 904 for the next.
                    do {
                        copied += k.transferFrom(ch1, copied, size - copied);
                    } while (copied < size);
                }
            }
        }
    }

    @Override
    public Object doInBackground(final Object[] args) {
        String url = ((String[]) args)[0];
        DocumentFile document = this.source;
        Log.d("b8", "executing... url=" + url + ", target URI=" + document.getUri().getPath());
        // Polling starts only when the target URI has a non-empty path; otherwise the task returns
        // without downloading.
        if (document.getUri().getPath() != null && document.getUri().getPath().length() > 0) {
            while (!isCancelled()) {
                try {
                    // Each pass creates a new temp file in downloadDir, and onProgressUpdate
                    // deletes it after use.
                    tempFile = File.createTempFile("temp", ".tmp", this.downloadDir);
                    AndroidHelpers.downloadToUri(resolver, url, Uri.fromFile(this.tempFile));
                    publishProgress(new File[]{this.tempFile});
                } catch (IOException e) {
                    Log.d("b8", "Error downloading file. " + e.getMessage());
                    // A failed download is reported to the fragment, and the loop still sleeps and
                    // tries again.
                    this.fragment.onLiveUpdateError(e.getMessage());
                }
                // The delay is in seconds, so a value of 5 waits 5000 ms between passes.
                SystemClock.sleep(this.retryDelaySeconds * 1000);
            }
        }
        return this.tempFile;
    }

    @Override
    public void onCancelled() {
        File file = this.tempFile;
        if (file != null) {
            file.delete();
        }
        super.onCancelled();
    }

    @Override
    public void onProgressUpdate(final Object[] objArr) {
        File[] values = (File[]) objArr;
        GameViewerFragment gameViewerFragment = this.fragment;
        DocumentFile document = this.source;
        File downloadedFile = values[0];
        if (downloadedFile != null) {
            Log.d("b8", "current URI=" + document.getUri().getPath() + ", downloadedFile=" + downloadedFile.getAbsolutePath());

            // Only lengths are compared, so a change that keeps the same size is copied only when
            // reloadPending is set.
            if (downloadedFile.length() != FragmentUtils.getFileLength(this.resolver, document) || this.reloadPending) {
                // An empty download is never copied over the document.
                if (downloadedFile.length() > 0) {
                    Log.d("b8", "File changed. Now updating move list.");
                    try {
                        copyFile(downloadedFile, document);
                        // The flag is cleared only after a successful copy, so a failed copy is
                        // retried on the next download.
                        this.reloadPending = false;
                        gameViewerFragment.onFileChanged(document.getUri());
                    } catch (IOException | SecurityException | IllegalArgumentException e) {
                        Log.e("b8", "error copying file from " + downloadedFile.getAbsolutePath() + " to " + document.getUri().getPath(), e);
                        gameViewerFragment.onLiveUpdateError("");
                    }
                } else {
                    Log.d("b8", "The downloaded file is empty.");
                }
            } else {
                Log.d("b8", "Downloaded file is the same as the current file.");
            }
            // Each processed temp file is deleted, whether or not it was copied.
            if (!downloadedFile.delete()) {
                Log.e("b8", "error deleting file " + downloadedFile);
            }
        }
    }
}
