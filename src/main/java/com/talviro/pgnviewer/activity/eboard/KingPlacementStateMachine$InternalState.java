package com.talviro.pgnviewer.activity.eboard;

// This type is now the nested KingPlacementStateMachine.InternalState (a top-level class with this
// binary name would clash with it). The original declaration, kept for reference:
// /**
//  * DONE: side to move is settled. RESET: no kings are on the board, waiting for the first one.
//  */
// enum KingPlacementStateMachine$InternalState {
//     DONE,
//     RESET,
// }
