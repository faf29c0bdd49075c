/*
 * Keeps cues in a list sorted by start time and answers timing queries over it: which cue payloads
 * are active at a time, when that set next changes, and the latest start or end at or before a
 * time. Because b inserts in order, the queries in a, c and d can stop at the first cue that
 * starts after the queried time, and e can prune finished cues.
 */
package unnamed;

import java.util.ArrayList;

public final class CueTimeline implements bs0 {
    /**
     * Ordering that c applies to the active cues before it collects their payloads.
     */
    public static final wk0 CUE_ORDER = new wk0(new n40(new v83(11), im3.b), new n40(new v83(12), im3.c));
    public final ArrayList cues = new ArrayList();

    @Override
    public final long a(long time) {
        // Finds the next change after time, which is the earliest end among active cues or the
        // first later start. With cues [0,10) and [5,20) at time 7 the result is 10, and adding
        // [8,30) makes it 8. Long.MIN_VALUE means no change follows.
        long next = -9223372036854775807L;
        for (int i = 0; i < this.cues.size(); i++) {
            long start = ((cs0) this.cues.get(i)).b;
            long end = ((cs0) this.cues.get(i)).d;
            if (time < start) {
                if (next != -9223372036854775807L) {
                    start = Math.min(next, start);
                }
                next = start;
                break;
            } else if (time < end) {
                next = next == -9223372036854775807L ? end : Math.min(next, end);
            }
        }
        return next != -9223372036854775807L ? next : Long.MIN_VALUE;
    }

    @Override
    public final boolean b(cs0 cue, long time) {
        boolean active;
        long start = cue.b;
        c02.k(start != -9223372036854775807L);
        c02.k(cue.c != -9223372036854775807L);
        if (start <= time && time < cue.d) {
            active = true;
        } else {
            active = false;
        }
        // Keeps the cues ordered by start time.
        int index = this.cues.size() - 1;
        while (true) {
            if (index < 0) {
                break;
            }
            // Inserting after the last cue whose start is not greater keeps cues with equal starts
            // in arrival order.
            if (start >= ((cs0) this.cues.get(index)).b) {
                this.cues.add(index + 1, cue);
                return active;
            }
            index--;
        }
        this.cues.add(0, cue);
        return active;
    }

    @Override
    public final uf2 c(long time) {
        ArrayList cueList = this.cues;
        if (!cueList.isEmpty() && time >= ((cs0) cueList.get(0)).b) {
            ArrayList activeCues = new ArrayList();
            for (int i = 0; i < cueList.size(); i++) {
                cs0 cue = (cs0) cueList.get(i);
                if (time >= cue.b && time < cue.d) {
                    activeCues.add(cue);
                }
                if (time < cue.b) {
                    break;
                }
            }
            sv4 sorted = uf2.y(CUE_ORDER, activeCues);
            rf2 builder = uf2.r();
            for (int i = 0; i < sorted.d; i++) {
                builder.c(((cs0) sorted.get(i)).a);
            }
            return builder.f();
        }
        sf2 ignored = uf2.b;
        return sv4.e;
    }

    @Override
    public final void clear() {
        this.cues.clear();
    }

    @Override
    public final long d(long time) {
        ArrayList cueList = this.cues;
        if (cueList.isEmpty()) {
            return -9223372036854775807L;
        }
        if (time < ((cs0) cueList.get(0)).b) {
            return -9223372036854775807L;
        }
        // Finds the latest boundary not after time. With [0,10) and [5,20) at time 12, the end 10
        // qualifies and the start 5 is smaller, so 10 is returned.
        long previous = ((cs0) cueList.get(0)).b;
        for (int i = 0; i < cueList.size(); i++) {
            long start = ((cs0) cueList.get(i)).b;
            long end = ((cs0) cueList.get(i)).d;
            if (end <= time) {
                previous = Math.max(previous, end);
            } else {
                if (start > time) {
                    break;
                }
                previous = Math.max(previous, start);
            }
        }
        return previous;
    }

    @Override
    public final void e(long time) {
        int i = 0;
        while (i < this.cues.size()) {
            cs0 cue = (cs0) this.cues.get(i);
            long start = cue.b;
            // A cue is removed only when both its start and its end are strictly before time, so
            // one ending exactly at time stays. The i-- cancels the following i++ so the shifted
            // element is not skipped.
            if (time > start && time > cue.d) {
                this.cues.remove(i);
                i--;
            } else if (time < start) {
                return;
            }
            i++;
        }
    }
}
