/*
 * Holds a concurrent map of pending keys; checkPending calls PendingKeyErrors.fail when the key
 * already has a value, and throws on a null key.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class PendingKeyRegistry {
    public final ConcurrentHashMap pending = new ConcurrentHashMap();

    public final void checkPending(String key) {
        key.getClass();
        if (this.pending.get(key) != null) {
            PendingKeyErrors.fail();
        }
    }
}
