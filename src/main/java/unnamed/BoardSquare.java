/*
 * Value type pairing a BoardColor with a square index. Sorting uses the index alone, while
 * equality and hashing use both fields. toString renders the color followed by a file letter and a
 * rank digit.
 */
package unnamed;

import com.talviro.chess.pgn.BoardColor;
import com.talviro.chess.pgn.wrapper.ChessAttackTables;

import java.util.Map;
import java.util.Objects;

public final class BoardSquare implements Comparable {
   public final int index;
   public final BoardColor color;

   public BoardSquare(BoardColor color, int index) {
      this.color = color;
      this.index = index;
   }

   /**
    * Throws ClassCastException when handed anything but a BoardSquare.
    */
   @Override
   public final int compareTo(Object other) {
      BoardSquare square = (BoardSquare)other;
      int thisIndex = this.index;
      int otherIndex = square.index;
      return Integer.compare(thisIndex, otherIndex);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other != null && BoardSquare.class == other.getClass()) {
         BoardSquare square = (BoardSquare)other;
         return this.index == square.index && this.color == square.color;
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      Object[] values = new Object[]{this.color, this.index};
      return Objects.hash(values);
   }

   /**
    * The file is index mod 8 added to 'a' and the rank is index divided by 8 added to '1'. For
    * example, index 12 gives 'e' and '2', so e2 follows the color text.
    */
   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder(String.valueOf(this.color));
      Map symbols = ChessAttackTables.symbolToNag;
      char file = (char)((this.index & 7) + 97);
      StringBuilder withFile = builder.append(file);
      char rank = (char)((this.index >> 3) + 49);
      return withFile.append(rank).toString();
   }
}
