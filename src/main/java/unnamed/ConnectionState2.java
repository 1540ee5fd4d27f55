package unnamed;

import java.net.Socket;

/**
 * Holds one socket connection's streams, session and connected state.
 */
public final class ConnectionState2 {
    public Socket socket;
    public StreamWriter output;
    public FileBody input;
    public Http2StreamListener session;
    public boolean connected;
    public String deviceName;
}
