/*
 * Turns a finished tap or swipe on the board into an action, using the down and up points that the
 * touch handling recorded in board.swipeConfig before onClick runs. In a color mode, both points
 * are mapped to squares. The same square toggles a square highlight on the current game node, and
 * two squares with a completed swipe toggle an arrow. Either change marks a writable document as
 * modified, and the board is then redrawn. Outside color mode, a detected swipe or a plain tap is
 * handed back to Board.
 */
package com.talviro.chess.view;

import android.util.Log;
import android.view.View;

import com.talviro.pgnviewer.activity.GameViewerFragment;

import unnamed.BoardSquare;
import unnamed.ColoredMove;

/**
 * chess board click listener - responsible for actions when user clicks on the board (moves/arrows/...)
 */
public final class BoardClickListener implements View.OnClickListener {
    public final Board board;

    public BoardClickListener(Board board) {
        this.board = board;
    }

    @Override
    public final void onClick(View v) {
        if (board.colorMode != Board.ColorMode.OFF) {
            float x1, y1, x2, y2;
            x1 = board.swipeConfig.downX;
            y1 = board.swipeConfig.downY;
            x2 = board.swipeConfig.upX;
            y2 = board.swipeConfig.upY;
            // Without a position there is no node to mark, so the click ends here and the board is
            // not redrawn.
            if (!board.walker.hasPosition()) return;

            //Mark up colors and arrows
            int startSquare = board.pointToSquare(Float.valueOf(x1).intValue(), Float.valueOf(y1).intValue());
            int endSquare = board.pointToSquare(Float.valueOf(x2).intValue(), Float.valueOf(y2).intValue());

            // pointToSquare gives -1 for a point off the board, and one such end is enough to drop
            // the gesture.
            if (startSquare == -1 || endSquare == -1) {
                //Swipe wasn't on the board, ignore...
                return;
            } else if (startSquare == endSquare) {
                //User wants to mark up a square
                Log.d("Board", "color square " + startSquare + " in " + board.colorMode);
                this.board.walker.currentNode().toggleHighlight(new BoardSquare(board.getBoardColor(), endSquare));
                if (this.board.boardListener.isPresent()) {
                    // The cast requires the board listener to be a GameViewerFragment.
                    GameViewerFragment fragment = (GameViewerFragment) this.board.boardListener.get();
                    // A read-only document is never flagged as modified.
                    if (fragment.app.getDocument().canWrite()) {
                        fragment.app.modified = true;
                    }
                }

            } else {
                //User wants to mark up an arrow

                if (board.swipeConfig.action != SwipeDetector.Action.NONE && board.swipeConfig.action != SwipeDetector.Action.INCOMPLETE) {
                    Log.d("Board", "color arrow from " + startSquare + " to " + endSquare + " in " + board.colorMode);
                    this.board.walker.currentNode().toggleArrow(new ColoredMove(board.getBoardColor(), startSquare, endSquare));

                    //Mark the game as modified
                    if (this.board.boardListener.isPresent()) {
                        GameViewerFragment fragment = (GameViewerFragment) this.board.boardListener.get();
                        if (fragment.app.getDocument().canWrite()) {
                            fragment.app.modified = true;
                        }
                    }
                }
            }

            //request potential drawing of move color highlight
            board.invalidate();

        } else if (board.swipeConfig.action != SwipeDetector.Action.NONE) {
            Log.d("Board", "swipe detected");
            board.handleSwipe(board.swipeConfig.action);
        } else {
            // A plain tap is handled at the down point; the up point is not used.
            board.handleTouch(board.swipeConfig.downX, board.swipeConfig.downY);
        }
    }
}
