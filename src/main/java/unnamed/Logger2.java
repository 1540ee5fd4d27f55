/*
 * Small static helpers that each throw one fixed exception type, so a caller needs only a single
 * call to fail. The class also holds an insets listener and a pass-through to
 * ContentHolder.loadInstance. The throwing helpers never return normally; warn and error(String)
 * only print to standard error.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import java.io.InputStream;

/**
 * Static throw/log helpers that the chess core calls (R8 outlines). fail throws
 * IllegalArgumentException, which the FEN readers' callers catch.
 */
public final class Logger2 implements OnApplyWindowInsetsListener {

    public final byte kind;

    /** Insets listener (kind 16: the e-board analysis fragment container) that pads the view by the system bars. */
    public Logger2(byte kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Pads the sides and bottom by the system bars and keeps the top padding, the same layout
        // as InsetsListener's kinds other than 25.
        view.setPadding(bars.left, view.getPaddingTop(), bars.right, bars.bottom);
        return insets;
    }

    /** The opening table (eco.bin); the one reader is ContentHolder.loadInstance. */
    public static ContentHolder loadInstance(InputStream in) {
        return ContentHolder.loadInstance(in);
    }

    /**
     * Although it is named log, it throws IllegalStateException with the message and never
     * returns.
     */
    public static void log(String message) {
        throw new IllegalStateException(message);
    }

    /**
     * The no-argument variants throw a ClassCastException with no message.
     */
    public static void log() {
        throw new ClassCastException();
    }

    public static void logError(String message) {
        throw new IllegalStateException(message);
    }

    public static void report(String message) {
        throw new IllegalStateException(message);
    }

    public static void report() {
        throw new ClassCastException();
    }

    /** report(fragment, " does not have any arguments.", "Fragment ") reads "Fragment <fragment> does not have any arguments." */
    public static void report(Object subject, String suffix, String prefix) {
        throw new IllegalStateException(prefix + subject + suffix);
    }

    /**
     * The count is appended straight after the message: reportCount("size ", 3) gives "size 3".
     */
    public static void reportCount(String message, int count) {
        throw new IllegalArgumentException(message + count);
    }

    public static void reportUnexpected() {
        throw new ClassCastException();
    }

    public static void error() {
        throw new ClassCastException();
    }

    /**
     * The parts are joined with no separator: fail("bad rank ", 9) throws with "bad rank 9". A
     * null part appears as "null", and no parts give an empty message.
     */
    public static void fail(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        throw new IllegalArgumentException(sb.toString());
    }

    public static void warn(String message) {
        // Prints with a "warning: " prefix and returns, unlike the throwing helpers.
        System.err.println("warning: " + message);
    }

    public static void error(String message) {
        System.err.println("error: " + message);
    }
}
