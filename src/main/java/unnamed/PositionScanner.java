/*
 * Converts each 64-square Certabo reading into a piece array and an occupancy array, flips both
 * when muted is set, and hands the result to the driver. If any stone is unknown it sends the
 * occupancy; otherwise it sends the pieces when they differ from the last reported board.
 */
package unnamed;

import android.util.Log;

import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Live Certabo reader: readings are translated through the piece registry (stone id to piece code)
 * into a board, which is reported when it changes. Unknown stones are reported as occupied squares
 * (onSensorUpdate).
 */
public final class PositionScanner implements SelectionListener2 {
    public final CertaboBoardDriver driver;
    public final SelectionListener2 listener;
    public final BoardListenerAdapter reader;
    public final boolean ledCapable;
    public final ContentHolder changes = new ContentHolder((byte) 11);
    public boolean muted;
    public boolean ledTypeReported;
    public int[] lastBoard = new int[64];
    public ChessPosition position;
    public int[] board;
    public HashMap pieceRegistry = new HashMap();
    public boolean lowGainTags;

    public PositionScanner(CertaboBoardDriver driver, CertaboBoardDriver owner, boolean ledCapable) {
        this.driver = owner;
        this.listener = this;
        this.reader = new BoardListenerAdapter(this);
        this.ledCapable = ledCapable;
    }

    @Override
    public final void onVisibilityChanged(boolean visibility) {
    }

    @Override
    public final void onSelectionModeChanged(boolean rgbLeds) {
        driver.onLedTypeDetected(rgbLeds);
    }

    @Override
    public final void onItemsUpdated(ArrayList items) {
        // The LED type is reported only once, as non-RGB, on the first reading from an LED-capable
        // board.
        if (!ledTypeReported && ledCapable) {
            ledTypeReported = true;
            onSelectionModeChanged(false);
        }
        int[] pieces = new int[64];
        int[] occupied = new int[64];
        boolean unknown = false;
        for (int i = 0; i < 64; i++) {
            // items must hold at least 64 readings, or get throws.
            StyleUnit reading = (StyleUnit) items.get(i);
            // Reading rows run opposite to square rows: reading 0 lands on square 56 and reading
            // 63 on square 7, while columns keep their order.
            int square = (7 - i / 8) * 8 + i % 8;
            if (reading.equals(StyleUnit.EMPTY)) {
                continue;
            }
            occupied[square] = 1;
            Integer piece = (Integer) pieceRegistry.get(reading);
            if (piece != null) {
                pieces[square] = piece;
            } else {
                unknown = true;
                Log.i("hc", "unknown stone " + reading + " on square " + square);
            }
        }
        if (muted) {
            HexUtils.flipBoard(pieces);
            HexUtils.flipBoard(occupied);
        }
        // When a stone is unknown, lastBoard is left unchanged, so the next complete reading is
        // compared with the last reported position.
        if (unknown) {
            driver.onSensorUpdate(occupied);
            return;
        }
        // An unchanged board is not reported again, and lastBoard keeps a copy taken before
        // flipBoardIfNeeded sees the array.
        if (!java.util.Arrays.equals(pieces, lastBoard)) {
            lastBoard = pieces.clone();
            // The returned flag becomes the new muted value, so a detected flip applies to every
            // following reading.
            muted = ContextDrawables.flipBoardIfNeeded(pieces, muted, driver);
            driver.onPositionUpdate(pieces);
        }
    }
}
