/*
 * Maps each colour letter of square and arrow markup to the opaque ARGB value the board draws it
 * with.
 */
package com.talviro.chess.pgn;

/**
 * Colour letters of the %csl/%cal comment markup: yellow, red, green, blue.
 */
public enum BoardColor {
    Y, R, G, B;

    /** Opaque colour the board paints this mark with (the board sets the alpha). */
    public int getArgb() {
        switch (this) {
            case R: return 0xFFE02020;
            case G: return 0xFF20A020;
            case B: return 0xFF2060E0;
            // Y, and any letter not listed above, falls through to yellow.
            default: return 0xFFF0C000;
        }
    }
}
