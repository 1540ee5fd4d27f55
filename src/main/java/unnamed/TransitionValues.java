/*
 * Value holder pairing a View with a map of named values and a list of listeners. Equality and
 * hashing use only the view and the map.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class TransitionValues {
   public final HashMap values;
   public final ArrayList listeners;
   public final View view;

   public TransitionValues(View view) {
      this.values = new HashMap();
      this.listeners = new ArrayList();
      this.view = view;
   }

   @Override
   public final boolean equals(Object other) {
      boolean same = false;
      if (other instanceof TransitionValues) {
         TransitionValues that = (TransitionValues)other;
         // The view is compared by identity and the maps by content; listeners never affect
         // equality.
         if (this.view == that.view && this.values.equals(that.values)) {
            same = true;
         }
      }

      return same;
   }

   @Override
   public final int hashCode() {
      return this.view.hashCode() * 31 + this.values.hashCode();
   }

   @Override
   public final String toString() {
      String header = "TransitionValues@" + Integer.toHexString(this.hashCode()) + ":\n";
      String withView = header + "    view = " + this.view + "\n";
      String result = withView + "    values:";
      Iterator keys = this.values.keySet().iterator();

      while(keys.hasNext()) {
         // Keys are cast to String, so every key in values must be a String for toString to
         // succeed.
         String key = (String)keys.next();
         result = result + "    " + key + ": " + this.values.get(key) + "\n";
      }

      return result;
   }
}
