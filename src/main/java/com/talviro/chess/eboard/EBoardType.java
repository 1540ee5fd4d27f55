/*
 * Lists the kinds of e-board, each tied to a fixed integer code. fromValue maps a code back to its
 * kind, and isUsbBoard tests the code.
 */
package com.talviro.chess.eboard;

public enum EBoardType {
    NONE(0),
    DGT_PEGASUS(1),
    DGT_CLASSIC_BLUETOOTH(2),
    CHESSLINK_BLE(3),
    SQUARE_OFF_PRO(4),
    CERTABO(5),
    CERTABO_USB(6),
    CHESSNUT(7),
    DGT_USB(8),
    CHESSNUT_EVO(9),
    ICHESSONE(10),
    CERTABO_BLE(11);

    private final int value;

    EBoardType(int value) {
        this.value = value;
    }

    /**
     * Reverses getValue for codes 1 to 11. Any other input, including 0, negatives or 12, gives
     * NONE. So fromValue(6) is CERTABO_USB and fromValue(12) is NONE.
     */
    public static EBoardType fromValue(int i) {
        switch (i) {
            case 1:
                return DGT_PEGASUS;
            case 2:
                return DGT_CLASSIC_BLUETOOTH;
            case 3:
                return CHESSLINK_BLE;
            case 4:
                return SQUARE_OFF_PRO;
            case 5:
                return CERTABO;
            case 6:
                return CERTABO_USB;
            case 7:
                return CHESSNUT;
            case 8:
                return DGT_USB;
            case 9:
                return CHESSNUT_EVO;
            case 10:
                return ICHESSONE;
            case 11:
                return CERTABO_BLE;
            default:
                return NONE;
        }
    }

    public final int getValue() {
        return this.value;
    }

    public final boolean isUsbBoard() {
        // True only for codes 6 and 8, which are CERTABO_USB and DGT_USB. Both comparisons always
        // run, because | does not short-circuit.
        return (this.value == 6) | (this.value == 8);
    }
}
