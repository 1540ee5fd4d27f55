/*
 * Turns one engine tag of a provider app's XML list into a UciEngineEntry when the tag's targets
 * include this device's abi. The entry's path points at a binary in that provider app's native
 * library folder. context and abi are plain public fields and must be set before parseEngineEntry
 * runs.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Collects the engines that engine-provider apps list in their "enginelist" XML. packageActivities
 * maps a provider package to its activation activity.
 */
public final class EngineProviderScanner {
    public HashMap<String, String> packageActivities;
    public Context context;
    public String abi;

    /**
     * For an {@code <engine name filename target>} tag whose "|"-separated targets include this
     * device's abi, adds the engine with its binary in the provider's native library folder.
     */
    public void parseEngineEntry(ArrayList engines, XmlResourceParser xml, String pkg) {
        // Any other tag, such as an enclosing list element, is skipped without error.
        if (!"engine".equalsIgnoreCase(xml.getName())) {
            return;
        }
        String name = xml.getAttributeValue(null, "name");
        String fileName = xml.getAttributeValue(null, "filename");
        String target = xml.getAttributeValue(null, "target");
        // A tag missing any of the three attributes is ignored.
        if (name == null || fileName == null || target == null) {
            return;
        }
        // Example: target "armeabi-v7a | arm64-v8a" splits into two parts, and each is trimmed
        // before it is compared with abi, so surrounding spaces do not matter; the comparison
        // itself is case-sensitive.
        for (String t : target.split("\\|")) {
            if (t.trim().equals(abi)) {
                try {
                    // The folder is the provider package's, not this app's, so the binary runs
                    // from where the provider installed it.
                    String dir = context.getPackageManager().getApplicationInfo(pkg, 0).nativeLibraryDir;
                    engines.add(new UciEngineEntry(name, dir + File.separator + fileName));
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("s6", e.getLocalizedMessage(), e);
                }
                // Returns after the first matching target, so a tag listing the same abi twice
                // still adds one entry, and a failed package lookup adds none.
                return;
            }
        }
    }
}
