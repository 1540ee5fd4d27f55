/*
 * Enumerates the charge states an e-board battery can report.
 */
package com.talviro.chess.eboard;

public enum Battery {
    CHARGING,
    DISCHARGING,
    LOW,
    EXHAUSTED,
    FULL
}
