/*
 * Wraps a ChessGame and formats its tags as text. It builds a one-line HTML summary of result,
 * event, site, round and date, and player names with optional Elo ratings. It also builds PGN
 * text: the seven main tags, optional FEN and SetUp, the Elo and Annotator tags, the extra tags,
 * then the game text. equals and hashCode depend only on the wrapped game, and toString joins the
 * player line and the summary.
 */
package unnamed;

import com.talviro.chess.pgn.TagRoster;
import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.ChessPosition;

import java.util.Map;
import java.util.Set;

public final class GameRecord {

    public final ChessGame game;

    public GameRecord() {
        this.game = new ChessGame();
    }

    public GameRecord(final String pgn) {
        this.game = new ChessGame(pgn);
    }

    public GameRecord(final ChessGame game) {
        this.game = game;
    }

    /**
     * Empty strings add nothing; any other string is preceded by one space.
     */
    public static void appendIfNotEmpty(StringBuilder sb, final String s) {
        if (s.length() > 0) {
            sb.append(' ');
            sb.append(s);
        }
    }

    public static void appendElo(StringBuilder sb, final String elo, final boolean small) {
        // Null, "?", "-" and "0" mean no rating, so nothing is added; for "2650" with small set
        // the output is "<small> (2650)</small>".
        if (elo != null && !elo.equals("?") && !elo.equals("-") && !elo.equals("0")) {
            if (small) {
                sb.append("<small>");
            }
            sb.append(" (");
            sb.append(elo);
            sb.append(")");
            if (small) {
                sb.append("</small>");
            }
        }
    }

    public static void appendTag(StringBuilder sb, final String tag, final String value) {
        // For tag Event and value "Open" this appends [Event "Open"] followed by a newline.
        sb.append("[" + tag + " \"" + value + "\"]\n");
    }

    public void setRosterTag(TagRoster tag, final String value) {
        game.setTag(tag, value);
    }

    public String toSummaryHtml() {
        StringBuilder sb = new StringBuilder();

        ChessGame result = game;
        final String gameResult = result.getGameResult();
        // "*" marks an unfinished game, so no result is shown.
        if (!gameResult.equals("*")) {
            String displayResult = gameResult;
            // Both draw spellings are shown as ½-½.
            if (displayResult.equals("1/2")
                || displayResult.equals("1/2-1/2")) {
                displayResult = "\u00bd-\u00bd";
            }
            sb.append("<b>");
            sb.append(displayResult);
            sb.append("</b>");
            sb.append(" ");
        }

        // Question marks are removed, so a value of "?" becomes empty and appendIfNotEmpty skips
        // it.
        String tmp = result.getEvent().replaceAll("\\?", "");
        appendIfNotEmpty(sb, tmp);

        tmp = result.getSite().replaceAll("\\?", "");
        appendIfNotEmpty(sb, tmp);

        tmp = result.getRound().replaceAll("\\?", "");
        appendIfNotEmpty(sb, tmp);

        tmp = result.getDate();
        // Removing "?" and "." turns a full date yyyy.mm.dd into eight digits, which become
        // yyyy-mm-dd; a partial date keeps only its remaining digits, such as the four year
        // digits, unchanged.
        tmp = tmp.replaceAll("[?.]", "");
        if (tmp.length() == 8) {
            tmp = tmp.substring(0, 4) + "-" + tmp.substring(4, 6) + "-" + tmp.substring(6);
        }
        final String date = tmp;
        appendIfNotEmpty(sb, date);

        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Only another GameRecord can be equal, and then only when the wrapped games are equal.
        if (GameRecord.class != obj.getClass()) {
            return false;
        }
        ChessGame otherGame = ((GameRecord) obj).game;
        ChessGame ownGame = game;
        if (ownGame == null) {
            return otherGame == null;
        }
        return ownGame.equals(otherGame);
    }

    public String toPgnHeaders() {
        StringBuilder pgnText = new StringBuilder();
        if (game != null) {
            // comment holds the game's PGN text and is placed after the tag lines.
            comment = game.toPgnText();
        }

        ChessGame pgnGame = game;
        appendTag(pgnText, "Event", pgnGame.getEvent());
        appendTag(pgnText, "Site", pgnGame.getSite());
        appendTag(pgnText, "Date", pgnGame.getDate());
        appendTag(pgnText, "Round", pgnGame.getRound());
        appendTag(pgnText, "White", pgnGame.getWhite());
        appendTag(pgnText, "Black", pgnGame.getBlack());
        appendTag(pgnText, "Result", pgnGame.getGameResult());
        // FEN and SetUp are written only when the game has a FEN that differs from the FEN of a
        // new ChessPosition.
        if (game.getFen().isPresent() && !((String) game.getFen().get()).equals(new ChessPosition().toFen())) {
            appendTag(pgnText, "FEN", (String) game.getFen().get());
            appendTag(pgnText, "SetUp", "1");
        }
        if (game.hasTag(TagRoster.WhiteElo)) {
            appendTag(pgnText, "WhiteElo", game.getTag(TagRoster.WhiteElo));
        }
        if (game.hasTag(TagRoster.BlackElo)) {
            appendTag(pgnText, "BlackElo", game.getTag(TagRoster.BlackElo));
        }
        if (game.hasTag(TagRoster.Annotator)) {
            appendTag(pgnText, "Annotator", game.getTag(TagRoster.Annotator));
        }
        // Extra tags follow the fixed ones, in the map's iteration order.
        for (Map.Entry entry : (Set<Map.Entry>) game.getExtraTags().entrySet()) {
            appendTag(pgnText, (String) entry.getKey(), (String) entry.getValue());
        }
        pgnText.append("\n");
        // An empty comment is written as "*", otherwise the trimmed text, and the result ends with
        // a blank line.
        String comment2 = "*";
        if (comment.length() > 0) {
            comment2 = comment.trim();
        }
        return pgnText.append(comment2).append("\n\n").toString();
    }

    public String getPlayers() {
        StringBuilder sb = new StringBuilder();
        ChessGame result = game;
        // "?" marks an unknown player, who is left out; the dash appears only when both names are
        // known, so White "A" and Black "?" give just "A".
        if (!result.getWhite().equals("?")) {
            sb.append(result.getWhite());
        }
        if (!result.getBlack().equals("?")) {
            if (!result.getWhite().equals("?")) {
                sb.append(" - ");
            }
            sb.append(result.getBlack());
        }
        return sb.toString();
    }

    public String getPlayersWithElo(final boolean small) {
        StringBuilder sb = new StringBuilder();
        ChessGame result = game;
        if (!result.getWhite().equals("?")) {
            sb.append(result.getWhite());
            appendElo(sb, result.getTag(TagRoster.WhiteElo), small);
        }
        if (!result.getBlack().equals("?")) {
            if (!result.getWhite().equals("?")) {
                sb.append(" - ");
            }
            sb.append(result.getBlack());
            appendElo(sb, result.getTag(TagRoster.BlackElo), small);
        }
        return sb.toString();
    }

    /**
     * Returns the same text as toPgnHeaders, which already ends with the game text.
     */
    public String toPgn() {
        return toPgnHeaders();
    }

    @Override
    public int hashCode() {
        ChessGame result = game;
        // A null game hashes to 31, consistent with equals treating two null games as equal.
        int result2 = 31 + (result == null ? 0 : result.hashCode());
        return result2;
    }

    @Override
    public String toString() {
        return new StringBuilder(getPlayers()).append(" ").append(toSummaryHtml()).toString();
    }

    public String comment = "*";
}
