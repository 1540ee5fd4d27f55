package unnamed;

/**
 * Static throw/log helpers that the chess core calls (R8 outlines). fail throws
 * IllegalArgumentException, which the FEN readers' callers catch.
 */
public final class Logger2 {

    public static void fail(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        throw new IllegalArgumentException(sb.toString());
    }

    public static void warn(String message) {
        System.err.println("warning: " + message);
    }

    public static void error(String message) {
        System.err.println("error: " + message);
    }
}
