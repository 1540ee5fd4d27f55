package com.talviro.pgnviewer.activity.eboard;

// This type is now the nested KingPlacementStateMachine.Color (a top-level class with this
// binary name would clash with it). The original declaration, kept for reference:
// /**
//  * Colour whose lone king, placed after an empty board, is selected as side to move.
//  */
// public enum KingPlacementStateMachine$Color {
//     WHITE,
//     BLACK,
// }
