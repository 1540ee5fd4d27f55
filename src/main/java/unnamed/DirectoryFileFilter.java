/*
 * Rejects plain files and missing paths, because isDirectory is false for both.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts folders only.
 */
public final class DirectoryFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isDirectory();
    }
}
