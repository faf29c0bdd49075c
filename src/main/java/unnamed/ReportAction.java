/*
 * Carries one upstream event, with its kind, the attempt number and the detail text.
 */
package unnamed;

/** Tells the player about the upstream: a reconnect, a refusal, a recovery or the end. */
public final class ReportAction extends Action {
    public final EventKind kind;
    public final int attempt;
    public final String detail;

    public ReportAction(EventKind kind, int attempt, String detail) {
        this.kind = kind;
        this.attempt = attempt;
        this.detail = detail;
    }
}
