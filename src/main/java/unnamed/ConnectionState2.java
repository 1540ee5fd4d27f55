/*
 * Mutable holder that groups a socket, its okio sink and source, an HTTP/2 connection listener, a
 * connected flag and a device name.
 */
package unnamed;

import java.net.Socket;

import okhttp3.internal.http2.Http2Connection;
import okio.BufferedSink;
import okio.BufferedSource;

public final class ConnectionState2 {
    public Socket socket;
    public BufferedSink output;
    public BufferedSource input;
    public Http2Connection.Listener session;
    public boolean connected;
    public String deviceName;
}
