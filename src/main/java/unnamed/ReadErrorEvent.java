/*
 * Reports that an upstream stopped, carrying which upstream it was and why.
 */
package unnamed;

/** An upstream that ended, was reset or never connected. */
public final class ReadErrorEvent extends ChannelEvent {
    public final long upstreamId;
    public final EndReason cause;

    public ReadErrorEvent(long timeMs, long upstreamId, EndReason cause) {
        super(timeMs);
        this.upstreamId = upstreamId;
        this.cause = cause;
    }
}
