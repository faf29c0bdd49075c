/*
 * Wraps a native statement handle from ExpoSqlite, and every method passes the handle on. As a
 * Closeable it works with try-with-resources, which finalizes the statement even when a step
 * throws.
 */
package unnamed;

import java.io.Closeable;

import uk.co.pelraria.legato.exoplayer.guide.ExpoSqlite;

/**
 * A prepared statement of ExpoSqlite; close finalizes it.
 */
public final class SqlStatement implements Closeable {
    public final long handle;

    public SqlStatement(long handle) {
        this.handle = handle;
    }

    public void bindLong(int index, long value) {
        ExpoSqlite.bindLong(handle, index, value);
    }

    public void bindString(int index, String value) {
        ExpoSqlite.bindText(handle, index, value);
    }

    /**
     * True while a row is there to read.
     */
    public boolean step() {
        return ExpoSqlite.step(handle);
    }

    public void reset() {
        ExpoSqlite.reset(handle);
    }

    public long getLong(int index) {
        // columnLong takes the column index before the handle, unlike the other calls.
        return ExpoSqlite.columnLong(index, handle);
    }

    @Override
    public void close() {
        ExpoSqlite.finalizeStatement(handle);
    }
}
