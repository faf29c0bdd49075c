/*
 * Exposes one shared static LinkedHashMap, kept in insertion order, with no synchronization of its
 * own.
 */
package unnamed;

import java.util.LinkedHashMap;

public abstract class MapRegistry {

    public static final LinkedHashMap registry = new LinkedHashMap();

    public static LinkedHashMap getRegistry() {
        return registry;
    }
}
