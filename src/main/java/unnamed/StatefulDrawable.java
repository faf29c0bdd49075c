/*
 * Contract for an object that exposes its state array, reacts to a new one and can skip to its
 * current state.
 */
package unnamed;

public interface StatefulDrawable {
    void jumpToCurrentState();

    boolean onStateChange(int[] iArr);

    int[] getState();
}
