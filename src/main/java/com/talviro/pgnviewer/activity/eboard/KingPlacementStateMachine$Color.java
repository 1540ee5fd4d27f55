package com.talviro.pgnviewer.activity.eboard;

/**
 * Colour whose lone king, placed after an empty board, is selected as side to move.
 */
public enum KingPlacementStateMachine$Color {
    WHITE,
    BLACK,
}
