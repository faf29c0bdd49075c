/*
 * Declares a final entity type that adds no members of its own to EntityModel.
 */
package unnamed;

public final class BaseEntity extends EntityModel {}
