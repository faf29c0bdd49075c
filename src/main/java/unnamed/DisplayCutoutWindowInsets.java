/*
 * Window insets for the API 28 platform level that add display cutout support on top of
 * WindowInsetsImplApi28. Cutout queries and consumption go straight to the wrapped platform
 * WindowInsets and are wrapped again in compat types. Equality compares the platform insets, the
 * cached cutout and the stable insets, while the hash uses only the platform insets.
 */
package unnamed;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Objects;

public class DisplayCutoutWindowInsets extends WindowInsetsImplApi28 {
   public DisplayCutoutWindowInsets(WindowInsetsCompat parent, WindowInsets windowInsets) {
      super(parent, windowInsets);
   }

   @Override
   public WindowInsetsCompat consumeDisplayCutout() {
      // The returned compat insets are built with a null view from the platform's cutout-consumed
      // insets.
      return WindowInsetsCompat.toWindowInsetsCompat(null, this.windowInsets.consumeDisplayCutout());
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (!(o instanceof DisplayCutoutWindowInsets)) {
         return false;
      } else {
         DisplayCutoutWindowInsets that = (DisplayCutoutWindowInsets)o;
         return Objects.equals(this.windowInsets, that.windowInsets) && Objects.equals(this.displayCutoutCache, that.displayCutoutCache) && WindowInsetsImpl.equal(this.stableInsets, that.stableInsets);
      }
   }

   @Override
   public DisplayCutoutCompat getDisplayCutout() {
      DisplayCutout cutout = this.windowInsets.getDisplayCutout();
      // A platform null, meaning no cutout, stays null rather than becoming an empty wrapper.
      return cutout == null ? null : new DisplayCutoutCompat(cutout);
   }

   @Override
   public int hashCode() {
      // Equal objects have equal windowInsets, so hashing that field alone stays consistent with
      // equals.
      return this.windowInsets.hashCode();
   }
}
