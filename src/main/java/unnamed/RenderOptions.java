/*
 * Immutable set of move-text rendering settings fixed at construction, so a changed setting needs
 * a new instance.
 */
package unnamed;

/**
 * How the move text is rendered: comments inline, text size in sp, a large game (variations off
 * the current line are folded), and a space after the move numbers.
 */
public final class RenderOptions {
    public final boolean showGameComment;
    public final int textSize;
    public final boolean largeGame;
    public final boolean spaced;

    public RenderOptions(boolean showGameComment, int textSize, boolean largeGame, boolean spaced) {
        this.showGameComment = showGameComment;
        this.textSize = textSize;
        this.largeGame = largeGame;
        this.spaced = spaced;
    }
}
