/*
 * Carries only the time handed to ChannelEvent and adds no fields or behaviour of its own.
 */
package unnamed;

/** A timer that the recorder asked for came due. */
public final class TickEvent extends ChannelEvent {
    public TickEvent(long timeMs) {
        super(timeMs);
    }
}
