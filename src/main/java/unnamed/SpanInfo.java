/*
 * Mutable record of a move's character range in the move text, with start and end as offsets; when
 * needsRebuild is set, the caller must rebuild the text before using the range.
 */
package unnamed;

/**
 * Where a move stands in the move text. needsRebuild marks a move that is folded away in a large
 * game: the text must be built again before the move can be shown.
 */
public final class SpanInfo {
    public int start;
    public int end;
    public boolean needsRebuild;

    public SpanInfo(int start, int end, boolean needsRebuild) {
        this.start = start;
        this.end = end;
        this.needsRebuild = needsRebuild;
    }
}
