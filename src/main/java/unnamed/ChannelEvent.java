/*
 * Base event holding the clock time in milliseconds at which it happened; timeMs() returns that
 * field.
 */
package unnamed;

/** What happens to a live channel's upstream, in the order LiveRecorder handles it. */
public abstract class ChannelEvent {
    public final long timeMs;

    public ChannelEvent(long timeMs) {
        this.timeMs = timeMs;
    }

    public final long timeMs() {
        return timeMs;
    }
}
