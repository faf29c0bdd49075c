/*
 * Property reference whose single FLAGS instance reads the flags field of a FlagsHolder. get casts
 * its receiver, so any other receiver type throws ClassCastException.
 */
package unnamed;

public final class FlagsProperty extends PropertyReference {
   public static final FlagsProperty FLAGS = new FlagsProperty(FlagsHolder.class, "flags", "getFlags$kotlin_metadata()I", 0);

   public FlagsProperty(Class owner, String name, String signature, int flags) {
      super(owner, name, signature, flags);
   }

   @Override
   public final Object get(Object receiver) {
      return ((FlagsHolder)receiver).flags;
   }
}
