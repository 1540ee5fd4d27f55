/*
 * Value object for one LED frame. Equality and hash use only the bytes, so two frames with the
 * same data but different flags count as equal.
 */
package unnamed;

import java.util.Arrays;

/**
 * One queued iChessOne LED frame with its flags (all off, target square, error squares).
 */
public final class LedCommand {
    public final byte[] data;
    public final boolean ledsOff;
    public final boolean target;
    public final boolean error;

    public LedCommand(byte[] data, boolean ledsOff, boolean target, boolean error) {
        this.data = data;
        this.ledsOff = ledsOff;
        this.target = target;
        this.error = error;
    }

    @Override
    public final boolean equals(Object obj) {
        // The flags are ignored here so that the queue drops a repeat of the last frame whatever
        // its flags are.
        return obj instanceof LedCommand && Arrays.equals(data, ((LedCommand) obj).data);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(data);
    }
}
