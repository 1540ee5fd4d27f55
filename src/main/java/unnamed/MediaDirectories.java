/*
 * Returns the app's external media directories as Context.getExternalMediaDirs gives them.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public abstract class MediaDirectories {
    public static File[] getMediaDirs(Context context) {
        return context.getExternalMediaDirs();
    }
}
