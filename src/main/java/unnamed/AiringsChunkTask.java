/*
 * Runs one chunk of a prepared statement over airings. Each run binds the chunk's lower bound, the
 * fixed upper bound and the search state's current airings_from, then steps once and resets. from
 * is a shared Ref, so the caller can move the lower bound between runs of the same task.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Copies into airings the programmes that start in [from, until) and are still on at the start of
 * the search window.
 */
public final class AiringsChunkTask implements Function0 {
    public final SqlStatement statement;
    public final Ref.LongRef from;
    public final long until;
    public final GuideStore store;

    public AiringsChunkTask(SqlStatement statement, Ref.LongRef from, long until, GuideStore store) {
        this.statement = statement;
        this.from = from;
        this.until = until;
        this.store = store;
    }

    @Override
    public Object invoke() {
        statement.bindLong(1, from.element);
        statement.bindLong(2, until);
        // Queried on every run, so a change to search_state between chunks is picked up.
        statement.bindLong(3, store.queryLong("SELECT airings_from FROM search_state"));
        statement.step();
        // The reset lets the same statement be bound and stepped again for the next chunk.
        statement.reset();
        return Unit.INSTANCE;
    }
}
