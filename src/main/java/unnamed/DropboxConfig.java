/*
 * Abstract holder for one static Dropbox request configuration shared across the program.
 */
package unnamed;

import com.dropbox.core.DbxRequestConfig;

public abstract class DropboxConfig {
    public static DbxRequestConfig requestConfig;
}
