/*
 * Defines the constant NONE as zero when the class loads.
 */
package unnamed;

import java.util.regex.Pattern;

public abstract class NameSeparators {
    public static final int NONE;

    static {
        NONE = 0;
        Pattern.compile("[-_./;:]");
    }


}
