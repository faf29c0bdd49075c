package unnamed;

/** What RingState and LiveRecorder decide to do about an event. */
public abstract class Action {
}
