/*
 * Read-only view of a range of a parent CompactList that shares the parent's backing array and
 * shifts indexes by a fixed offset.
 */
package unnamed;

public final class ImmutableSubList extends CompactList {

    public final CompactList parent;

    public final transient int offset;

    public final transient int length;

    public ImmutableSubList(CompactList parentList, int offset, int length) {
        super(1);
        this.parent = parentList;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final int arrayEnd() {
        // End in the shared array; offset 2 and length 3 over a parent starting at 4 give start 6
        // and end 9.
        return this.parent.arrayStart() + this.offset + this.length;
    }

    @Override
    public final Object get(int index) {
        // The index is checked against this view's length before it is shifted.
        Bounds.checkIndex(index, this.length);
        return this.parent.get(index + this.offset);
    }

    @Override
    public final int arrayStart() {
        return this.parent.arrayStart() + this.offset;
    }

    @Override
    public final Object[] backingArray() {
        return this.parent.backingArray();
    }

    @Override
    public final CompactList subList(int fromIndex, int toIndex) {
        int i = this.length;
        Bounds.checkRange(fromIndex, toIndex, i);
        int start = this.offset;
        // Sub-ranges are taken from the parent with shifted bounds rather than by wrapping this
        // view; with offset 2, subList(1, 3) asks the parent for 3 to 5.
        return this.parent.subList(fromIndex + start, toIndex + start);
    }

    @Override
    public final int size() {
        return this.length;
    }
}
