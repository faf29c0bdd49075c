/*
 * Holds a kind tag and a start time in microseconds that stays zero until set.
 */
package unnamed;

/** The player time at which the live ring's stream starts. */
public final class ClockAnchor {
    public final int kind;
    public long startUs;

    public ClockAnchor(int kind) {
        this.kind = kind;
    }
}
