/*
 * Builds, once when the class loads, a read-only reverse lookup from the integer values of
 * PacketDecoder.codeMap back to its byte keys.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * App piece code to Chessnut nibble: the inverse of PacketDecoder.codeMap.
 */
public final class SquareCodes {
    public static final Map<Integer, Byte> codes;

    static {
        Map<Integer, Byte> map = new HashMap<>();
        for (Object entry : PacketDecoder.codeMap.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            // Values become keys here, so if two byte keys share one value, the entry met later in
            // iteration order wins.
            map.put((Integer) e.getValue(), (Byte) e.getKey());
        }
        codes = Collections.unmodifiableMap(map);
    }
}
