package unnamed;

/** A second-order filter with its own state for each channel; coefficients normalised by a0. */
public final class BiquadFilter {
    public final double b0;
    public final double b1;
    public final double b2;
    public final double a1;
    public final double a2;
    // x[n-1], x[n-2], y[n-1], y[n-2] for each channel
    public final double[][] state;

    public BiquadFilter(double b0, double b1, double b2, double a1, double a2, int channels) {
        this.b0 = b0;
        this.b1 = b1;
        this.b2 = b2;
        this.a1 = a1;
        this.a2 = a2;
        state = new double[channels][4];
    }

    public double process(int channel, double x) {
        double[] s = state[channel];
        // y[n] = b0·x[n] + b1·x[n-1] + b2·x[n-2] − a1·y[n-1] − a2·y[n-2]; with b0 = 1 and the
        // other coefficients 0, x passes through unchanged.
        double y = b0 * x + b1 * s[0] + b2 * s[1] - a1 * s[2] - a2 * s[3];
        // Older history moves first, so s[0] is copied into s[1] before being overwritten.
        s[1] = s[0];
        s[0] = x;
        s[3] = s[2];
        s[2] = y;
        return y;
    }

    /**
     * Zeroes every channel's history, so the next sample starts without the previous signal's
     * tail.
     */
    public void reset() {
        for (double[] s : state) {
            java.util.Arrays.fill(s, 0.0);
        }
    }
}
