/*
 * Base for declarations holding a fixed Identifier name.
 */
package unnamed;

public abstract class NamedDeclaration {
    public final Identifier name;

    public NamedDeclaration(Identifier name) {
        this.name = name;
    }
}
