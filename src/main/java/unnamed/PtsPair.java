/*
 * Holds one presentation and decoding timestamp pair.
 */
package unnamed;

public final class PtsPair {
    public final long pts;
    public final long dts;

    public PtsPair(long pts, long dts) {
        this.pts = pts;
        this.dts = dts;
    }
}
