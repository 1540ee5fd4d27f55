/*
 * Immutable record of one engine evaluation: comment, starting position, score text, move line,
 * move number and time. toNumericScore turns the score text into a number, replaying the line for
 * mate scores. getTimeSeconds converts the stored milliseconds.
 */
package unnamed;

import com.talviro.chess.pgn.ChessMove;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class EvaluationScore {
   public final String comment;
   public final ChessPosition position;
   public final String scoreText;
   public final List moves;
   public final int moveNumber;
   public final int timeMillis;

   public EvaluationScore(String comment, ChessPosition position, String scoreText, Vector moves, int moveNumber, int timeMillis) {
      this.comment = comment;
      this.position = position;
      this.scoreText = scoreText;
      this.moves = moves;
      this.moveNumber = moveNumber;
      this.timeMillis = timeMillis;
   }

   public final Double toNumericScore() {
      String text = this.scoreText;

      try {
         return Double.parseDouble(text);
      } catch (NumberFormatException notNumeric) {
         // Only a mate score with a position and at least one move is replayed; any other
         // non-numeric text yields null. For example, "0.35" returns 0.35 straight from
         // parseDouble.
         if (text.startsWith("mate") && this.position != null && !this.moves.isEmpty()) {
            ChessPosition replay = new ChessPosition(this.position);
            Iterator iterator = this.moves.iterator();

            while(iterator.hasNext()) {
               ChessMove move = (ChessMove)iterator.next();

               try {
                  replay.doMove(move.getMove());
               } catch (IllegalStateException illegalMove) {
                  // Replay stops at the first move the position rejects, so the side to move is
                  // read from that point.
                  break;
               }
            }

            // a mating line scores +/-1000 depending on the side to move at its end
            if (this.moves.size() > 0 && ((ChessMove)this.moves.get(this.moves.size() - 1)).isMate()) {
               return replay.getSideToMove() == 0 ? -1000.0D : 1000.0D;
            }
         }

         return null;
      }
   }

   public final int getTimeSeconds() {
      if (this.timeMillis >= 0) {
         // Integer division truncates, so 2500 ms gives 2. Any negative value gives -1.
         return this.timeMillis / 1000;
      } else {
         return -1;
      }
   }
}
