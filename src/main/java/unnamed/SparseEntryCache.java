/*
 * Lazily created CacheEntry objects keyed by int in a SparseArray, with count and pendingKeys kept
 * alongside.
 */
package unnamed;

import android.util.SparseArray;

import java.util.Set;

public final class SparseEntryCache {
    public SparseArray entries;
    public int count;
    public Set pendingKeys;

    /**
     * Repeated calls with one key return the same entry; entries must be assigned before the first
     * call.
     */
    public final CacheEntry getOrCreate(int key) {
        SparseArray entries = this.entries;
        CacheEntry entry = (CacheEntry) entries.get(key);
        if (entry == null) {
            entry = new CacheEntry();
            entries.put(key, entry);
        }
        return entry;
    }
}
