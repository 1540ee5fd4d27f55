/*
 * Builds a WindowInsetsCompat2 on top of a platform WindowInsets.Builder, which starts either
 * empty or seeded from existing insets. Each inset callback converts its InsetsCompat with
 * toPlatform and sets one platform inset kind on the builder. getInsets then builds the result.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class WindowInsetsCompatBuilder extends InsetsConsumer {
   public final WindowInsets.Builder builder;

   public WindowInsetsCompatBuilder() {
      this.builder = WindowInsetsCompat.newInsetsBuilder();
   }

   public WindowInsetsCompatBuilder(WindowInsetsCompat2 insets) {
      super(insets);
      WindowInsets platformInsets = insets.toWindowInsets();
      WindowInsets.Builder newBuilder;
      // Insets with no platform form start from an empty builder instead.
      if (platformInsets != null) {
         newBuilder = WindowInsetsCompat.newInsetsBuilderFrom(platformInsets);
      } else {
         newBuilder = WindowInsetsCompat.newInsetsBuilder();
      }

      this.builder = newBuilder;
   }

   @Override
   public WindowInsetsCompat2 getInsets() {
      // applyInsets runs before build so that its changes reach the builder. The superclass's
      // typedInsets are then attached to the built result, which is created without a view.
      this.applyInsets();
      WindowInsetsCompat2 result = WindowInsetsCompat2.toWindowInsetsCompat((View)null, this.builder.build());
      InsetsCompat[] insets = this.typedInsets;
      result.impl.setTypedInsets(insets);
      return result;
   }

   @Override
   public void onBottomInset(InsetsCompat insets) {
      // The callbacks map to platform kinds as follows: bottom to mandatory system gesture, start
      // to stable, top to system gesture, system to system window, and end to tappable element
      // insets.
      WindowInsetsCompat.setMandatorySystemGestureInsets(this.builder, insets.toPlatform());
   }

   @Override
   public void onStartInset(InsetsCompat insets) {
      WindowInsetsCompat.setStableInsets(this.builder, insets.toPlatform());
   }

   @Override
   public void onTopInset(InsetsCompat insets) {
      WindowInsetsCompat.setSystemGestureInsets(this.builder, insets.toPlatform());
   }

   @Override
   public void onSystemInset(InsetsCompat insets) {
      WindowInsetsCompat.setSystemWindowInsets(this.builder, insets.toPlatform());
   }

   @Override
   public void onEndInset(InsetsCompat insets) {
      WindowInsetsCompat.setTappableElementInsets(this.builder, insets.toPlatform());
   }
}
