package unnamed;

import okhttp3.internal.http2.ErrorCode;

/**
 * Listener for HTTP/2 connection events. By default incoming streams are refused.
 */
public abstract class Http2StreamListener {
    /** Shared default listener instance. */
    public static final NoOpStreamListener NO_OP = new NoOpStreamListener();

    /** Services an incoming stream; the default refuses it. */
    public void onStream(Http2Stream stream) {
        // REFUSED_STREAM tells the HTTP/2 peer that the stream was not processed.
        stream.close(ErrorCode.REFUSED_STREAM);
    }

    /** Called with connection settings; does nothing by default. */
    public void onSettings(Http2Settings settings) {
    }
}
