package com.talviro.chess.pgn;

/**
 * Colour letters of the %csl/%cal comment markup: yellow, red, green, blue.
 */
public enum BoardColor {
    Y, R, G, B
}
