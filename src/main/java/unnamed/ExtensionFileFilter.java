/*
 * Filename filter for the file picker that passes regular files by extension and always rejects
 * folders.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts files (not folders) with the given extension; "*" accepts every file.
 */
public final class ExtensionFileFilter implements FilenameFilter {
    public final String extension;

    public ExtensionFileFilter(String extension) {
        this.extension = extension;
    }

    @Override
    public boolean accept(File dir, String name) {
        if (new File(dir, name).isDirectory())
            return false;
        // The match ignores case and needs the dot: with extension "pgn", "a.PGN" passes but a
        // file named just "pgn" does not.
        return "*".equals(extension) || name.toLowerCase().endsWith("." + extension.toLowerCase());
    }
}
