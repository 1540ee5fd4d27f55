/*
 * Holds one process-wide map with weakly held keys, wrapped so that each single call is
 * synchronized.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class WeakCache {
   public static final Map WEAK_CACHE;

   static {
      WEAK_CACHE = Collections.synchronizedMap(new WeakHashMap());
   }
}
