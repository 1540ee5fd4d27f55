package unnamed;

import android.net.Uri;

import java.io.File;

/**
 * A document backed by a local File. file must be set before any getter is called, or the getters
 * throw NullPointerException.
 */
public final class FileDocument extends ContextDrawables {

    @Override
    public long getLastModified() {
        return file.lastModified();
    }

    @Override
    public long getLength() {
        return file.length();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public Uri getUri() {
        return Uri.fromFile(file);
    }

    public File file;
}
