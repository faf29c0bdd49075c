/*
 * update writes a byte range's results to an OutputSink; digest runs update into an
 * IndexedCallback around a fresh list builder and wraps the built list.
 */
package unnamed;

public interface StreamHasher {
    public abstract void update(byte[] bytes, int offset, int length, OutputSink sink);

    public default void reset() {
    }

    public default CollectedResult digest(byte[] bytes, int offset, int length) {
        ListBuilder r = ImmutableLists.builder();
        update(bytes, offset, length, new IndexedCallback(24, r));
        return new ListResult(r.build());
    }
}
