/*
 * Appends timestamped lines to a log file in the app cache through ContentHolder. Protocol traffic
 * gets a direction arrow, and raw bytes are logged as hex.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The e-board protocol log, cache/logs/eboard.log, shared from the menu (ChessUiHelper.sendEboardLog).
 */
public final class ChessLogger {
    public final File file;
    public final ContentHolder log;

    public ChessLogger(Context context) {
        this.file = new File(new File(context.getCacheDir(), "logs"), "eboard.log");
        this.log = new ContentHolder(this.file);
        // Creates the logs folder; an existing folder is left as it is.
        this.file.getParentFile().mkdirs();
    }

    public final void log(String message) {
        // A new formatter is built per call, as SimpleDateFormat is not thread-safe; the output
        // looks like "14:03:07.250 message".
        log.appendLine(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + message);
    }

    public final void logData(String data, boolean received) {
        // Received data is prefixed "<-- " and sent data "--> ".
        log((received ? "<-- " : "--> ") + data);
    }

    public final void logBytes(byte[] data, boolean received) {
        logData(HexUtils.toHex(data), received);
    }

    public final void clear() {
        file.delete();
    }

    public final void onConnectionFailed() {
        log("Connection failed");
    }
}
