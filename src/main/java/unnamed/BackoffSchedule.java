/*
 * Keeps a reference to the list as given, without copying it, so later changes to that list show
 * through.
 */
package unnamed;

import java.util.List;

/** The delays for a server that answers but sends no stream. */
public final class BackoffSchedule {
    public final List delays;

    public BackoffSchedule(List delays) {
        this.delays = delays;
    }
}
