package unnamed;

import android.net.Uri;

import java.io.File;

/**
 * A document backed by a local File (as androidx DocumentFile.fromFile). file must be set before
 * any getter is called, or the getters throw NullPointerException.
 */
public final class FileDocument {

    public long getLastModified() {
        return file.lastModified();
    }

    public long getLength() {
        return file.length();
    }

    public boolean exists() {
        return file.exists();
    }

    public String getName() {
        return file.getName();
    }

    public Uri getUri() {
        return Uri.fromFile(file);
    }

    public File file;
}
