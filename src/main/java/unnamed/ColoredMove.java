/*
 * Immutable value pairing a side with a move between two square indices. Equality, hashing and the
 * compact text form are all built from those three fields.
 */
package unnamed;

import com.talviro.chess.pgn.BoardColor;
import com.talviro.chess.pgn.wrapper.ChessAttackTables;

import java.util.Map;
import java.util.Objects;

public final class ColoredMove {

    public final BoardColor color;
    /**
     * Square indices 0 to 63 map to a1 through h8 in toString; other values yield characters
     * outside that range.
     */
    public final int from;
    public final int to;

    public ColoredMove(BoardColor color, int from, int to) {
        this.color = color;
        this.from = from;
        this.to = to;
    }

    @Override
    public final boolean equals(Object others) {
        if (this == others) {
            return true;
        }
        if (others != null && ColoredMove.class == others.getClass()) {

            final ColoredMove other = (ColoredMove) others;
            return this.from == other.from && this.to == other.to && this.color == other.color;
        }
        return false;

    }

    @Override
    public final int hashCode() {
        Integer fromBoxed = (Integer) this.from;
        Integer toBoxed = (Integer) this.to;
        return Objects.hash(
                (Object) this.color, fromBoxed, toBoxed
        );
    }

    @Override
    public final String toString() {
        String varName = String.valueOf(this.color);
        Map nagTable = ChessAttackTables.symbolToNag;
        // squares are written as file letter and rank digit
        Character c1 = (char) ((this.from & 7) + 97);
        // Example: from 12 gives 12 & 7 = 4, so 'e', and 12 >> 3 = 1, so '2'; with to 28 the
        // result is the color text followed by e2e4.
        Character c2 = (char) ((this.from >> 3) + 49);
        Character c3 = (char) ((this.to & 7) + 97);
        Character c4 = (char) ((this.to >> 3) + 49);


        varName +=c1;
        varName +=c2;
        varName +=c3;
        varName +=c4;

        return varName;
    }
}
