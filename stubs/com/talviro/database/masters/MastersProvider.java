package com.talviro.database.masters;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.talviro.chess.pgn.wrapper.ChessGame;
import com.talviro.chess.pgn.wrapper.PgnMovetextParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the masters database app (by this app's maker; provider authority com.talviro.database.masters), which
 * cannot be had. Not in the app's manifest: tests register it with Robolectric.setupContentProvider. Its games are the
 * PGN at classpath /net/masters.pgn (src/test/resources/net/). It answers the two queries the app makes:
 * content://com.talviro.database.masters/games with selection "master2500" and selectionArgs either {"0", fen, "0"}
 * (games reaching the position of the FEN) or the 15 header fields {"0", white, black, ignoreColors, whiteWins, draw,
 * blackWins, noResult, event, site, round, dateFrom, dateTo, ecoFrom, ecoTo}, returning _id (game number), white, black,
 * site, result, round, date, event, white_elo, black_elo; and .../games/<number>, returning the projected columns
 * (pgn, result, white, black) of that game.
 */
public class MastersProvider extends ContentProvider {
    static final String[] LIST_COLUMNS = {"_id", "white", "black", "site", "result", "round", "date", "event", "white_elo", "black_elo"};
    static final Pattern TAG = Pattern.compile("^\\[(\\w+) \"(.*)\"\\]\\s*$", Pattern.MULTILINE);

    /** One game of the PGN text: its tags and its whole text. */
    public static final class Game {
        public final Map<String, String> tags = new HashMap<>();
        public String pgn;

        String tag(String name) {
            String value = tags.get(name);
            return value == null ? "" : value;
        }
    }

    public static List<Game> parse(String text) {
        List<Game> games = new ArrayList<>();
        for (String chunk : text.trim().split("\\r?\\n\\s*\\r?\\n(?=\\[)")) {
            Game game = new Game();
            game.pgn = chunk.trim();
            Matcher m = TAG.matcher(game.pgn);
            while (m.find())
                game.tags.put(m.group(1), m.group(2));
            games.add(game);
        }
        return games;
    }

    public static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The games of the database the selection names. */
    protected List<Game> games(String selection) throws IOException {
        return parse(read(MastersProvider.class.getResourceAsStream("/net/masters.pgn")));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Game> games;
        try {
            games = games(selection == null ? "" : selection);
        } catch (IOException e) {
            throw new IllegalArgumentException("no database " + selection, e);
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            MatrixCursor cursor = new MatrixCursor(projection);
            int n = Integer.parseInt(last);
            if (n < games.size()) {
                Game game = games.get(n);
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++)
                    row[i] = "pgn".equals(projection[i]) ? game.pgn : game.tag(Character.toUpperCase(projection[i].charAt(0)) + projection[i].substring(1));
                cursor.addRow(row);
            }
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(LIST_COLUMNS);
        int limit = sortOrder != null && sortOrder.matches("\\d+") ? Integer.parseInt(sortOrder) : Integer.MAX_VALUE;
        for (int n = 0; n < games.size() && cursor.getCount() < limit; n++) {
            Game g = games.get(n);
            if (matches(g, selectionArgs))
                cursor.addRow(new Object[]{n, g.tag("White"), g.tag("Black"), g.tag("Site"), g.tag("Result"), g.tag("Round"),
                        g.tag("Date"), g.tag("Event"), g.tag("WhiteElo"), g.tag("BlackElo")});
        }
        return cursor;
    }

    static boolean matches(Game g, String[] args) {
        if (args == null)
            return true;
        if (args.length == 3)
            return reaches(g, args[1]);
        boolean players = contains(g.tag("White"), args[1]) && contains(g.tag("Black"), args[2])
                || Boolean.parseBoolean(args[3]) && contains(g.tag("White"), args[2]) && contains(g.tag("Black"), args[1]);
        String result = g.tag("Result");
        boolean results = "1-0".equals(result) ? Boolean.parseBoolean(args[4])
                : "1/2-1/2".equals(result) ? Boolean.parseBoolean(args[5])
                : "0-1".equals(result) ? Boolean.parseBoolean(args[6]) : Boolean.parseBoolean(args[7]);
        String date = g.tag("Date");
        boolean dates = date.compareTo(args[11]) >= 0
                && date.substring(0, Math.min(date.length(), args[12].length())).compareTo(args[12]) <= 0;
        String eco = g.tag("ECO");
        boolean ecos = args[13].isEmpty() && args[14].isEmpty()
                || eco.compareTo(args[13]) >= 0 && eco.compareTo(args[14]) <= 0;
        return players && results && dates && ecos && contains(g.tag("Event"), args[8])
                && contains(g.tag("Site"), args[9]) && contains(g.tag("Round"), args[10]);
    }

    static boolean contains(String value, String part) {
        return value.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** Whether the game's main line passes the position of fen (pieces and side to move). */
    static boolean reaches(Game g, String fen) {
        String wanted = position(fen);
        ChessGame game = new PgnMovetextParser().parsePgn(g.pgn);
        game.goToRoot();
        while (!position(game.getCurrentPosition().toFen()).equals(wanted)) {
            if (!game.hasNext())
                return false;
            game.moveToNextMove();
        }
        return true;
    }

    static String position(String fen) {
        String[] fields = fen.trim().split("\\s+");
        return fields[0] + " " + (fields.length > 1 ? fields[1] : "w");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
