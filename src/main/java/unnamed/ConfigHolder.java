/*
 * Mutable holder for one ViewModelStore; the field stays null until it is assigned.
 */
package unnamed;

import androidx.lifecycle.ViewModelStore;

public final class ConfigHolder {
   public ViewModelStore config;

   public ConfigHolder() {
   }
}
