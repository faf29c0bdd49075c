/*
 * Immutable holder of four spans, one pair for soon and one for keep, each pair reaching back from
 * now and ahead of it, all fixed at construction.
 */
package unnamed;

/**
 * The spans around now: soon is written first, keep is what the catalogue holds.
 */
public final class TimeWindow {
    public final long soonBackMs;
    public final long soonAheadMs;
    public final long keepBackMs;
    public final long keepAheadMs;

    public TimeWindow(long soonBackMs, long soonAheadMs, long keepBackMs, long keepAheadMs) {
        this.soonBackMs = soonBackMs;
        this.soonAheadMs = soonAheadMs;
        this.keepBackMs = keepBackMs;
        this.keepAheadMs = keepAheadMs;
    }
}
