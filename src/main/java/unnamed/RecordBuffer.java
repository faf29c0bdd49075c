/*
 * Parallel fixed arrays of 5000 slots each, one per field, so the same index across them describes
 * one record; size and run are plain mutable fields beside them.
 */
package unnamed;

public final class RecordBuffer {
    public int size;
    public long run;
    public final long[] starts = new long[5000];
    public final long[] ends = new long[5000];
    public final long[] durations = new long[5000];
    public final String[] labels = new String[5000];
    public final String[] titles = new String[5000];
    public final String[] categories = new String[5000];
    public final String[] paths = new String[5000];
    public final int[] flags = new int[5000];
    public final long[] ids = new long[5000];
}
