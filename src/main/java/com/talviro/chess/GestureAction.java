/*
 * Enumerates what a gesture, tap or volume key can trigger. The actions cover stepping through
 * moves, games and variations, jumping to the start or end, flipping the board and cycling the
 * mode.
 */
package com.talviro.chess;

/**
 * Action bound to a gesture, tap or volume key. The preferences store the ordinal as a string, so
 * the order must stay.
 */
public enum GestureAction {
    NO_ACTION,
    NEXT_MOVE,
    PREVIOUS_MOVE,
    NEXT_GAME,
    PREVIOUS_GAME,
    PREVIOUS_VARIATION,
    NEXT_VARIATION,
    FLIP_BOARD,
    FORWARD_5,
    BACK_5,
    START,
    END,
    CYCLE_MODE,
    NEXT_SIBLING_VARIATION,
    RANDOM_GAME
}
