/*
 * Reports one shared KTypeInfo, built once from TypeHolder's own Kotlin class.
 */
package unnamed;

public final class TypeHolder implements TypeAware {
   public static final KTypeInfo TYPE = new KTypeInfo(ClassRefs.factory.kotlinClassOf(TypeHolder.class));

   @Override
   public final KTypeInfo getType() {
      return TYPE;
   }
}
