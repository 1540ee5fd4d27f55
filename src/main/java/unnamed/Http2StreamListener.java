package unnamed;

import java.io.IOException;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Http2Connection;
import okhttp3.internal.http2.Http2Stream;
import okhttp3.internal.http2.Settings;

/**
 * Listener for HTTP/2 connection events. By default incoming streams are refused.
 */
public abstract class Http2StreamListener {
    /** Shared default listener instance. */
    public static final Http2Connection.Listener NO_OP = Http2Connection.Listener.REFUSE_INCOMING_STREAMS;

    /** Services an incoming stream; the default refuses it. */
    public void onStream(Http2Stream stream) throws IOException {
        // REFUSED_STREAM tells the HTTP/2 peer that the stream was not processed.
        stream.close(ErrorCode.REFUSED_STREAM, null);
    }

    /** Called with connection settings; does nothing by default. */
    public void onSettings(Settings settings) {
    }
}
