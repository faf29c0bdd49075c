/*
 * Type made of an ordered list of types, equal to another TypeArray with element-wise equal
 * contents. The hash is computed once in the constructor from the array, which is stored without
 * copying, so the array must not change afterwards. Its name joins the element types inside
 * brackets with commas.
 */
package unnamed;

import java.lang.reflect.Type;
import java.util.Arrays;

public final class TypeArray implements Type {
   public final Type[] types;
   public final int hash;

   public TypeArray(Type[] types) {
      super();
      this.types = types;
      this.hash = Arrays.hashCode(this.types);
   }

   @Override
   public final boolean equals(Object other) {
      if (other instanceof TypeArray) {
         Type[] theirs = ((TypeArray)other).types;
         if (Arrays.equals(this.types, theirs)) {
            return true;
         }
      }

      return false;
   }

   @Override
   public final String getTypeName() {
      // Produces, e.g., "[A, B]" for two types whose names are A and B.
      return ArrayUtils.joinToString(this.types, ", ", "[", "]", null, 56);
   }

   @Override
   public final int hashCode() {
      return this.hash;
   }

   @Override
   public final String toString() {
      return this.getTypeName();
   }
}
