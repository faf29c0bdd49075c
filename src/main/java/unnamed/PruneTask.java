/*
 * Deletes guide rows that have ended by a cutoff, one table after the other. It returns only the
 * programmes count; the airings deletion's count is dropped.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Kind 1: removes the programmes and airings of every provider that ended before the kept window,
 * and gives the number of programmes removed.
 */
public final class PruneTask implements Function0 {
    public final GuideStore store;
    public final long before;
    public final int kind;

    public PruneTask(GuideStore store, long before, int kind) {
        this.store = store;
        this.before = before;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        // The test is stop <= before, so a programme ending exactly at the cutoff is removed too.
        int removed = store.executeUpdate("DELETE FROM programmes WHERE stop <= ?", before);
        store.executeUpdate("DELETE FROM airings WHERE stop <= ?", before);
        return removed;
    }
}
