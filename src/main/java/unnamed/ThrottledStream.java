/*
 * Brackets each read of the wrapped stream with a StallWatchdog: it is armed before the read, and
 * its deadline is set back to -1 afterwards, whether the read returned, threw or was cut off. When
 * the watchdog has flagged a stall, the IOException caused by the abort is wrapped in one that
 * names the stall and keeps the original as its cause; any other IOException passes through
 * unchanged.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The response body under the stall watchdog: each read must bring data within stallMs, and a
 * read the watchdog aborted fails as the stall.
 */
public final class ThrottledStream extends FilterInputStream {
    public final StallWatchdog watchdog;

    public ThrottledStream(InputStream in, StallWatchdog watchdog) {
        super(in);
        this.watchdog = watchdog;
    }

    @Override
    public int read() throws IOException {
        watchdog.arm();
        try {
            return super.read();
        } catch (IOException e) {
            throw watchdog.stalled ? new IOException("The guide stopped arriving", e) : e;
        } finally {
            // Resetting in finally means time spent between reads, such as while the caller
            // handles a chunk, doesn't count toward stallMs.
            watchdog.deadline = -1L;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        watchdog.arm();
        try {
            return super.read(buffer, offset, length);
        } catch (IOException e) {
            throw watchdog.stalled ? new IOException("The guide stopped arriving", e) : e;
        } finally {
            watchdog.deadline = -1L;
        }
    }
}
