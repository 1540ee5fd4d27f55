/*
 * Holds the state for decoding byte packets that flow between two EBoardController objects:
 * unconsumed bytes kept in pending, a 64-entry sample array, an output buffer, and flipped and
 * done flags. A fixed code map is built once for all instances, and battery status is decoded from
 * a level byte and a state byte.
 */
package unnamed;

import com.talviro.chess.eboard.Battery;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PacketDecoder
{
	public final EBoardController output;
	public final EBoardController input;
	public final ByteArrayOutputStream buffer;
	public boolean flipped;
	public boolean done;
	/**
	 * Always 64 entries, replaced rather than cleared on reset.
	 */
	public int[] samples;
	public static final Map codeMap;
	/**
	 * Leftover bytes from the last input, kept by keepFrom for the next packet.
	 */
	public byte[] pending;

	static
	{
		HashMap map = new HashMap<>();
		// Each putByteMapping call is nested in the next, so the innermost mapping is added first
		// and its result is passed outward; the outermost result becomes a key paired with 134.
		map.put(SerializationUtils.putByteMapping(133, map,
				SerializationUtils.putByteMapping(132, map,
						SerializationUtils.putByteMapping(131, map,
								SerializationUtils.putByteMapping(130, map,
										SerializationUtils.putByteMapping(129, map,
												SerializationUtils.putByteMapping(6, map,
														SerializationUtils.putByteMapping(5, map,
																SerializationUtils.putByteMapping(4, map,
																		SerializationUtils.putByteMapping(3, map,
																				SerializationUtils.putByteMapping(2, map,
																						SerializationUtils.putByteMapping(1, map,
																								SerializationUtils.putByteMapping(0, map,
																										(byte) 0,
																										(byte) 7),
																								(byte) 6),
																						(byte) 10),
																				(byte) 9),
																		(byte) 11),
																(byte) 12),
														(byte) 4),
												(byte) 8),
										(byte) 5),
								(byte) 3),
						(byte) 1),
				(byte) 2),
				134);
		// The map is wrapped unmodifiable, so any later put on codeMap throws
		// UnsupportedOperationException.
		codeMap = Collections.unmodifiableMap(map);
	}

	public PacketDecoder(EBoardController input, EBoardController output)
	{
		this.pending = new byte[0];
		this.flipped = false;
		this.samples = new int[64];
		this.done = false;
		this.buffer = new ByteArrayOutputStream();
		this.input = input;
		this.output = output;
	}

	public static BatteryStatus batteryStatus(byte level, byte state)
	{
		Battery b = state == 0x1 ? Battery.CHARGING : Battery.DISCHARGING;
		// The level is read unsigned and capped at 100, so byte 0xC8 (200) gives 100 rather than a
		// negative number.
		int value = Math.max(0, Math.min(100, level & 0xFF));

		// Low levels override the charge state: level 3 is EXHAUSTED and level 7 is LOW even while
		// charging; from 10 up, state 1 gives CHARGING and any other state DISCHARGING.
		if (value < 0x5)
		{
			b = Battery.EXHAUSTED;
		}
		else if (value < 10)
		{
			b = Battery.LOW;
		}

		return new BatteryStatus(value, b);
	}

	public final void reset()
	{
		// Fresh arrays are created rather than cleared, so arrays handed out earlier keep their
		// contents. flipped is not reset here.
		samples = new int[64];
		pending = new byte[0];
		done = false;
		buffer.reset();
	}

	public final void keepFrom(byte[] data, int offset)
	{
		// Keeps the tail from offset on: a 10-byte array with offset 6 leaves 4 bytes, offset
		// equal to the length leaves an empty array, and a larger offset throws
		// NegativeArraySizeException.
		pending = new byte[data.length - offset];
		System.arraycopy(data, offset, pending, 0, data.length - offset);
	}
}
