package com.talviro.chess.pgn;

/**
 * Enumeration representing PGN tag names.
 * Each tag carries the text that opens its PGN header line.
 */
public enum TagRoster {
    // Standard tags
    Event("[Event "),
    Site("[Site "),
    Date("[Date "),
    Round("[Round "),
    White("[White "),
    Black("[Black "),
    Result("[Result "),

    // Optional tags
    FEN("[FEN "),
    WhiteElo("[WhiteElo "),
    BlackElo("[BlackElo "),
    Annotator("[Annotator ");

    // All constants, cached
    public static final TagRoster[] ALL_VALUES = values();

    /**
     * Every search string ends in a space, so "[White " cannot match a "[WhiteElo " header line,
     * and "[Black " cannot match "[BlackElo ".
     */
    private final String searchString;

    // Constructor to assign search string
    TagRoster(final String searchString) {
        this.searchString = searchString;
    }

    // Getter
    public final String getSearchString() {
        return searchString;
    }
}
