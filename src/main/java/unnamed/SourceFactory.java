/*
 * Holds one LiveStreamPlayer reference, set once at construction, and nothing else.
 */
package unnamed;

/** The player that the recorder reports to. */
public final class SourceFactory {
    public final LiveStreamPlayer session;

    public SourceFactory(LiveStreamPlayer session) {
        this.session = session;
    }
}
