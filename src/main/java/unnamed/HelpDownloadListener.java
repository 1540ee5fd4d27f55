/*
 * Download listener for the help web view that opens the download URL with an ACTION_VIEW intent,
 * leaving the download to another app.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Downloads started from the help or information page are handed to another app.
 */
public final class HelpDownloadListener implements DownloadListener {
    public final Activity activity;

    public HelpDownloadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            // Only the URL is used; the user agent, content disposition, type and length are
            // ignored.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no app can handle the URL the failure is only logged, and the user sees
            // nothing.
            android.util.Log.e("HelpDownloadListener", "no app for " + url, e);
        }
    }
}
