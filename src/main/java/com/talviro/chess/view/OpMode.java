/*
 * Enumerates the board modes. New modes must be added after GUESS_THE_MOVE so that stored ordinals
 * keep their meaning.
 */
package com.talviro.chess.view;

/**
 * Mode of the board and the viewer. The ordinals of VIEW (0), EDIT (1) and GUESS_THE_MOVE (2) are
 * stored in the preference opMode, so their order must stay.
 */
public enum OpMode {
    VIEW, EDIT, GUESS_THE_MOVE, PLAY_ENGINE, SETUP
}
