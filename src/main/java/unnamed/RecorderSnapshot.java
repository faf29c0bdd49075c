/*
 * Carries an immutable report of the ring's state at one moment. The nullable Doubles are boxed so
 * that a lag, bitrate or live time that is not known yet can be sent as null rather than as a
 * made-up number. The byte counts split what is held between memory and disk, alongside the ring's
 * fill level and capacity.
 */
package unnamed;

/** The ring's window for JavaScript's liveWindow event and the screen-on rule. */
public final class RecorderSnapshot {
    public final double backSecs;
    public final double memoryBackSecs;
    public final boolean onDisk;
    /**
     * Null means no lag is known.
     */
    public final Double lagSecs;
    public final long heldBytes;
    public final long memoryBytes;
    public final long diskBytes;
    public final long diskFileBytes;
    /**
     * Null until a bitrate is known.
     */
    public final Double bitrateKbps;
    public final Double liveSecs;
    public final String diskWrite;
    public final boolean streamOpened;
    /**
     * filled and capacity are passed through as given; this class does not check filled <=
     * capacity.
     */
    public final long filled;
    public final long capacity;

    public RecorderSnapshot(double backSecs, double memoryBackSecs, boolean onDisk, Double lagSecs, long heldBytes,
            long memoryBytes, long diskBytes, long diskFileBytes, Double bitrateKbps, Double liveSecs, String diskWrite,
            boolean streamOpened, long filled, long capacity) {
        this.backSecs = backSecs;
        this.memoryBackSecs = memoryBackSecs;
        this.onDisk = onDisk;
        this.lagSecs = lagSecs;
        this.heldBytes = heldBytes;
        this.memoryBytes = memoryBytes;
        this.diskBytes = diskBytes;
        this.diskFileBytes = diskFileBytes;
        this.bitrateKbps = bitrateKbps;
        this.liveSecs = liveSecs;
        this.diskWrite = diskWrite;
        this.streamOpened = streamOpened;
        this.filled = filled;
        this.capacity = capacity;
    }
}
