/*
 * Each reported upstream state pairs its constant with a lowercase label, such as "reconnecting"
 * or "failed".
 */
package unnamed;

/** The upstream states that are reported. */
public enum EventKind {
    RECONNECTING("reconnecting"),
    REFUSED("refused"),
    RESTORED("restored"),
    FAILED("failed");

    public final String label;

    EventKind(String label) {
        this.label = label;
    }
}
