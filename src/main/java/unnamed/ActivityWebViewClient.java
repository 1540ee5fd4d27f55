/*
 * Hooks a WebView's history, error and link callbacks into one of two screens, chosen by type: 0
 * casts the held activity to HelpActivity, any other value to InformationActivity. History updates
 * switch that activity's back callback on or off, load errors replace the page with HTML the
 * activity builds itself, and only on the help screen do http and https links leave the WebView
 * for an external viewer.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.talviro.pgnviewer.activity.HelpActivity;
import com.talviro.pgnviewer.activity.InformationActivity;

public final class ActivityWebViewClient extends WebViewClient {
    /**
     * Picks the branch in every callback; the casts throw ClassCastException if activity is not of
     * the matching class.
     */
    public final byte type;
    public final AppCompatActivity activity;

    public ActivityWebViewClient(AppCompatActivity activity, byte type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        byte type = this.type;
        AppCompatActivity activity = this.activity;
        switch (type) {
            case 0:
                HelpActivity helpActivity = (HelpActivity) activity;
                OnBackPressedHandler helpCallback = helpActivity.backCallback;
                // Back handling is enabled only while the WebView has history to go back to.
                helpCallback.setEnabled(view.canGoBack());
                break;
            default:
                InformationActivity informationActivity = (InformationActivity) activity;
                OnBackPressedHandler informationCallback = informationActivity.backCallback;
                // Same rule as the help branch: back presses go to the WebView only while it can
                // go back.
                informationCallback.setEnabled(view.canGoBack());
        }

    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        byte type = this.type;
        AppCompatActivity activity = this.activity;
        switch (type) {
            case 0:
                HelpActivity helpActivity = (HelpActivity) activity;
                // On any load error the page is swapped for locally built HTML through loadData,
                // so the activity's own content is shown instead of the WebView's error page.
                helpActivity.webView.loadData(helpActivity.loadHelpHtml(), "text/html", "utf-8");
                break;
            default:
                InformationActivity informationActivity = (InformationActivity) activity;
                informationActivity.webView.loadData(informationActivity.buildHtml(), "text/html", "utf-8");
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (type) {
            case 0:
                // web links open in an external browser
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Context context = view.getContext();
                    // android.intent.action.VIEW is Intent.ACTION_VIEW; returning true keeps the
                    // WebView from loading the URL itself.
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    return true;
                }

                // Null URLs and other schemes stay in the WebView.
                return false;
            default:
                return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
