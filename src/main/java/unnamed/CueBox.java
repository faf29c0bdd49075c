/*
 * Immutable float rectangle given by its left and top edges plus width and height, with value
 * equality over all four fields. getBottom derives the lower edge as top + height, e.g. top 10 and
 * height 5 give 15.
 */
package unnamed;

public final class CueBox {
   public final float left;
   public final float top;
   public final float width;
   public final float height;

   public CueBox(float left, float top, float width, float height) {
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
   }

   public final float getBottom() {
      return this.top + this.height;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CueBox)) {
         return false;
      } else {
         CueBox that = (CueBox)other;
         // Float.compare, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0,
         // which keeps equals consistent with Float.hashCode.
         if (Float.compare(this.left, that.left) != 0) {
            return false;
         } else if (Float.compare(this.top, that.top) != 0) {
            return false;
         } else if (Float.compare(this.width, that.width) != 0) {
            return false;
         } else {
            return Float.compare(this.height, that.height) == 0;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Folds the four fields in declaration order with multiplier 31, so boxes that differ only
      // in field order hash differently.
      int result = Float.hashCode(this.left) * 31;
      result = (Float.hashCode(this.top) + result) * 31;
      result = (Float.hashCode(this.width) + result) * 31;
      return Float.hashCode(this.height) + result;
   }

   @Override
   public final String toString() {
      return "CueBox(left=" + this.left + ", top=" + this.top + ", width=" + this.width + ", height=" + this.height + ")";
   }
}
