/*
 * A ChannelEvent that passes its time to the superclass and holds one immutable channel key.
 */
package unnamed;

/** A channel to record; its key names the channel. */
public final class StartEvent extends ChannelEvent {
    public final String channelKey;

    public StartEvent(long timeMs, String channelKey) {
        super(timeMs);
        this.channelKey = channelKey;
    }
}
