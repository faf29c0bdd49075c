package unnamed;

import okhttp3.Call;

/** One upstream connection of a channel: its id, and its call once made. */
public final class ChannelTicket {
    public final long upstreamId;
    public final LiveChannel channel;
    public volatile boolean cancelled;
    public Call connection;

    public ChannelTicket(long upstreamId, LiveChannel channel) {
        this.upstreamId = upstreamId;
        this.channel = channel;
    }
}
