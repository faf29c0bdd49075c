/*
 * Groups a named list of closeable entries with an owner and an offset; closing the list closes
 * each entry in turn through Closer.
 */
package unnamed;

import java.io.Closeable;
import java.util.ArrayList;

public final class CloseableResourceList implements Closeable {
    public final ResourceOwner owner;
    public final String name;
    public final long offset;
    public final ArrayList entries;

    public CloseableResourceList(ResourceOwner owner, String name, long offset, ArrayList entries, long[] times) {
        // Calling getClass throws NullPointerException on a null name or times; times is checked
        // but never stored.
        name.getClass();
        times.getClass();
        this.owner = owner;
        this.name = name;
        this.offset = offset;
        this.entries = entries;
    }

    @Override
    public final void close() {
        for (CloseableResource item : (ArrayList<CloseableResource>) this.entries) {
            Closer.close(item);
        }
    }
}
