/*
 * Mutable state of a boolean flag and a list of items, compared by value and exposing a shared
 * KTypeInfo for its class. Equality requires exactly this class, an equal flag and equal items;
 * because items can change, the hash changes with it, so instances should not be mutated while
 * used as hash keys.
 */
package unnamed;

import java.util.ArrayList;

public final class FlagListState implements TypeAware {
   public static final KTypeInfo type;
   public boolean flag;
   public final ArrayList items = new ArrayList<>();

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!FlagListState.class.equals(other != null ? other.getClass() : null)) {
         return false;
      } else {
         FlagListState that = (FlagListState)other;
         if (this.flag != that.flag) {
            return false;
         } else {
            return HashUtils.equal(this.items, that.items);
         }
      }
   }

   @Override
   public final int hashCode() {
      int result = Boolean.hashCode(this.flag);
      // Combines the flag's hash with the list's hash using multiplier 31.
      return result * 31 + this.items.hashCode();
   }

   @Override
   public final KTypeInfo getType() {
      return type;
   }

   static {
      // Built once per class load and returned by every getType call.
      type = new KTypeInfo(ClassRefs.INSTANCE.kotlinClass(FlagListState.class));
   }
}
