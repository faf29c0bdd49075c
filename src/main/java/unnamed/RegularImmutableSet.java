/*
 * An immutable hash set backed by two arrays: elements, in order, for iteration and copying, and
 * an open-addressed table for lookups. The caller precomputes size and the set's hash code. EMPTY
 * uses one zero-length array for both.
 */
package unnamed;

public final class RegularImmutableSet extends ImmutableSetBase {
    public static final Object[] EMPTY_ARRAY = new Object[0];
    public static final RegularImmutableSet EMPTY = new RegularImmutableSet(0, 0, 0, EMPTY_ARRAY, EMPTY_ARRAY);
    public final transient Object[] elements;
    public final transient int hashValue;
    public final transient Object[] table;
    public final transient int mask;
    public final transient int size;

    public RegularImmutableSet(int hashValue, int mask, int size, Object[] elements, Object[] table) {
        this.elements = elements;
        this.hashValue = hashValue;
        this.table = table;
        this.mask = mask;
        this.size = size;
    }

    @Override
    public final boolean contains(Object target) {
        Object[] objArr = this.table;
        if (target == null || objArr.length == 0) {
            return false;
        }
        // Probes from the smeared hash, masked into the table, one slot at a time and wrapping
        // through the mask until it finds a match or an empty slot. With mask 7 and hash 13 it
        // checks slots 5, 6, 7, 0 and so on. The loop ends only if the table keeps at least one
        // null slot.
        int h0 = Preconditions.smearedHash(target);
        // Linear probing through the hash table.
        while (true) {
            int i = mask & h0;
            Object obj = objArr[i];
            if (obj != null) {
                if (obj.equals(target)) {
                    return true;
                }
                h0 = i + 1;
            } else {
                return false;
            }
        }
    }

    @Override
    public final int copyIntoArray(int i, Object[] objArr) {
        Object[] objArr2 = this.elements;
        int i2 = this.size;
        // Copies the first size elements into objArr from index i and returns the next free index;
        // i 3 and size 4 give 7.
        System.arraycopy(objArr2, 0, objArr, i, i2);
        return i + i2;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final int hashCode() {
        // Returns the stored hash without recomputing it from the elements.
        return this.hashValue;
    }

    @Override
    public final int internalArrayEnd() {
        return this.size;
    }

    @Override
    public final int getOffset() {
        return 0;
    }

    @Override
    public final boolean isPartialView() {
        return false;
    }

    @Override
    public final UnmodifiableIterator iterator() {
        return asList().listIterator(0);
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final ItemList nonPropHashAsList() {
        Object[] objArr = this.elements;
        return ItemList.fromArray(this.size, objArr);
    }
}
