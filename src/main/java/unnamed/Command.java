/*
 * Wraps a byte frame so queues can compare frames by content: equals and hashCode both use the
 * array's elements.
 */
package unnamed;

import java.util.Arrays;

/**
 * One queued LED frame of the Chessnut driver; equal when the bytes are equal.
 */
public final class Command {
    public final byte[] data;

    public Command(byte[] data) {
        this.data = data;
    }

    @Override
    public final boolean equals(Object obj) {
        // instanceof is false for null.
        return obj instanceof Command && Arrays.equals(data, ((Command) obj).data);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(data);
    }
}
