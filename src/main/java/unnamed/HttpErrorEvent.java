/*
 * Carries the id of an upstream and the HTTP status it answered with, alongside the event time
 * kept by ChannelEvent.
 */
package unnamed;

/** An upstream's response status, whatever it is. */
public final class HttpErrorEvent extends ChannelEvent {
    public final long upstreamId;
    public final int status;

    public HttpErrorEvent(long timeMs, long upstreamId, int status) {
        super(timeMs);
        this.upstreamId = upstreamId;
        this.status = status;
    }
}
