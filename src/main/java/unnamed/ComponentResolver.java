/*
 * Contract for resolving a component request, listing the components of a type and checking
 * whether a type can be handled in a context.
 */
package unnamed;

import java.util.Collection;

public interface ComponentResolver {
    ResolvedRequest resolve(ComponentRequest request);

    Collection findAll(ComponentType type);

    boolean canHandle(ComponentType type, ResolutionContext context);
}
