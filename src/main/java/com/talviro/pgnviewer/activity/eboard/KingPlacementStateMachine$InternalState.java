package com.talviro.pgnviewer.activity.eboard;

/**
 * DONE: side to move is settled. RESET: no kings are on the board, waiting for the first one.
 */
enum KingPlacementStateMachine$InternalState {
    DONE,
    RESET,
}
