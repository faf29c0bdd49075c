/*
 * Keeps a live stream's parser state between calls. feed collects a PSI section, and parseSection
 * reads the PAT or PMT into the PID fields. offsetFor keeps one TrackState per track key and a
 * list of shifts, one per join, so timestamps run on after a reconnect. emit appends packets and
 * start points to the pending lists, and flush counts drops.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

import kotlin.collections.CollectionsKt;

/**
 * A live channel's TS parser state. LiveChannel splits the stream into packets and decides what
 * passes; this keeps the tables (PAT, PMT: the clock, key and PCR PIDs), the re-timing of each
 * track across reconnects, and the output of one call: its packets, its keyframes and their
 * PTS. LiveRecorder resets the per-connection part when it opens another upstream.
 */
public final class PacketState {
    public static final byte[] EMPTY = new byte[0];
    /** One frame at 25 fps, for a track whose durations are not known yet. */
    public static final long DEFAULT_FRAME = 3600L;

    public final PacketCounter counter = new PacketCounter();
    public byte[] pending = EMPTY;
    public boolean locked;
    public long position;
    public final LinkedHashMap tracks = new LinkedHashMap();
    public PSIPacket assembler;
    /** The PMT's PID, from the PAT. */
    public Integer firstPid;
    /** The clock PID: the video, or the first audio when there is no video. */
    public Integer secondPid;
    public Integer keyPid;
    public Integer streamType;
    public Integer pcrPid;
    public PtsHistory ptsHistory;
    public PtsHistory previousHistory;
    public boolean joining;
    public boolean replayMatched;
    /** The last clock of the previous upstream, before its shift. */
    public Long lastPts;
    public Long replayStart;
    public long replayEnd;
    public boolean replayFlag;
    public Long gapStart;
    public int gapCount;
    public Long lastGap;
    public HashSet wantedPids;
    /** The shift of each join; the last is the current one. */
    public final ArrayList offsets = new ArrayList(CollectionsKt.listOf(0L));
    /** The PMT's elementary PIDs and their stream types: the tracks that are re-timed. */
    public final HashMap skipPids = new HashMap();
    public ArrayList pendingPackets = new ArrayList();
    public ArrayList pendingSegments = new ArrayList();
    public Long pendingPts;
    public long payloadBytes;
    /** Bytes emitted in all, which is where the next packet lands in the ring. */
    public long emitted;
    public Long patAt;

    public final String trackKey(int pid) {
        // Keys tracks by the PID's decimal string, so 256 becomes "256".
        return String.valueOf(pid);
    }

    /** Adds packet[from, to) to the section being collected; a complete section is parsed. */
    public final void feed(byte[] packet, int from, int to) {
        PSIPacket section = assembler;
        if (section == null) {
            return;
        }
        // Copies no more than the section still needs, so packet bytes past its end are left out.
        // A range with to <= from adds nothing.
        int count = Math.min(to - from, section.length - section.filled);
        if (count > 0) {
            System.arraycopy(packet, from, section.data, section.filled, count);
            section.filled += count;
        }
        if (section.filled >= section.length) {
            // The assembler is cleared before parsing, so a later feed without a new section is
            // ignored rather than parsed again.
            assembler = null;
            parseSection(section.data, section.length);
        }
    }

    public final void parseSection(byte[] data, int length) {
        // The last four bytes of a section hold its CRC and are never read as entries.
        int end = length - 4;
        if (data[0] == 0) {
            // PAT: the first program's PMT
            for (int i = 8; i + 4 <= end; i += 4) {
                int program = (data[i] & 0xff) << 8 | data[i + 1] & 0xff;
                // Program 0 is skipped. The first other entry's 13-bit PID becomes firstPid and
                // parsing stops, so later programmes are never looked at.
                if (program != 0) {
                    firstPid = (data[i + 2] & 0x1f) << 8 | data[i + 3] & 0xff;
                    return;
                }
            }
        } else if (data[0] == 2 && length >= 16) {
            // Bytes 8 and 9 give the 13-bit PCR PID. Bytes 10 and 11 give the 12-bit length of the
            // program descriptors that are skipped, so with a length of 6 the first stream entry
            // is at 18.
            pcrPid = (data[8] & 0x1f) << 8 | data[9] & 0xff;
            int i = 12 + ((data[10] & 0xf) << 8 | data[11] & 0xff);
            Integer video = null;
            Integer videoType = null;
            Integer audio = null;
            while (i + 5 <= end) {
                int type = data[i] & 0xff;
                int pid = (data[i + 1] & 0x1f) << 8 | data[i + 2] & 0xff;
                // Every listed stream is stored, video or not. Entries are never removed here, so
                // PIDs from an earlier PMT stay in the map.
                skipPids.put(pid, type);
                if (video == null && (type == 27 || type == 36 || type == 1 || type == 2)) {
                    video = pid;
                    videoType = type;
                } else if (audio == null && (type == 3 || type == 4 || type == 15 || type == 17 || type == 129 || type == 135)) {
                    audio = pid;
                }
                i += 5 + ((data[i + 3] & 0xf) << 8 | data[i + 4] & 0xff);
            }
            keyPid = video;
            streamType = videoType;
            // With no video, keyPid and streamType become null and the clock falls back to the
            // audio PID. With neither, secondPid is null too.
            secondPid = video != null ? video : audio;
        }
    }

    /**
     * Returns the shift for a track's timestamp. A reset (a join that isn't a replay catch-up)
     * starts a new shift: the clock track goes on one frame after its last timestamp. A track
     * takes the newest shift at its first timestamp after a join.
     */
    public final long offsetFor(long dts, long pts, String key, boolean reset) {
        // offsets starts with 0, so a newest shift exists even before any join.
        long current = ((Number) offsets.get(offsets.size() - 1)).longValue();
        TrackState track = (TrackState) tracks.get(key);
        if (reset) {
            // Example: the clock track's start is 1000 with recorded durations of 3600, and the
            // new upstream's first DTS is 500. next is 4600, the new shift is 4100, and the
            // shifted DTS is 4600, one frame on. Without a previous timestamp, the current shift
            // is pushed again.
            if (track != null && track.start != null) {
                long next = MpegTs.wrapTimestamp(track.start + longestFrame(track));
                current = MpegTs.signedDelta(next - dts);
            }
            offsets.add(current);
        }
        int generation = offsets.size() - 1;
        if (track == null) {
            track = new TrackState();
            tracks.put(key, track);
            track.generation = generation;
            track.offset = current;
        } else if (track.generation != generation) {
            track.generation = generation;
            track.offset = current;
        }
        long shifted = MpegTs.wrapTimestamp(dts + track.offset);
        if (track.start != null) {
            // Only steps above 0 and at most 90000 count as frame durations, and the last eight
            // are kept. Gaps and backward jumps are left out, so longestFrame is not thrown off.
            long step = MpegTs.signedDelta(shifted - track.start);
            if (step > 0L && step <= 90000L) {
                track.durations.addLast(step);
                if (track.durations.size() > 8) {
                    track.durations.removeFirst();
                }
            }
        }
        // start holds the last shifted DTS, not the first, so the next reset continues from the
        // newest frame.
        track.start = shifted;
        return track.offset;
    }

    public static long longestFrame(TrackState track) {
        long longest = 0L;
        for (Object duration : track.durations) {
            longest = Math.max(longest, ((Number) duration).longValue());
        }
        // Uses the longest recent step, so one long frame among short ones still sets the next
        // shift. With none recorded, it falls back to DEFAULT_FRAME.
        return longest > 0L ? longest : DEFAULT_FRAME;
    }

    /** Adds a packet to this call's output; a keyframe on the clock track is a place to start reading. */
    public final void emit(Packet out) {
        long at = emitted;
        if (out.pat) {
            patAt = at;
        }
        if (out.keyframe && out.clock != null) {
            // A start point begins at the last PAT when one came earlier, so reading from it sees
            // the table first. Example: a PAT at 1880 and a keyframe at 3760 give a range starting
            // at 1880.
            pendingSegments.add(new SegmentRange(at, patAt != null ? Math.min(patAt, at) : at, out.clock));
        }
        if (out.clock != null) {
            pendingPts = out.clock;
        }
        if (out.hasPayload) {
            payloadBytes += 188 - out.payloadStart;
        }
        pendingPackets.add(out.data);
        emitted += 188L;
    }

    /** Drops a packet while joining, counted for the join's log line. */
    public final void flush() {
        ArrayList dropped = counter.droppedHistory;
        // An empty history first gets a slot, so the increment has an entry to change. Example:
        // [0, 3] becomes [0, 4].
        if (dropped.isEmpty()) {
            dropped.add(0);
        }
        int last = dropped.size() - 1;
        dropped.set(last, ((Integer) dropped.get(last)) + 1);
    }
}
