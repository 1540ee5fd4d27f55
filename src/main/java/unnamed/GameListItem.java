/*
 * Immutable row of the game list that keeps its list position and game number, so a filtered row
 * still leads back to its game.
 */
package unnamed;

/**
 * One row of the game list. toString gives the text the list filter searches.
 */
public final class GameListItem {
    /** position in the unfiltered list */
    public final int listIndex;
    public final String title;
    public final String summaryHtml;
    /** number of the game in its file or database */
    public final int gameNumber;
    public final String searchText;

    public GameListItem(int listIndex, String title, String summaryHtml, int gameNumber, String searchText) {
        this.listIndex = listIndex;
        this.title = title;
        this.summaryHtml = summaryHtml;
        this.gameNumber = gameNumber;
        this.searchText = searchText;
    }

    @Override
    public String toString() {
        // ArrayAdapter filtering matches on this string, so searchText decides which rows a filter
        // keeps.
        return searchText;
    }
}
