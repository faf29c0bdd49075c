/*
 * An event that pairs the event time kept by ChannelEvent with the id of the upstream whose
 * connection ended.
 */
package unnamed;

/** An upstream's connection is closed and its worker gone. */
public final class EndEvent extends ChannelEvent {
    public final long upstreamId;

    public EndEvent(long timeMs, long upstreamId) {
        super(timeMs);
        this.upstreamId = upstreamId;
    }
}
