/*
 * Handles the end of a download; the progress dialog is dismissed either way. On success it
 * returns the document Uri as the activity's OK result and closes the activity. On failure it
 * shows a toast and leaves the activity open.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Ends the Dropbox download: the saved document goes back to the caller as the result.
 */
public final class DownloadCallback implements DownloadTask.Callback {
    public final Activity activity;
    public final ProgressDialog progressDialog;

    public DownloadCallback(Activity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onDownloadComplete(Uri uri) {
        progressDialog.dismiss();
        activity.setResult(Activity.RESULT_OK, new Intent().setData(uri));
        activity.finish();
    }

    @Override
    public void onError(Exception e) {
        progressDialog.dismiss();
        // getMessage may be null, in which case the toast shows the text "null".
        Toast.makeText(activity, "An error has occurred: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
