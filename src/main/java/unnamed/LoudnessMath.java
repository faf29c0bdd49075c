/*
 * toLufs turns energy into decibels plus an offset: energy 1 gives -0.691, and 0 gives negative
 * infinity.
 */
package unnamed;

/** BS.1770 loudness of a mean K-weighted energy. */
public final class LoudnessMath {
    public static double toLufs(double energy) {
        return -0.691 + 10.0 * Math.log10(energy);
    }
}
