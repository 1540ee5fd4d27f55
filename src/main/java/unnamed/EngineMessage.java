/*
 * Value object for one LED frame: the raw bytes, a default flag and the lit squares, with identity
 * taken from the bytes alone.
 */
package unnamed;

import java.util.Arrays;
import java.util.Set;

/**
 * One queued DGT LED frame (EngineMessageQueue) with the squares it lights; equal when the bytes
 * are equal.
 */
public final class EngineMessage {
    public final byte[] data;
    public final boolean isDefault;
    public final Set squares;

    public EngineMessage(byte[] data, boolean isDefault, Set squares) {
        this.data = data;
        this.isDefault = isDefault;
        this.squares = squares;
    }

    /**
     * Only data counts, so two messages with the same bytes but different squares or isDefault are
     * equal. The array is stored as given, so changing it later changes equality and hash.
     */
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof EngineMessage && Arrays.equals(data, ((EngineMessage) obj).data);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(data);
    }
}
