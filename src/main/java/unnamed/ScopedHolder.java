/*
 * Holder that keeps the supplied ThunkSupplier as its scope.
 */
package unnamed;

public final class ScopedHolder extends HolderBase {
    public final ThunkSupplier scope;

    public ScopedHolder(ModuleEvent provider, ThunkSupplier scope) {
        this.scope = scope;
    }
}
