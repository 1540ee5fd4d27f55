package com.talviro.pgnviewer.activity.eboard;

/**
 * State machine, on (white kings, black kings) on the board:
 *
 * DONE on (0,0) -> RESET
 *
 * RESET on (1,0) -> DONE select white as side to move
 * RESET on (0,1) -> DONE select black as side to move
 * RESET on (1,1) -> DONE
 */
public final class KingPlacementStateMachine {
    public final EboardPositionEditorFragment fragment;
    /**
     * Starts in DONE, so a loaded position keeps its side to move until both kings have been
     * removed.
     */
    public InternalState state = InternalState.DONE;

    public KingPlacementStateMachine(EboardPositionEditorFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Colour whose lone king, placed after an empty board, is selected as side to move.
     */
    public enum Color {
        WHITE,
        BLACK,
    }

    /**
     * DONE: side to move is settled. RESET: no kings are on the board, waiting for the first one.
     */
    enum InternalState {
        DONE,
        RESET,
    }

}
