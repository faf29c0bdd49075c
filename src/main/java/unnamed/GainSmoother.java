/*
 * Holds the smoother's current gain and the coefficient of its one-pole step.
 */
package unnamed;

/** LoudnessProcessor's one-pole ramp toward the target gain. */
public final class GainSmoother {
    public double value;
    public double coefficient;
}
