/*
 * Splits an e-board's byte stream into text lines and parses each line into 64 StyleUnit readings
 * of five numbers. Each complete board goes to the listener passed to process.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Certabo byte reader. The board sends text lines of 320 numbers, 5 RFID bytes for each of the 64
 * squares (a8..h8 first, h1 last); each complete line goes to the listener as 64 readings.
 */
public final class BoardListenerAdapter {
    public final SelectionListener2 owner;
    public final StringBuilder line = new StringBuilder();

    public BoardListenerAdapter(SelectionListener2 owner) {
        this.owner = owner;
    }

    public final void process(byte[] data, SelectionListener2 listener) {
        // Bytes are appended before splitting, so a line spread over several packets is parsed
        // once its newline arrives, and the tail after the last newline waits for the next call.
        line.append(new String(data, StandardCharsets.US_ASCII));
        int end;
        while ((end = line.indexOf("\n")) >= 0) {
            String text = line.substring(0, end);
            line.delete(0, end + 1);
            // Everything but digits and spaces becomes a space, so commas and a trailing carriage
            // return act as separators.
            String[] parts = text.replaceAll("[^0-9 ]", " ").trim().split("\\s+");
            if (parts.length != 320) {
                continue;
            }
            ArrayList readings = new ArrayList(64);
            try {
                for (int square = 0; square < 64; square++) {
                    int[] id = new int[5];
                    for (int k = 0; k < 5; k++) {
                        // Square s takes parts s*5 to s*5+4, so square 2 reads parts 10 to 14.
                        id[k] = Integer.parseInt(parts[square * 5 + k]);
                    }
                    readings.add(new StyleUnit(id));
                }
            } catch (NumberFormatException e) {
                continue;
            }
            listener.onItemsUpdated(readings);
        }
        // a line that never ends is dropped rather than kept growing
        if (line.length() > 4096) {
            line.setLength(0);
        }
    }
}
