/*
 * Immutable record of one buffer request; option is a boxed Double, so a missing disk cap is null
 * rather than a number.
 */
package unnamed;

/** What setLiveBuffer asked for: a profile, the rewind mode and a disk cap in MB (or none). */
public final class StreamSpec {
    public final String profile;
    public final String mode;
    public final Double option;

    public StreamSpec(String profile, String mode, Double option) {
        this.profile = profile;
        this.mode = mode;
        this.option = option;
    }
}
