/*
 * Cursor over a list of segments that starts before the first element: each next advances one
 * step, and the getters return times shifted by the base offset.
 */
package unnamed;

import java.util.List;

public final class SegmentIterator implements SegmentCursor {
    public final List segments;
    public final long baseOffset;
    public final long last;
    public long position = -1L;

    public SegmentIterator(long baseOffset, List segments) {
        // For an empty list last is -1, so the first next already returns false.
        last = segments.size() - 1L;
        this.baseOffset = baseOffset;
        this.segments = segments;
    }

    @Override
    public boolean next() {
        return ++this.position <= this.last;
    }

    @Override
    public long getStart() {
        if (this.position >= 0L && this.position <= this.last) {
            return ((Segment)this.segments.get((int)this.position)).startTime + this.baseOffset;
        }
        // Reached before the first next or after the last segment; it reports and returns 0
        // instead of throwing.
        Logs.reportOutOfBounds();
        return 0L;
    }

    @Override
    public long getEnd() {
        if (this.position >= 0L && this.position <= this.last) {
            // For example, start 100, duration 20 and offset 1000 give 1120.
            return ((Segment)this.segments.get((int)this.position)).startTime + ((Segment)this.segments.get((int)this.position)).duration + this.baseOffset;
        }
        Logs.reportOutOfBounds();
        return 0L;
    }
}
