/*
 * Holds one immutable progress report sent to JavaScript. total is boxed so it can be absent, as
 * it is on "waiting" reports.
 */
package unnamed;

/**
 * One progress report: the phase ("guide", "waiting", "done", "failed"), programmes written and
 * parsed, when, and the message of a failure. ok is set only on the report that ends a good import.
 */
public final class ProgressEvent {
    public final String phase;
    public final int count;
    public final Integer total;
    public final Long timestamp;
    public final String message;
    /**
     * A "failed" or "waiting" report leaves this false.
     */
    public final boolean ok;

    public ProgressEvent(String phase, int count, Integer total, Long timestamp, String message, boolean ok) {
        this.phase = phase;
        this.count = count;
        this.total = total;
        this.timestamp = timestamp;
        this.message = message;
        this.ok = ok;
    }
}
