/*
 * Immutable holder of an int and two untyped values, all fixed at construction; callers cast first
 * and second back to their own types.
 */
package unnamed;

/** A track as it was before its next timestamp: generation, start and offset. */
public final class Tuple {
    public final int number;
    public final Object first;
    public final Object second;

    /** mask names the fields a caller passed, which here are always first and second. */
    public Tuple(int number, int mask, Object first, Object second) {
        this.number = number;
        this.first = first;
        this.second = second;
    }
}
