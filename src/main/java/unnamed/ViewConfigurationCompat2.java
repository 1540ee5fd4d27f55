/*
 * Static pass-throughs to ViewConfiguration's scaled fling velocity getters that take an input
 * device id, an axis and an input source. Results come back unchanged from the platform.
 */
package unnamed;

import android.view.ViewConfiguration;

public abstract class ViewConfigurationCompat2 {
   public ViewConfigurationCompat2() {
   }

   public static int getScaledMaxFlingVelocity(ViewConfiguration configuration, int inputDeviceId, int axis, int source) {
      return configuration.getScaledMaximumFlingVelocity(inputDeviceId, axis, source);
   }

   public static int getScaledMinFlingVelocity(ViewConfiguration configuration, int inputDeviceId, int axis, int source) {
      return configuration.getScaledMinimumFlingVelocity(inputDeviceId, axis, source);
   }
}
