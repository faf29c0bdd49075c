/*
 * Holds the qualified name kotlin.suspend; the static block builds a built-ins SymbolId for
 * suspend without keeping it.
 */
package unnamed;

public abstract class SuspendNames {
    public static final QualifiedName suspendFqName = new QualifiedName("kotlin.suspend");

    static {
        new SymbolId(BuiltInNames.BUILT_INS_PACKAGE, Identifier.of("suspend"));
    }
}
