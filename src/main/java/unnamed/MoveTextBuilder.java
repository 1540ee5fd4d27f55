/*
 * Holds the text being built by MoveListWalker and records styling as parallel lists of span,
 * start and end, which applySpans later attaches to the text in one pass. Colour spans (comments,
 * variations) and style spans (main-line bold) are kept apart. The mark methods only record and
 * never touch the text, and applySpans clamps every range to the text length at that time.
 */
package unnamed;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;

import com.talviro.chess.pgn.ChessMove;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Collects the spannable move text of a game. Spans are gathered with their ranges and applied at
 * once by applySpans. spansByMove maps each move to its range in the text.
 */
public final class MoveTextBuilder {
    public final SpannableStringBuilder text;
    public final Object style;
    public final boolean figurines;
    public final boolean darkTheme;
    public final RenderOptions options;
    /**
     * The span, start and end lists are parallel: entry i of each describes one span, and every
     * mark method adds to all three together.
     */
    public final ArrayList spans = new ArrayList();
    public final ArrayList spanStarts = new ArrayList();
    public final ArrayList spanEnds = new ArrayList();
    public final ArrayList colorSpans = new ArrayList();
    public final ArrayList colorStarts = new ArrayList();
    public final ArrayList colorEnds = new ArrayList();
    /**
     * Folded moves all share one SpanInfo.
     */
    public final HashMap<ChessMove, SpanInfo> spansByMove = new HashMap<>();
    public DisplayMetrics displayMetrics;
    public boolean highlightComments = true;
    public int commentColor;
    public int variationColor;

    public MoveTextBuilder(SpannableStringBuilder text, Object style, boolean figurines, boolean darkTheme,
            RenderOptions options) {
        this.text = text;
        this.style = style;
        this.figurines = figurines;
        this.darkTheme = darkTheme;
        this.options = options;
    }

    /**
     * Must run before any mark call, because markComment and markVariation read these colours;
     * until then they are 0, which is transparent.
     */
    public final void initStyles() {
        commentColor = darkTheme ? Color.rgb(165, 214, 167) : Color.rgb(46, 125, 50);
        variationColor = darkTheme ? Color.rgb(176, 176, 176) : Color.rgb(97, 97, 97);
    }

    /**
     * Ends a block of the text (opening name, game comment, moves) with a line break.
     */
    public final void finishSegment() {
        int length = text.length();
        // Repeated calls add at most one line break, and an empty text gets none.
        if (length > 0 && text.charAt(length - 1) != '\n') {
            text.append("\n");
        }
    }

    public final void markComment(int start, int end) {
        colorSpans.add(new ForegroundColorSpan(commentColor));
        colorStarts.add(Integer.valueOf(start));
        colorEnds.add(Integer.valueOf(end));
    }

    public final void markVariation(int start, int end) {
        colorSpans.add(new ForegroundColorSpan(variationColor));
        colorStarts.add(Integer.valueOf(start));
        colorEnds.add(Integer.valueOf(end));
    }

    public final void markMainLine(int start, int end) {
        // StyleSpan(1) is Typeface.BOLD.
        spans.add(new StyleSpan(1));
        spanStarts.add(Integer.valueOf(start));
        spanEnds.add(Integer.valueOf(end));
    }

    /**
     * Applies the collected spans of the given class from both lists.
     */
    public final void applySpans(Class type) {
        // Colour spans are applied first. Passing ForegroundColorSpan.class applies only the
        // colour spans.
        apply(type, colorSpans, colorStarts, colorEnds);
        apply(type, spans, spanStarts, spanEnds);
    }

    private void apply(Class type, ArrayList list, ArrayList starts, ArrayList ends) {
        int length = text.length();
        for (int i = 0; i < list.size(); i++) {
            Object span = list.get(i);
            // Ranges are clamped to the current length, and empty or inverted ones are skipped, so
            // a range past the end does not throw: 5..20 on a 12-character text becomes 5..12.
            int start = Math.min((Integer) starts.get(i), length);
            int end = Math.min((Integer) ends.get(i), length);
            if (type.isInstance(span) && start < end) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
                text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public final CharSequence build() {
        // Returns the same mutable builder rather than a copy.
        return text;
    }
}
