/*
 * Holds a stream position that a RingDataSource and its channel share and update.
 */
package unnamed;

/** Where the player reads the channel's stream. */
public final class Playhead {
    public long position;

    public Playhead(long position) {
        this.position = position;
    }
}
