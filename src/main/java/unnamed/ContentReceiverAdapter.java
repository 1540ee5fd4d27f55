/*
 * Adapts the platform OnReceiveContentListener to the androidx one. Incoming ContentInfo is
 * wrapped as ContentInfoCompat, handed to the stored listener, and the listener's answer is turned
 * back into a platform ContentInfo.
 */
package unnamed;

import android.view.ContentInfo;
import android.view.OnReceiveContentListener;
import android.view.View;

import java.util.Objects;

import androidx.core.view.ContentInfoCompat;

public final class ContentReceiverAdapter
        implements OnReceiveContentListener {

    public final androidx.core.view.OnReceiveContentListener mContentListener;

    public ContentReceiverAdapter(androidx.core.view.OnReceiveContentListener contentListener) {
        mContentListener = contentListener;
    }

    @Override
    public final ContentInfo onReceiveContent(View view, ContentInfo contentInfo) {
        ContentInfoCompat payload = ContentInfoCompat.toContentInfoCompat(contentInfo);
        ContentInfoCompat result = ((androidx.core.view.OnReceiveContentListener)mContentListener).onReceiveContent(view, payload);
        // A null answer means the listener consumed all the content, so null goes back to the
        // platform.
        if (result == null) {
            return null;
        }
        // When the listener returns its input untouched, the original platform object is returned
        // without being converted again.
        if (result == payload) {
            return contentInfo;
        }
        ContentInfo info = result.toContentInfo();
        Objects.requireNonNull(info);
        return info;
    }
}
