/*
 * Describes one engine setting. Type, key, title and default are fixed at construction, while the
 * bounds and the choice list are assigned afterwards for the types that use them.
 */
package unnamed;

import com.talviro.chess.uci.UciOptionType;

/**
 * One option an engine reports. key is "<engineName>_<title>", the preference key of its saved
 * value. min/max are set for SPIN options, choices for COMBO options.
 */
public final class UciOption {
    public final UciOptionType type;
    public final String key;
    public final String title;
    public final String defaultValue;
    /**
     * min and max start at 0 and choices starts as null until they are assigned; they stay that
     * way for other option types.
     */
    public int min;
    public int max;
    public CharSequence[] choices;

    public UciOption(UciOptionType type, String key, String title, String defaultValue) {
        this.type = type;
        this.key = key;
        this.title = title;
        this.defaultValue = defaultValue;
    }
}
