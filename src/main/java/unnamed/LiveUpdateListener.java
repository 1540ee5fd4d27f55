/*
 * Callback that is given the Uri once content has been loaded from it.
 */
package unnamed;

import android.net.Uri;

/**
 * Told when a document (a position or game file) has been loaded from a Uri.
 */
public interface LiveUpdateListener {
    void onUriLoaded(Uri uri);
}
