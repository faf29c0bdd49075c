/*
 * Holds a shared integer constant of zero; initializing the class also queries its class loader.
 */
package unnamed;

public abstract class Defaults2 {
    public static final int DEFAULT_VALUE = 0;

    static {
        // Reading DEFAULT_VALUE elsewhere does not run this, since compile-time constants are
        // inlined.
        Defaults2.class.getClassLoader();
    }
}
