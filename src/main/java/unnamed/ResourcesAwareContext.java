/*
 * Abstract ContextWrapper created with no base context. Its static helper reads a context's
 * resources and the SDK level when those resources are not WrappedResources.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

public abstract class ResourcesAwareContext extends ContextWrapper {
    public static final Object placeholder = null;

    public static void ensureResources(Context context) {
        if (!(context.getResources() instanceof WrappedResources)) {
            context.getResources();
            int i = SdkInfo.level;

        }
    }

    protected ResourcesAwareContext() {
        super(null);
    }
}
