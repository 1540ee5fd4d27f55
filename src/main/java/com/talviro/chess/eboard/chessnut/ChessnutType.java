/*
 * Names the two Chessnut e-board kinds the code distinguishes: regular and Move.
 */
package com.talviro.chess.eboard.chessnut;

public enum ChessnutType {
    CHESSNUT_REGULAR,
    CHESSNUT_MOVE
}
