/*
 * Coefficients are exp(-1/(seconds × sample rate)) per sample: at 48000 Hz, attack is about
 * 0.99792 and release about 0.99992.
 */
package unnamed;

/** The night-mode compressor's gain reduction and its smoothing, 10 ms attack and 250 ms release. */
public final class CompressorState {
    public final double attack;
    public final double release;
    public double reductionDb;

    public CompressorState(int sampleRate) {
        attack = Math.exp(-1.0 / (0.010 * sampleRate));
        release = Math.exp(-1.0 / (0.250 * sampleRate));
    }
}
