package unnamed;

import android.view.ContentInfo;
import android.view.OnReceiveContentListener;
import android.view.View;

import java.util.Objects;

/**
 * Adapts the platform content listener to ContentCallback by wrapping the incoming ContentInfo in
 * a ContentPayload.
 */
public final class ContentReceiverAdapter
        implements OnReceiveContentListener {

    public final ContentListener mContentListener;

    public ContentReceiverAdapter(ContentListener contentListener) {
        mContentListener = contentListener;
    }

    @Override
    public final ContentInfo onReceiveContent(View view, ContentInfo contentInfo) {
        ContentPayload payload = new ContentPayload(new ContentHolder(contentInfo));
        ContentPayload result = ((ContentCallback)mContentListener).onReceiveContent(view, payload);
        // A null result means everything was consumed. The same payload coming back returns the
        // original ContentInfo without converting it.
        if (result == null) {
            return null;
        }
        if (result == payload) {
            return contentInfo;
        }
        ContentInfo info = result.compat.toContentInfo();
        Objects.requireNonNull(info);
        return info;
    }
}
