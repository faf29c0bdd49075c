/*
 * Immutable snapshot of a stuck audio output: the frozen and refused spans in ms, and the output
 * position in µs.
 */
package unnamed;

/** A stuck audio output: how long its position stood, how long it refused input, and where. */
public final class StuckWindow {
    public final long frozenMs;
    public final long refusedMs;
    public final long positionUs;

    public StuckWindow(long frozenMs, long refusedMs, long positionUs) {
        this.frozenMs = frozenMs;
        this.refusedMs = refusedMs;
        this.positionUs = positionUs;
    }
}
