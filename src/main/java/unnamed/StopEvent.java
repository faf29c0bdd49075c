/*
 * A ChannelEvent that carries only its time, passed to the superclass.
 */
package unnamed;

/** No channel to record any more. */
public final class StopEvent extends ChannelEvent {
    public StopEvent(long timeMs) {
        super(timeMs);
    }
}
