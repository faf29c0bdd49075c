/*
 * The three outcomes for each buffer handed to the silent clock.
 */
package unnamed;

/** What the silent clock made of a buffer: taken, refused for now, or taken after a time jump. */
public enum HandleResult {
    ACCEPTED,
    FULL,
    JUMPED
}
