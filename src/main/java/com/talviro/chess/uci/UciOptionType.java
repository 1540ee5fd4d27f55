/*
 * Enumerates the kinds of UCI option; STRING and FILE share the text editor.
 */
package com.talviro.chess.uci;

/**
 * Kinds of UCI engine options. The options screen switches on the ordinal: 0 checkbox, 1 number,
 * 2 and 4 text, 3 list.
 */
public enum UciOptionType {
    CHECK,
    SPIN,
    STRING,
    COMBO,
    FILE
}
