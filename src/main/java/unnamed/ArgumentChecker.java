package unnamed;

/**
 * Static throw helper that the chess core calls (an R8 outline).
 */
public final class ArgumentChecker {

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
