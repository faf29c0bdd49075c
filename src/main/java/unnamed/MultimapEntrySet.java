/*
 * Set view of a multimap's entries. Size, emptiness and clearing go to the multimap viewed as a
 * Map, and membership goes to its inner map's entry set. Removing an entry drops that entry's
 * whole key from the store and keeps the store's running size in step. Bulk removal and retention
 * first try the parent set's logic and fall back to per-key work when that throws
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class MultimapEntrySet extends AbstractSetBase {
    public final AbstractEntryMultimap multimap;

    public MultimapEntrySet(AbstractEntryMultimap abstractEntryMultimap) {
        super();
        this.multimap = abstractEntryMultimap;
    }

    public final Map backingMap() {
        return this.multimap;
    }

    @Override
    public final void clear() {
        backingMap().clear();
    }

    @Override
    public final boolean contains(Object obj) {
        // A lookup that throws ClassCastException or NullPointerException counts as not contained,
        // so odd elements give false rather than an error.
        Collection entries = this.multimap.map.entrySet();
        entries.getClass();
        try {
            return entries.contains(obj);
        } catch (ClassCastException | NullPointerException unused) {
            return false;
        }
    }

    @Override
    public final boolean isEmpty() {
        return backingMap().isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new MultimapEntryIterator(this.multimap);
    }

    @Override
    public final boolean remove(Object obj) {
        // Only elements that pass contains reach the cast below, so the cast is applied to a
        // matched entry.
        if (!contains(obj)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) obj;
        Objects.requireNonNull(entry);
        MultimapEntryStore multimapEntryStore = this.multimap.store;
        Object key = entry.getKey();
        Map map = multimapEntryStore.map;
        map.getClass();
        Object removed = null;
        try {
            removed = map.remove(key);
        } catch (ClassCastException | NullPointerException unused) {
        }
        // The key's whole collection is removed and cleared, and its count is subtracted from the
        // store size; e.g. a key holding 3 values lowers size by 3. A null result still returns
        // true.
        Collection collection = (Collection) removed;
        if (collection != null) {
            int size = collection.size();
            collection.clear();
            multimapEntryStore.size -= size;
        }
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        try {
            collection.getClass();
            return super.removeAll(collection);
        } catch (UnsupportedOperationException unused) {
            boolean z = false;
            // The fallback removes each element in turn, and the result is true if any removal
            // took effect.
            for (Object obj : collection) {
                z |= remove(obj);
            }
            return z;
        }
    }

    @Override
    public final boolean retainAll(Collection collection) {
        try {
            collection.getClass();
            return super.retainAll(collection);
        } catch (UnsupportedOperationException unused) {
            // Capacity for the expected number of keys at a load factor of 0.75.
            int capacity = collection.size();
            // E.g. size 2 gives 3, size 12 gives ceil(16.0) = 16, and sizes at or above 2^30 use
            // Integer.MAX_VALUE.
            if (capacity < 3) {
                ArgumentChecks.checkNonNegative(capacity, "expectedSize");
                capacity++;
            } else if (capacity < 1073741824) {
                capacity = (int) Math.ceil(capacity / 0.75);
            } else {
                capacity = Integer.MAX_VALUE;
            }
            HashSet keys = new HashSet<>(capacity);
            for (Object obj : collection) {
                // Only matched entries give their key, and retention then works on the key set, so
                // every value under a kept key stays.
                if (contains(obj) && obj instanceof Map.Entry) {
                    keys.add(((Map.Entry) obj).getKey());
                }
            }
            return backingMap().keySet().retainAll(keys);
        }
    }

    @Override
    public final int size() {
        return backingMap().size();
    }
}
