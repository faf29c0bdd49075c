/*
 * Final BaseElement subclass that adds no members of its own.
 */
package unnamed;

public final class EmptyBase extends BaseElement {
}
