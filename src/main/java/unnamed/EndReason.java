/*
 * Each reason why an upstream's connection stopped carries a lowercase label text, such as
 * "connect failed".
 */
package unnamed;

/** Why an upstream's connection ended. */
public enum EndReason {
    ENDED("ended"),
    RESET("reset"),
    CONNECT_FAILED("connect failed");

    public final String label;

    EndReason(String label) {
        this.label = label;
    }
}
