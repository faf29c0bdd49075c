/*
 * Asks for a new upstream for the channel, naming the id it gets.
 */
package unnamed;

/** Opens a new upstream for the channel. */
public final class ReopenAction extends Action {
    public final long upstreamId;
    public final String channelKey;

    public ReopenAction(long upstreamId, String channelKey) {
        this.upstreamId = upstreamId;
        this.channelKey = channelKey;
    }
}
