/*
 * Route source whose construct step throws IllegalStateException naming the context in every case;
 * the constructor only forwards index and value.
 */
package unnamed;

public final class UnitConstructorGuard extends RouteSource {
   @Override
   public final Object construct(ConstructionContext context, Object instance) {
      throw new IllegalStateException("No constructors should appear here: " + context);
   }

   public UnitConstructorGuard(int index, Object value) {
      super(index, value);
   }
}
