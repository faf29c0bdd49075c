/*
 * Immutable pair of start and end values; nothing here checks their order.
 */
package unnamed;

public final class TimeRange {
  public final long start;
  public final long end;

  public TimeRange(long start, long end) {
    this.start = start;
    this.end = end;
  }
}
