package com.talviro.chess.view;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * chess board touch listener - responsible for dragging pieces on the board
 */
public final class BoardTouchListener implements View.OnTouchListener {
    public final Board board;

    public BoardTouchListener(Board board) {
        this.board = board;
    }

    public final void beginDrag(int x, int y, int selectedSquare) {
        board.dragPoint.x = x;
        board.dragPoint.y = y;
        //Check which square you are on
        Point squarePoint_unflipped = board.squareToPointUnflipped(board.pointToSquareUnflipped(x, y));
        //Remember the offset of the touch point within the square,
        //so the dragged piece keeps its position relative to the finger
        board.dragOrigin.x = x - squarePoint_unflipped.x;
        board.dragOrigin.y = y - squarePoint_unflipped.y;
        board.dragStartSquare = selectedSquare;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // When the user may not move and the board is not in setup mode, every touch goes to the
        // swipe detector unconsumed.
        if (!board.canUserMove() && board.opMode != OpMode.SETUP) {
            board.swipeConfig.onTouch(v, event);
            return false;
        }

        int xPos = Float.valueOf(event.getX()).intValue();
        int yPos = Float.valueOf(event.getY()).intValue();

        switch (event.getAction()) {

            case MotionEvent.ACTION_UP:
                if (this.board.dragging) {
                    //Actually move the piece
                    //Take the drag point and apply the origin to get this coordinate
                    int new_square = board.pointToSquare(xPos - board.dragOrigin.x + (board.squareSize / 2), yPos - board.dragOrigin.y + (board.squareSize / 2));

                    //If the drag is in the same place as the origin, leave it as a click.
                    if (board.dragStartSquare == new_square) {

                        //If in setup mode, toggle the piece, otherwise select it
                        if (board.opMode == OpMode.SETUP) {
                            //Setup mode
                            board.setSetupSquare(board.dragStartSquare);
                        } else {
                            board.selectedSquare = board.dragStartSquare;
                        }

                        board.targetSquare = -1;
                        this.board.dragging = false;
                        this.board.boardEdited = false;
                        board.invalidate();
                        return true;
                    }

                    //If it's the setup mode... Just drop the piece wherever
                    if (board.opMode == OpMode.SETUP && new_square >= 0 && board.setupPosition != null) {
                        this.board.setupPosition.setSquare(new_square, board.draggedPiece);
                        if (this.board.positionChangeListener != null) {
                            this.board.positionChangeListener.onPositionChanged(board.setupPosition);
                        }
                    } else {
                        //otherwise try to make the move
                        board.tryMove(board.dragStartSquare, new_square);
                    }


                    this.board.dragging = false;
                    this.board.boardEdited = false;
                    // Clearing the legal-move list removes the move hints after every drop.
                    this.board.legalMovesFromSelected = new ArrayList<>();
                    board.invalidate();
                    return true;
                } else if (this.board.boardEdited) {
                    //"Drop" the piece to the position where the finger currently is.
                    this.board.boardEdited = false;
                    if (this.board.opMode == OpMode.SETUP) {

                        //make sure setup's position has the new piece values
                        if (board.setupPosition != null) {
                            board.setupPosition.setSquare(board.pointToSquare(Float.valueOf(xPos).intValue(), Float.valueOf(yPos).intValue()), board.draggedPiece);
                            board.setSetupSquare(board.pointToSquare(Float.valueOf(xPos).intValue(), Float.valueOf(yPos).intValue()));
                        }
                    }

                    board.invalidate();
                }

                break;

            case MotionEvent.ACTION_MOVE:
                // Any move after a piece was picked up turns into a drag and clears the selection.
                if (this.board.boardEdited || this.board.dragging) {
                    this.board.dragging = true;
                    this.board.boardEdited = false;
                    board.selectedSquare = -1;
                    board.dragPoint.x = xPos;
                    board.dragPoint.y = yPos;
                    board.invalidate();
                    return true;
                }

                break;


            case MotionEvent.ACTION_CANCEL:
                if (this.board.dragging) {
                    this.board.dragging = false;
                    this.board.boardEdited = false;
                    this.board.legalMovesFromSelected = new ArrayList<>();
                    board.invalidate();
                    return true;
                }

                break;
            case MotionEvent.ACTION_DOWN:
                // Pieces are picked up only with color marking off and while no drag is running.
                if (board.colorMode == Board.ColorMode.OFF && !board.dragging) {

                    int new_square = board.pointToSquare(xPos, yPos); //where the finger touched
                    if (this.board.isOwnPiece(new_square) && !board.isCastlingTo(new_square)) {
                        //Are you clicking on your piece?

                        board.draggedPiece = this.board.walker.getPosition().boardAt(new_square);
                        board.highlightMovesFrom(new_square);

                        this.beginDrag(xPos, yPos, new_square);

                        // A second touch on the selected square deselects it.
                        if (board.selectedSquare == new_square) {
                            board.selectedSquare = -1;
                        } else {
                            board.selectedSquare = new_square;
                        }

                        board.dragPosition = this.board.walker.getPosition();
                        board.dragPosition.setSquare(new_square, 0);//move the virtual on screen piece from the origin

                        this.board.boardEdited = true;

                        return true;
                    } else if (board.opMode == OpMode.SETUP && board.setupPosition != null
                            && new_square != -1 && board.setupPosition.boardAt(new_square) != 0) {
                        //Clicked on piece
                        board.draggedPiece = board.setupPosition.boardAt(new_square);
                        this.beginDrag(xPos, yPos, new_square);

                        // The piece leaves the setup position on touch down; ACTION_UP puts it
                        // back on a square.
                        board.setupPosition.setSquare(new_square, 0x00);//virtual drag piece is blank
                        if (this.board.positionChangeListener != null) {
                            this.board.positionChangeListener.onPositionChanged(board.setupPosition);
                        }
                        this.board.boardEdited = true;
                        return true;
                    }

                }

                break;
        }

        // Every event not consumed above goes to the swipe detector and is returned unconsumed.
        board.swipeConfig.onTouch(v, event);

        return false;
    }
}
