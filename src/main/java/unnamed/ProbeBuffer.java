/*
 * Holds one buffer with its timestamp and access-unit count, in mutable fields.
 */
package unnamed;

/** A copy of one buffer that a probe hands to the real output, kept while the output refuses it. */
public final class ProbeBuffer {
    public Object buffer;
    public long timeUs;
    public int accessUnitCount;
}
