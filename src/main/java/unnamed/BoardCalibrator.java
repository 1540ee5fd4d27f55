/*
 * Learns which sensor reading each piece produces on a chess board by sampling the starting
 * position. Each list passed to onItemsUpdated is stored as a sample. From the seventh sample on,
 * each unresolved slot takes the reading that appears in a majority of samples at its square, and
 * the driver's delegate is told the piece on that square. Once all 34 slots resolve, a
 * reading-to-piece-code map is installed on the driver and saved to preferences as JSON. If slots
 * are still unresolved after more than 15 samples, a calibration error is reported instead.
 */
package unnamed;

import android.util.Log;

import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class BoardCalibrator implements SelectionListener2 {
    public final ContentHolder board;
    public boolean calibrated = false;
    public final BoardListenerAdapter helper = new BoardListenerAdapter(this);
    public final boolean inverted;
    public final ArrayList<StyleResolver> pieceSlots = new ArrayList<>();
    /**
     * Raw sample lists, one per onItemsUpdated call, each read by square number.
     */
    public final ArrayList samples = new ArrayList();


    /**
     * Creates one slot for each of squares 0 to 15 and 48 to 63, plus squares 19 and 43, giving 34
     * slots in all.
     */
    public BoardCalibrator(ContentHolder board, boolean inverted) {
        this.board = board;
        this.inverted = inverted;
        for (int i = 0; i < 16; i++) {
            this.pieceSlots.add(new StyleResolver(this, i));
        }
        for (int i2 = 48; i2 < 64; i2++) {
            this.pieceSlots.add(new StyleResolver(this, i2));
        }
        this.pieceSlots.add(new StyleResolver(this, 19));
        this.pieceSlots.add(new StyleResolver(this, 43));
    }

    /**
     * Forwards the flag unchanged to the driver's delegate.
     */
    @Override
    public void onSelectionModeChanged(boolean z) {
        ((CertaboBoardDriver) this.board.value).delegate.onToggle(z);
    }

    @Override
    public void onVisibilityChanged(boolean z) {
    }

    @Override
    public void onItemsUpdated(ArrayList list) {
        this.samples.add(list);
        // Nothing is decided before seven samples exist, and once calibrated is set later samples
        // are only stored.
        if (this.samples.size() >= 7 && !this.calibrated) {
            boolean allResolved = true;
            for (StyleResolver slot : this.pieceSlots) {
                if (slot.unit == null) {
                    int square = slot.defaultValue;
                    HashMap counts = new HashMap();
                    Iterator it = slot.styleSet.samples.iterator();
                    while (it.hasNext()) {
                        StyleUnit reading = (StyleUnit) ((List) it.next()).get(square);
                        if (counts.containsKey(reading)) {
                            counts.put(reading, Integer.valueOf(((Integer) counts.get(reading)).intValue() + 1));
                        } else {
                            counts.put(reading, 1);
                        }
                    }
                    Iterator it2 = counts.entrySet().iterator();
                    while (it2.hasNext()) {
                        // The threshold uses integer division, so with 7 samples it is 7 / 2 = 3
                        // and a reading needs at least 4 hits. Each entry that fails the test logs
                        // a problem line before the next entry is tried.
                        Map.Entry entry = (Map.Entry) it2.next();
                        // The reading must occur in more than half of the samples; squares 19 and 43 may also match EMPTY
                        if (((Integer) entry.getValue()).intValue() > slot.styleSet.samples.size() / 2 && !(((StyleUnit) entry.getKey()).equals(
                                StyleUnit.EMPTY) && square != 19 && square != 43)) {
                            slot.unit = (StyleUnit) entry.getKey();
                            if (!((StyleUnit) entry.getKey()).equals(StyleUnit.EMPTY)) {
                                ContentHolder owner = slot.styleSet.board;
                                // Flips the rank. Square 3 gives (7 - 0) * 8 + 3 = 59, and square
                                // 19 gives (7 - 2) * 8 + 3 = 43.
                                int boardSquare = ((7 - (square / 8)) * 8) + square % 8;
                                ChessPosition position = new ChessPosition();
                                // Board squares 19 and 43 get the fixed codes 5 and 133 rather
                                // than the code read from a new ChessPosition.
                                int piece = boardSquare != 19 ? boardSquare != 43 ? position.boardAt(boardSquare) : 133 : 5;
                                ((CertaboBoardDriver) owner.value).delegate.onBoardUpdate(boardSquare, piece);
                            }
                            break;
                        }
                        Log.i("zb", "Problem with square " + square);
                    }
                    if (slot.unit == null) {
                        allResolved = false;
                    }
                }
            }
            if (allResolved) {
                HashMap registry = new HashMap();
                for (StyleResolver slot2 : this.pieceSlots) {
                    int square = slot2.defaultValue;
                    // Squares 8 to 15 get 129 and squares 48 to 55 get 1, and every other slot
                    // passes its code through resolve. A result of 0 keeps that reading out of the
                    // registry, and a reading shared by several slots keeps the last code put for
                    // it.
                    int code = square > 7 && square < 16 ? 129 :
                            square > 47 && square < 56 ? 1 :
                            square == 19 ? slot2.resolve(133) :
                            square == 43 ? slot2.resolve(5) :
                            (square == 0 || square == 7) ? slot2.resolve(130) :
                            (square == 1 || square == 6) ? slot2.resolve(131) :
                            (square == 2 || square == 5) ? slot2.resolve(132) :
                            square == 3 ? slot2.resolve(133) :
                            square == 4 ? slot2.resolve(134) :
                            (square == 56 || square == 63) ? slot2.resolve(2) :
                            (square == 57 || square == 62) ? slot2.resolve(3) :
                            (square == 58 || square == 61) ? slot2.resolve(4) :
                            square == 59 ? slot2.resolve(5) :
                            square == 60 ? slot2.resolve(6) :
                            0;
                    if (code != 0) {
                        registry.put(slot2.unit, code);
                    }
                }
                this.calibrated = true;
                CertaboBoardDriver driver = (CertaboBoardDriver) this.board.value;
                driver.delegate.onRefresh();
                driver.callbacks.log("Calibration complete");
                Log.i("hc", "Calibration complete");
                // The session is cleared, and the LEDs are refreshed only when a connection is
                // open.
                driver.activeSession = null;
                if (driver.connection != null) {
                    driver.ledController.refresh();
                }
                driver.pieceRegistry = registry;
                HashMap serialized = new HashMap();
                // Keys are the reading's data array rendered by Arrays.toString, because the JSON
                // object needs string keys.
                for (Map.Entry entry2 : (Set<Map.Entry>) registry.entrySet()) {
                    serialized.put(Arrays.toString(((StyleUnit) entry2.getKey()).data), (Integer) entry2.getValue());
                }
                String jSONObject = new JSONObject(serialized).toString();
                driver.prefs.edit().remove("certaboPieceRegistry").putString("certaboPieceRegistry", jSONObject).apply();
            } else if (this.samples.size() > 15) {
                // Reached only when more than 15 samples are held and some slot is still
                // unresolved. Because calibrated stays false, each later sample reaches this
                // branch again and writes eight zero bytes to any open connection.
                CertaboBoardDriver driver2 = (CertaboBoardDriver) this.board.value;
                driver2.delegate.onCalibrationError();
                driver2.callbacks.log("Calibration error");
                Log.e("hc", "Calibration error");
                driver2.activeSession = null;
                ByteSink connection = driver2.connection;
                if (connection != null) {
                    connection.write(new byte[8]);
                }
            }
        }
    }
}
