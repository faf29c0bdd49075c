/*
 * Passes only timeMs to ChannelEvent. The two boxed counts are null when no channel took the
 * bytes, so readers must check them before unboxing.
 */
package unnamed;

/** Bytes read from an upstream, with what the channel wrote and parsed of them (null when no channel took them). */
public final class PacketEvent extends ChannelEvent {
    public final long upstreamId;
    public final long bytes;
    public final Long writtenBytes;
    public final Long parsedBytes;

    public PacketEvent(long timeMs, long upstreamId, long bytes, Long writtenBytes, Long parsedBytes) {
        super(timeMs);
        this.upstreamId = upstreamId;
        this.bytes = bytes;
        this.writtenBytes = writtenBytes;
        this.parsedBytes = parsedBytes;
    }
}
