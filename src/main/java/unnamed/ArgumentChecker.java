/*
 * Pads a view by the system-bar insets, and also provides static helpers that build and throw an
 * exception from a message or print the message to standard error. The insets side keeps one byte,
 * kind, fixed at construction, which picks the edges taken. The static helpers share no state with
 * it and need no instance.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Static throw helper that the chess core calls (an R8 outline).
 */
public final class ArgumentChecker implements OnApplyWindowInsetsListener {

    /**
     * Only the value 22 changes behaviour; every other value takes the side-and-bottom branch.
     */
    public final byte kind;

    /**
     * Insets listener that pads the view by the system bars: kind 22 (the app bar) takes the top
     * inset, the others (11 save-game tags, 12 master search form, 15 engine screens, 21 content
     * view) the left, right and bottom ones.
     */
    public ArgumentChecker(byte kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        // Each branch overwrites only the edges it owns and copies the current padding for the
        // rest, so padding set in the layout on the other edges survives.
        if (kind == 22) {
            view.setPadding(view.getPaddingLeft(), bars.top, view.getPaddingRight(), view.getPaddingBottom());
        } else {
            view.setPadding(bars.left, view.getPaddingTop(), bars.right, bars.bottom);
        }
        // The insets are returned unconsumed, so child views are still offered them.
        return insets;
    }

    public static void illegalState(Object state, String message) {
        // The state is appended after the message: message "bad move: " with state 5 gives "bad
        // move: 5".
        throw new IllegalStateException(message + state);
    }

    /** Reported only: the caller goes on. */
    public static void report(String message) {
        System.err.println(message);
    }

    public static void reportError(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void reportNullArgument(String message) {
        throw new NullPointerException(message);
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
