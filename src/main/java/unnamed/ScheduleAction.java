/*
 * An immutable Action that holds only atMs, set once by the constructor.
 */
package unnamed;

/** Asks for a tick at a time. */
public final class ScheduleAction extends Action {
    public final long atMs;

    public ScheduleAction(long atMs) {
        this.atMs = atMs;
    }
}
