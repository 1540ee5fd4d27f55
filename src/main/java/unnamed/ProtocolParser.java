/*
 * Mutable state kept between incoming chunks, starting with an empty buffer, a 64-square board of
 * zeros and flipped set to false; the controller and orientation listener are fixed at
 * construction.
 */
package unnamed;

/**
 * iChessOne frame state: bytes kept for the next chunk, the last board and its orientation.
 */
public final class ProtocolParser {
    public final IChessOneController controller;
    public final PositionListener orientationState;
    public byte[] buffer = new byte[0];
    public int[] squares = new int[64];
    public boolean flipped;

    public ProtocolParser(IChessOneController controller, PositionListener orientationState) {
        this.controller = controller;
        this.orientationState = orientationState;
    }
}
