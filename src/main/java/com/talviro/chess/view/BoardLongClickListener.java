package com.talviro.chess.view;

import android.view.View;

/**
 * chess board listener to handle long taps on the board
 */
public final class BoardLongClickListener implements View.OnLongClickListener {

    public final Board board;

    public BoardLongClickListener(Board board) {
        this.board = board;
    }

    @Override
    public final boolean onLongClick(View v) {

        if( board.colorMode != Board.ColorMode.OFF ) {
            // long clicks are not handled in color mode
            return false;
        } else {
            // A detected swipe takes precedence over the long tap.
            if( board.swipeConfig.action != SwipeDetector.Action.NONE ) {

                board.handleSwipe(board.swipeConfig.action);

            } else {
                float x = board.swipeConfig.downX;
                float y = board.swipeConfig.downY;

                // In view mode every long tap goes to handleLongTap with only the x coordinate.
                if( board.opMode == OpMode.VIEW ) {

                    board.handleLongTap(x);

                } else if( board.opMode == OpMode.EDIT ) {
                    // In edit mode only long taps off the board, or on an empty square with
                    // nothing selected, are handled.
                    int square = board.pointToSquare(Float.valueOf(x).intValue(), Float.valueOf(y).intValue());
                    if (square == -1) {
                        // clicked outside of the board
                        board.handleLongTap(x);
                    } else if (board.selectedSquare != -1) {
                        // a piece is selected -> ignore the long tap
                    } else if (!board.walker.hasPosition() || board.walker.getPosition().boardAt(square) == 0) {
                        // clicked on empty square and no piece selected
                        board.handleLongTap(x);
                    }
                }
            }
        }

        // Consumed in every case except color mode, so no normal click follows the long click.
        return true;
    }
}
