/*
 * Holds one final State reference in a CloseableUtils subclass.
 */
package unnamed;

public final class StateWrapper extends CloseableUtils {

    public final State state;

    public StateWrapper(State state) {
        this.state = state;
    }
}
