/*
 * Works in one of two modes fixed at construction. In board mode it keeps a 64-square snapshot
 * plus occupancy flags and finds the legal move leading from a position to that snapshot. In text
 * mode it writes PGN movetext: onMove adds numbered moves and NAGs, onSelect opens a variation and
 * onClear closes it. Each move's post-move comment waits in pending until the next move, variation
 * start or variation end writes it.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;
import com.talviro.util.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The mode decides what buffer and pending hold. Mode 0 keeps board codes in buffer and 0/1
 * occupancy flags in pending. Mode 3 keeps the move text in buffer and the held-back comment in
 * pending. Modes 1 and 2 (the game list's loader callbacks, which
 * need the screens) were taken out; see the first commit. Every cast assumes the matching mode, so a
 * method of another mode throws ClassCastException.
 */
public final class PgnBuilder implements MoveListener2 {
   public boolean needsMoveNumber;
   public Object buffer;
   public Object pending;
   public byte mode;

   /**
    * Sets only the mode; buffer and pending stay null.
    */
   public PgnBuilder(boolean unused) {
      this.mode = 0;
   }

   /**
    * pending is allocated before setBoard because setBoard fills it in place rather than creating
    * it.
    */
   public PgnBuilder(int[] board) {
      this.mode = 0;
      this.buffer = new int[64];
      this.pending = new int[64];
      this.needsMoveNumber = false;
      this.setBoard(board);
   }

   public PgnBuilder(byte mode) {
      this.mode = mode;
      switch(mode) {
      case 3:
         // text mode: buffer holds the move text, pending the comment of the last move
         this.needsMoveNumber = true;
         this.buffer = new StringBuilder();
         this.pending = new StringBuilder();
         return;
      default:
         // board mode, set up from a new ChessPosition
         this.mode = 0;
         this.buffer = new int[64];
         this.pending = new int[64];
         this.needsMoveNumber = false;
         this.setBoard(new ChessPosition().getBoard());
      }
   }

   /**
    * Null or blank text is dropped. Otherwise the trimmed text goes in braces with a trailing
    * space, so "  good " becomes "{good} ".
    */
   public void appendComment(String comment) {
      StringBuilder text = (StringBuilder)this.buffer;
      if (comment != null && !comment.trim().isEmpty()) {
         text.append("{").append(comment.trim()).append("}").append(" ");
         this.wrapLine();
      }
   }

   public void flushPendingComment() {
      if (((StringBuilder)this.pending).length() > 0) {
         this.appendComment(((StringBuilder)this.pending).toString());
         this.pending = new StringBuilder();
         this.wrapLine();
      }
   }

   /**
    * Breaks the current line once it exceeds 80 characters counted from the last newline. With no
    * newline, lastIndexOf gives -1, so an 80-character text already breaks. A trailing space is
    * turned into the newline.
    */
   public void wrapLine() {
      StringBuilder text = (StringBuilder)this.buffer;
      if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
         int lastNewline = text.lastIndexOf("\n");
         if (text.length() - lastNewline > 80) {
            if (text.charAt(text.length() - 1) == ' ') {
               text.replace(text.length() - 1, text.length(), "\n");
            } else {
               text.append("\n");
            }
         }
      }
   }

   @Override
   public void onClear() {
      StringBuilder text = (StringBuilder)this.buffer;
      // When '(' is the last or second-last character, the variation got no moves. The opening and
      // anything after it are removed instead of closed.
      if (text.charAt(text.length() - 1) == '(') {
         text.deleteCharAt(text.length() - 1);
      } else if (text.charAt(text.length() - 2) == '(') {
         text.deleteCharAt(text.length() - 1);
         text.deleteCharAt(text.length() - 1);
      } else {
         this.flushPendingComment();
         // The ')' goes before the trailing space that every move writes, so "e5 " becomes "e5) ";
         // the next move then repeats its number.
         text.insert(text.length() - 1, ")");
         this.wrapLine();
      }

      this.needsMoveNumber = true;
   }

   public int[] copyBoard() {
      return (int[])((int[])this.buffer).clone();
   }

   @Override
   public void onMove(ChessMove move, int ply, int level, boolean flag) {
      StringBuilder text = (StringBuilder)this.buffer;
      String comment = move.getPreMoveComment();
      boolean topLevel = level == 0;
      // The previous move's held post-move comment is joined with this move's pre-move comment
      // into one brace group.
      if (((StringBuilder)this.pending).length() > 0) {
         comment = new StringBuilder(((StringBuilder)this.pending).toString()).append(" ").append(comment).toString();
         this.pending = new StringBuilder();
      }

      if (comment != null && comment.length() > 0) {
         if (text.length() > 0 && topLevel) {
            this.wrapLine();
         }

         this.appendComment(comment);
      }

      // A pre-move comment of the move's own breaks the move pair, so the number is written again.
      if (move.getPreMoveComment().length() > 0) {
         this.needsMoveNumber = true;
      }

      this.wrapLine();
      StringBuilder moveText = new StringBuilder();
      if (this.needsMoveNumber) {
         // For example, ply 4 gives move number 5, written as "5. " when isFirstMoveOfGame is true
         // and "5... " otherwise.
         int moveNumber = ply / 2 + 1;
         if (move.isFirstMoveOfGame()) {
            moveText.append(moveNumber);
            moveText.append(". ");
         } else {
            moveText.append(moveNumber);
            moveText.append("... ");
         }
      }

      text.append(moveText.append(move.getMoveString()));
      char[] nags = move.getNags();
      int count = nags.length;

      for(int index = 0; index < count; ++index) {
         char nag = nags[index];
         // Each NAG is written in numeric form, so a NAG char of value 14 gives " $14".
         text.append(" $");
         text.append((int) nag);
      }

      // After the trailing space, the post-move comment is held in pending rather than written, so
      // it can merge with the next pre-move comment or be flushed by onSelect or onClear.
      text.append(" ");
      ((StringBuilder)this.pending).append(move.getPostMoveComment());
      // After a move with isFirstMoveOfGame true, the next move goes unnumbered; otherwise it gets
      // a number.
      this.needsMoveNumber = !move.isFirstMoveOfGame();
   }

   /**
    * Tries each legal move on a copy of the position and returns the first whose result passes
    * matchesBoard, built with no NAGs. Moves that throw IllegalStateException are skipped, and
    * Optional.EMPTY comes back when none fits.
    */
   public Optional findMatchingMove(ChessPosition position) {
      ArrayList moves = position.legalMoves();
      Iterator iterator = moves.iterator();

      while(iterator.hasNext()) {
         com.talviro.chess.pgn.wrapper.ChessMove candidate = (com.talviro.chess.pgn.wrapper.ChessMove)iterator.next();
         ChessPosition next = new ChessPosition(position);

         try {
            next.makeMove(candidate);
            if (this.matchesBoard(next)) {
               ChessMove move = new ChessMove(candidate, new char[0], 0, new ChessPosition(position), next);
               return new Optional(move);
            }
         } catch (IllegalStateException e) {
            // move cannot be played here, try the next one
         }
      }

      return Optional.EMPTY;
   }

   public int getSquare(int square) {
      return square >= 0 && square < 64 ? ((int[])this.buffer)[square] : 0;
   }

   @Override
   public void onSelect(int index) {
      // Pending comments are flushed before "(" so they stay with the move before the variation.
      this.wrapLine();
      this.flushPendingComment();
      ((StringBuilder)this.buffer).append("(");
      this.needsMoveNumber = true;
   }

   public boolean matchesBoard(ChessPosition position) {
      if (Arrays.equals(position.getBoard(), (int[])this.buffer)) {
         for(int square = 0; square < 64; ++square) {
            int piece = ((int[])this.buffer)[square];
            // Equal codes are not enough: each square's pending flag must also agree on occupancy.
            // A square flagged 1 over a 0 code therefore blocks a match.
            if ((piece == 0 && ((int[])this.pending)[square] > 0 || piece > 0 && ((int[])this.pending)[square] == 0)) {
               return false;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   public void setBoard(int[] board) {
      // Cloned so later setSquare calls don't write into the caller's array.
      this.buffer = (int[])board.clone();

      for(int square = 0; square < 64; ++square) {
         ((int[])this.pending)[square] = ((int[])this.buffer)[square] == 0 ? 0 : 1;
      }

   }

   public void setSquare(int square, int piece, int[] reference) {
      if (square >= 0 && square < 64) {
         // A piece of -1 restores the reference's code for the square. A reference of 0 only flags
         // the square occupied and returns, leaving buffer and flag out of step.
         if (piece == -1) {
            int referencePiece = reference[square];
            if (referencePiece != 0 && ((int[])this.buffer)[square] != referencePiece) {
               this.needsMoveNumber = true;
               ((int[])this.buffer)[square] = referencePiece;
            } else if (referencePiece == 0) {
               ((int[])this.pending)[square] = 1;
               return;
            }
         } else if (((int[])this.buffer)[square] == piece) {
            // In this method needsMoveNumber records whether the square's code changed.
            this.needsMoveNumber = false;
         } else {
            this.needsMoveNumber = true;
            ((int[])this.buffer)[square] = piece;
         }

         ((int[])this.pending)[square] = ((int[])this.buffer)[square] == 0 ? 0 : 1;
      }
   }
}
