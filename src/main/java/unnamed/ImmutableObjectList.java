/*
 * Read-only list over the first end slots of an array, always starting at index zero; EMPTY is one
 * shared zero-length instance.
 */
package unnamed;

import java.util.Objects;

public final class ImmutableObjectList extends ImmutableArrayBase {
    public static final ImmutableObjectList EMPTY = new ImmutableObjectList(0, new Object[0]);
    public final transient Object[] array;
    public final transient int end;

    /**
     * Keeps the given array itself rather than a copy, so later writes to it show through; slots
     * at or past end are never read.
     */
    public ImmutableObjectList(int end, Object[] array) {
        this.array = array;
        this.end = end;
    }

    @Override // unnamed.ImmutableArrayBase
    public final Object[] backingArray() {
        return this.array;
    }

    @Override // unnamed.ImmutableArrayBase
    public final int copyInto(Object[] objArr) {
        // The target needs room for end elements from index zero, or System.arraycopy throws; e.g.
        // end 3 copies slots 0 to 2 and returns 3.
        System.arraycopy(this.array, 0, objArr, 0, this.end);
        return this.end;
    }

    @Override // unnamed.ImmutableArrayBase
    public final int arrayEnd() {
        return this.end;
    }

    @Override // unnamed.ImmutableArrayBase
    public final int arrayStart() {
        return 0;
    }

    @Override // java.util.List
    public final Object get(int i) {
        j46.i(i, this.end);
        Object obj = this.array[i];
        // A null slot inside the range throws instead of being returned.
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override // unnamed.ImmutableArrayBase
    public final boolean isSubrange() {
        return false;
    }

    @Override // java.util.Collection
    public final int size() {
        return this.end;
    }
}
