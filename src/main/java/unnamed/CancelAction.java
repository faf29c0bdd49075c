/*
 * An Action whose only data is the id of the upstream to cut.
 */
package unnamed;

/** Cuts an upstream that is given up. */
public final class CancelAction extends Action {
    public final long upstreamId;

    public CancelAction(long upstreamId) {
        this.upstreamId = upstreamId;
    }
}
