/*
 * Places a ring position in memory, on disk or already gone.
 */
package unnamed;

/** Where a position of the ring lives. */
public enum SampleLocation {
    MEMORY,
    DISK,
    GONE
}
