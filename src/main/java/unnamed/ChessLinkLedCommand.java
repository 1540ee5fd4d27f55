/*
 * Value object pairing raw LED command bytes with a flag saying whether a reply is expected;
 * equality compares the array contents, not the array reference.
 */
package unnamed;

import java.util.Arrays;

public final class ChessLinkLedCommand {
    public final byte[] commandBytes;
    public final boolean expectsReply;

    public ChessLinkLedCommand(byte[] commandBytes, boolean expectsReply) {
        this.commandBytes = commandBytes;
        this.expectsReply = expectsReply;
    }

    /**
     * Equality and hashCode depend only on commandBytes. Commands that differ only in expectsReply
     * are equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class check, so null and objects of any other type are never equal.
        if (obj == null || ChessLinkLedCommand.class != obj.getClass()) {
            return false;
        }
        return Arrays.equals(this.commandBytes, ((ChessLinkLedCommand) obj).commandBytes);
    }

    public int hashCode() {
        return Arrays.hashCode(this.commandBytes);
    }

    public String toString() {
        // Leaves out expectsReply, in line with equals and hashCode.
        return "LedCommand{commandBytes=" + Arrays.toString(this.commandBytes) + '}';
    }
}
