package unnamed;

import java.util.List;

/**
 * Matches only when no selector in the list matches, so an empty list matches everything.
 */
public final class CssNotSelector implements SelectorFilter {
    public List<CssSelector> selectors;

    @Override
    public final boolean matches(SvgReference obj) {
        // Return true if @obj fails to match ALL selectors in the list.
        for (CssSelector sel : selectors) {
            if (com.caverock.androidsvg.e.g(sel, obj)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final String toString() {
        return "not(" + selectors + ")";
    }
}
