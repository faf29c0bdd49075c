/*
 * Runs one of four secure-store operations chosen by the operation code given at construction: 0
 * deletes a key, 1 writes a string value, 2 reads a value, and any other code reports whether
 * authentication is available. The argument is an Object array holding the key, for a write the
 * value, and then the options. Any throwable raised inside invoke leaves it unchanged through
 * sneakyThrow.
 */
package unnamed;

import expo.modules.kotlin.exception.CodedException;
import expo.modules.securestore.SecureStoreOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SecureStoreFunction implements Function1 {
    /**
     * Fixed at construction and read on every invoke call; the switch has no range check, so every
     * value outside 0 to 2 takes the authentication branch.
     */
    public final int operation;
    public final SecureStoreHandler store;

    public SecureStoreFunction(SecureStoreHandler store, int operation) {
        this.operation = operation;
        this.store = store;
    }

    /**
     * arg must be an Object array laid out for the chosen operation: key and options for 0 and 2,
     * key, value and options for 1, and it is not read for the default branch.
     */
    @Override
    public final Object invoke(Object arg) {
        try {
            switch (this.operation) {
                case 0: {
                    Object[] args = (Object[]) arg;
                    Object keyArg = args[0];
                    SecureStoreOptions options = (SecureStoreOptions) args[1];
                    String key = (String) keyArg;
                    // A CodedException passes through as is, while any other exception is wrapped
                    // together with the key and the options' keychain service, so the caller can
                    // tell which entry failed.
                    try {
                        this.store.deleteValue(key, options);
                    } catch (CodedException e) {
                        throw e;
                    } catch (Exception e) {
                        throw new KeyOperationException(e.getMessage(), key, options.getKeychainService(), e, 9);
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    Object[] args = (Object[]) arg;
                    Object keyArg = args[0];
                    Object valueArg = args[1];
                    SecureStoreOptions options = (SecureStoreOptions) args[2];
                    String value = (String) valueArg;
                    String key = (String) keyArg;
                    // A null value is rejected before the write block is built; a null key is not
                    // checked here.
                    if (value == null) {
                        throw new StoreArgumentException(7);
                    }
                    // The result of runBlocking is discarded and Unit is returned.
                    AudioRouteHolder.runBlocking(new StoreWriteBlock(this.store, value, key, options, null, 4));
                    return Unit.INSTANCE;
                }
                case 2: {
                    Object[] args = (Object[]) arg;
                    Object keyArg = args[0];
                    SecureStoreOptions options = (SecureStoreOptions) args[1];
                    String key = (String) keyArg;
                    // The read block's result is cast to String, so any other non-null result
                    // fails with ClassCastException.
                    return (String) AudioRouteHolder.runBlocking(new StoreReadBlock(this.store, key, options, null, 8));
                }
                default: {
                    // Starts false, so an AuthUnavailableException from assertAvailable yields
                    // false instead of an error.
                    boolean available = false;
                    try {
                        // the helper throws this checked exception without declaring it
                        if (false) {
                            throw (AuthUnavailableException) null;
                        }
                        AuthHelper helper = this.store.authenticationHelper;
                        // A missing helper is raised as an uninitialized-property error rather
                        // than reported as false, because only AuthUnavailableException is caught.
                        if (helper == null) {
                            KotlinChecks.throwUninitializedProperty("authenticationHelper");
                            throw null;
                        }
                        helper.assertAvailable();
                        available = true;
                    } catch (AuthUnavailableException ignored) {
                    }
                    return available;
                }
            }
        } catch (Throwable thrown) {
            // Checked throwables escape as well, although Function1.invoke declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
