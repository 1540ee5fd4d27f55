package unnamed;

import java.util.Arrays;

public final class LedCommand3 {
    public final byte[] commandBytes;
    public final boolean expectsReply;

    public LedCommand3(byte[] bArr, boolean z) {
        this.commandBytes = bArr;
        this.expectsReply = z;
    }

    /**
     * Equality and hashCode depend only on commandBytes. Commands that differ only in expectsReply
     * are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || LedCommand3.class != obj.getClass()) {
            return false;
        }
        return Arrays.equals(this.commandBytes, ((LedCommand3) obj).commandBytes);
    }

    public int hashCode() {
        return Arrays.hashCode(this.commandBytes);
    }

    public String toString() {
        return "LedCommand{commandBytes=" + Arrays.toString(this.commandBytes) + '}';
    }
}
