/*
 * LiveChannel takes raw bytes of an MPEG transport stream from a live connection and cuts them
 * into 188-byte packets, regaining sync by itself when it is lost. It tracks the PAT and PMT
 * sections, PES timestamps, keyframes and PCRs, and rewrites timestamps with per-track offsets.
 * After a reconnect it holds packets back until a suitable join point, and it can recognise
 * content the server is sending a second time. The packets are handed to PacketState, and what the
 * state collects is written into the memory ring and, once buffer.pausedAt is set, into a disk
 * ring file at the same absolute offsets. read and secondsBehind serve positions from those rings
 * and from a PTS index, replan resizes the rings from the measured bitrate, and nextJoinDelay
 * derives a delay from the planner state.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.collections.ArrayDeque;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

/**
 * Instances are stateful and their fields are updated without locking, so onData, read, replan and
 * nextJoinDelay of one channel are expected to run on one thread or under an outside lock.
 */
public final class LiveChannel {
    /**
     * Stays null until onData writes while buffer.pausedAt is set. It goes back to null after a
     * disk write error or when replan closes it, and read falls back to false while it is null.
     */
    public DiskRing diskRing;
    /**
     * Adds the full output length of each chunk, even when only the newest bytes fit into the
     * ring.
     */
    public long diskBytesWritten;
    public boolean running;
    public boolean receivedPayload;
    public boolean stalled;
    public boolean stopped;
    /**
     * May be null, and both replan and nextJoinDelay allow for that.
     */
    public Playhead playhead;
    /**
     * Raw bytes passed to onData, including bytes later skipped or held as pending; replan divides
     * this by the elapsed time to get the bitrate.
     */
    public long bytesReceived;
    /**
     * Stays null until replan has seen at least 20 seconds of data; after that it holds kbit/s
     * rounded to one decimal.
     */
    public Double bitrateKbps;
    /**
     * Long.MIN_VALUE means a reconnect is armed and waits for its first byte; onData replaces it
     * with that arrival time and clears it once joined output is logged.
     */
    public Long reconnectFirstByte;
    public final long channelId;
    public final String name;
    public final String userAgent;
    public final String headersKey;
    public final StreamSpec settings;
    public StreamProfile profile;
    public RingBuffer transport;
    public final File ringFile;
    /**
     * replan invokes this with the old disk ring before it drops the reference.
     */
    public final Function1 ringCloser;
    public final PacketState packetState;
    public final DelayPlanner delayPlanner;
    public final PlaybackBuffer buffer;
    /**
     * Holds long[]{end byte offset, pts} pairs in write order; a new pair is added only when its
     * pts is at least 18000 ticks (0.2 s at 90 kHz) past the last pair.
     */
    public final ArrayDeque ptsIndex;
    /**
     * -1 marks "no data yet"; onData sets it once, on the first call.
     */
    public long firstDataTime;
    public long startedAt;
    public long lastSeenAt;

    /**
     * The memory size comes from the ring's capacity and the disk size from the profile, whose
     * double is truncated to a whole number of bytes.
     */
    public LiveChannel(long channelId, String name, String userAgent, String headersKey, StreamSpec settings,
            StreamProfile profile, RingBuffer transport, File ringFile, long startedAt, Function1 ringCloser) {
        this.channelId = channelId;
        this.name = name;
        this.userAgent = userAgent;
        this.headersKey = headersKey;
        this.settings = settings;
        this.profile = profile;
        this.transport = transport;
        this.ringFile = ringFile;
        this.ringCloser = ringCloser;
        packetState = new PacketState();
        delayPlanner = new DelayPlanner();
        long memoryBytes = this.transport.capacity;
        long diskBytes = (long) this.profile.diskBytes;
        BufferConfig config = new BufferConfig(memoryBytes, diskBytes);
        PlaybackBuffer playbackBuffer = new PlaybackBuffer();
        playbackBuffer.config = config;
        playbackBuffer.samples = new ArrayList<>();
        this.buffer = playbackBuffer;
        ptsIndex = new ArrayDeque();
        firstDataTime = -1L;
        this.startedAt = startedAt;
        lastSeenAt = startedAt;
    }

    /**
     * Returns how many of the count bytes are accepted: count minus 188 for each packet dropped as
     * replayed during this call, clamped at zero. The time value is compared against millisecond
     * limits such as 2500, and data must hold at least count bytes.
     */
    public final int onData(int count, long time, byte[] data) {
        if (this.firstDataTime < 0L) {
            this.firstDataTime = time;
        }
        this.bytesReceived += (long) count;
        Long firstByte = this.reconnectFirstByte;
        // Only the sentinel is replaced, so a time already recorded for this reconnect is kept
        // until the join is logged.
        if (firstByte != null && firstByte.longValue() == Long.MIN_VALUE) {
            this.reconnectFirstByte = time;
        }
        PacketState state = this.packetState;
        PacketCounter counter = state.counter;
        // Taken before parsing so that only the packets skipped in this call reduce the returned
        // count.
        int skippedBefore = counter.skipped;
        byte[] pending = state.pending;
        byte[] input;
        int inputLength;
        // Bytes left over from the previous call are placed in front. For example, 100 pending
        // bytes plus 1000 new ones give 1100 bytes: five whole packets (940 bytes) are parsed and
        // 160 bytes carry over.
        if (pending.length == 0) {
            input = data;
            inputLength = count;
        } else {
            inputLength = pending.length + count;
            input = new byte[inputLength];
            System.arraycopy(pending, 0, input, 0, pending.length);
            System.arraycopy(data, 0, input, state.pending.length, count);
        }
        int offset = 0;
        while (offset < inputLength) {
            if (state.locked) {
                // A partial packet ends the loop, and the bytes from offset on are kept as pending
                // for the next call.
                if (inputLength - offset < 188) {
                    break;
                }
                // 71 is the 0x47 sync byte. A mismatch clears the lock without moving offset, so
                // the resync branch starts looking at this same byte.
                if (input[offset] != 71) {
                    state.locked = false;
                } else {
                    state.position += 188L;
                    int next = offset + 188;
                    // A copy is made because timestamps and PCR are rewritten in place and the
                    // concatenated input must stay unchanged.
                    byte[] packet = Arrays.copyOfRange(input, offset, next);
                    LinkedHashMap tracks = state.tracks;
                    byte flags = packet[1];
                    // The 13-bit PID is the low five bits of byte 1 followed by byte 2; bytes 0x41
                    // 0x00 give PID 256 with the unit start bit 0x40 set.
                    int pid = (flags & 0x1f) << 8 | packet[2] & 0xff;
                    packetBlock: {
                        // Packets with the transport error bit (0x80) or the null PID 8191 skip
                        // all parsing and take the branch at the end of this block.
                        if ((flags & 0x80) == 0 && pid != 8191) {
                            boolean unitStart = (flags & 0x40) != 0;
                            // The upper nibble of byte 3 holds the scrambling bits and the
                            // adaptation field control; control & 2 means an adaptation field is
                            // present and control & 1 means a payload is present. A control value
                            // of 0 leaves the packet unparsed and not emitted.
                            int control = (packet[3] & 0xff) >> 4;
                            int adaptationControl = control & 3;
                            payloadBlock: {
                                if (adaptationControl != 0) {
                                    boolean hasAdaptation = (control & 2) != 0;
                                    // -1 stands for "no adaptation field", which passes the length
                                    // check below and makes later adaptationLength tests false.
                                    int adaptationLength = hasAdaptation ? packet[4] & 0xff : -1;
                                    // An adaptation field may take up to 183 bytes when it is
                                    // alone and up to 182 when a payload follows. A packet with a
                                    // larger length, for example 183 with control 3, is dropped
                                    // without being emitted.
                                    if (adaptationLength <= (adaptationControl == 3 ? 182 : 183)) {
                                        // Byte 4 is the length byte itself, so the payload starts
                                        // after it; a 7-byte field puts the payload at byte 12.
                                        int payloadStart = hasAdaptation ? adaptationLength + 5 : 4;
                                        // An adaptation field that fills the packet leaves no
                                        // payload, even if the payload bit is set.
                                        boolean hasPayload = (control & 1) != 0 && payloadStart < 188;
                                        boolean psi;
                                        // PID 0 always counts as table data, and so does the PID
                                        // stored in state.firstPid; every other PID counts as
                                        // elementary stream data.
                                        if (pid != 0) {
                                            Integer firstPid = state.firstPid;
                                            psi = firstPid != null && pid == firstPid.intValue();
                                        } else {
                                            psi = true;
                                        }
                                        // Collect PSI sections (PAT and PMT) across packets
                                        if (psi && hasPayload) {
                                            if (unitStart) {
                                                // The pointer field gives how many bytes still
                                                // belong to the section that was under way; the new
                                                // section starts after them.
                                                int pointer = packet[payloadStart] & 0xff;
                                                int sectionStart = payloadStart + 1;
                                                PSIPacket assembler = state.assembler;
                                                if (assembler != null && assembler.pid == pid) {
                                                    // The tail of the running section is fed only when
                                                    // the running section is on this same PID, and the
                                                    // end is clamped to the packet.
                                                    state.feed(packet, sectionStart, Math.min(188, sectionStart + pointer));
                                                }
                                                int tableStart = sectionStart + pointer;
                                                // A section header needs three bytes (table id and
                                                // two length bytes); if the pointer leaves less
                                                // room, any partial section is dropped.
                                                if (tableStart + 3 > 188) {
                                                    state.assembler = null;
                                                } else {
                                                    // The 12-bit section_length counts the bytes after
                                                    // the three header bytes, so 3 is added. For
                                                    // example, 13 gives a 16-byte buffer, and lengths
                                                    // outside 9..1021 are refused.
                                                    int sectionLength = (packet[tableStart + 1] & 0xf) << 8
                                                            | packet[tableStart + 2] & 0xff;
                                                    if (sectionLength >= 9 && sectionLength <= 1021) {
                                                        sectionLength += 3;
                                                        byte[] section = new byte[sectionLength];
                                                        state.assembler = new PSIPacket(section, pid, sectionLength);
                                                        state.feed(packet, tableStart, 188);
                                                    } else {
                                                        state.assembler = null;
                                                    }
                                                }
                                            } else {
                                                // A continuation packet adds its whole payload to
                                                // the section under way, but only on the PID that
                                                // started it.
                                                PSIPacket assembler = state.assembler;
                                                if (assembler != null && assembler.pid == pid) {
                                                    state.feed(packet, payloadStart, 188);
                                                }
                                            }
                                        }
                                        Integer secondPid = state.secondPid;
                                        // Only packets on state.secondPid act as the clock: they
                                        // drive keyframe detection, the PTS history, replay
                                        // detection and out.clock.
                                        boolean clockPid = secondPid != null && pid == secondPid.intValue();
                                        // A PES header is looked for only at a unit start on a
                                        // non-table PID that carries payload.
                                        int pesStart = hasPayload && unitStart && !psi ? payloadStart : -1;
                                        PtsPair times;
                                        if (pesStart >= 0) {
                                            int timeFlags = MpegTs.ptsDtsFlags(packet, pesStart);
                                            // A flag value below 2 means no PTS. The PTS is read
                                            // at byte 9 of the PES header and the DTS at byte 14
                                            // when the value is 3; otherwise the DTS is set equal
                                            // to the PTS.
                                            if (timeFlags < 2) {
                                                times = null;
                                            } else {
                                                long pts = MpegTs.readTimestamp(packet, pesStart + 9);
                                                long dts = timeFlags == 3 ? MpegTs.readTimestamp(packet, pesStart + 14) : pts;
                                                times = new PtsPair(pts, dts);
                                            }
                                        } else {
                                            times = null;
                                        }
                                        Long clock = times != null ? times.dts : null;
                                        // The random access indicator is bit 0x40 of byte 5, the
                                        // adaptation flags byte, which exists only when the field
                                        // length is above zero.
                                        boolean randomAccess = adaptationLength > 0 && (packet[5] & 0x40) != 0;
                                        boolean keyframe;
                                        keyframeCheck: {
                                            // Only clock packets that carry a timestamp can be
                                            // keyframes. When keyPid is unset or differs from this
                                            // PID, or when the random access indicator is set, the
                                            // packet is taken as a keyframe without scanning its
                                            // bytes.
                                            if (clockPid && clock != null) {
                                                Integer keyPid = state.keyPid;
                                                keyframeFound: {
                                                    if (keyPid != null && pid == keyPid.intValue() && !randomAccess) {
                                                        Integer streamType = state.streamType;
                                                        if (streamType != null) {
                                                            int headerEnd = pesStart + 9;
                                                            // The start code 00 00 01 must open the PES packet,
                                                            // and the stream id must not be one of the ids whose
                                                            // PES packets have no optional header, since only
                                                            // such headers have a header-length byte at offset
                                                            // 8.
                                                            if (headerEnd <= 188 && packet[pesStart] == 0 && packet[pesStart + 1] == 0
                                                                    && (packet[pesStart + 2] == 1 && !ArraysKt.contains(new int[]{188, 190, 191, 240, 241, 242, 248, 255},
                                                                    packet[pesStart + 3] & 0xff))) {
                                                                // Scan the first start codes of the elementary stream
                                                                int cursor = headerEnd + (packet[pesStart + 8] & 0xff);
                                                                int startCodes = 0;
                                                                while (true) {
                                                                    int typeIndex = cursor + 3;
                                                                    // The scan stops at the end of the packet or after
                                                                    // four start codes, so a keyframe whose first slice
                                                                    // lies deeper counts as a non-keyframe.
                                                                    if (typeIndex >= 188 || startCodes >= 4) {
                                                                        break;
                                                                    }
                                                                    if (packet[cursor] == 0 && packet[cursor + 1] == 0
                                                                            && packet[cursor + 2] == 1) {
                                                                        byte unitByte = packet[typeIndex];
                                                                        int unitType = unitByte & 0xff;
                                                                        startCodes++;
                                                                        if (streamType.intValue() == 27) {
                                                                            // H.264: IDR slice or SPS
                                                                            int nalType = unitByte & 0x1f;
                                                                            if (nalType == 5 || nalType == 7) {
                                                                                break keyframeFound;
                                                                            }
                                                                            // Access unit delimiters (9) and SEI (6) may come
                                                                            // before the IDR or SPS; any other NAL type ends the
                                                                            // scan as a non-keyframe.
                                                                            if (nalType != 9 && nalType != 6) {
                                                                                break;
                                                                            }
                                                                        } else if (streamType.intValue() == 36) {
                                                                            // HEVC: IRAP slice, VPS or SPS
                                                                            int nalType = unitType >> 1 & 0x3f;
                                                                            if (16 <= nalType && nalType < 22 || nalType == 32
                                                                                    || nalType == 33) {
                                                                                break keyframeFound;
                                                                            }
                                                                            if (nalType != 35 && nalType != 39) {
                                                                                break;
                                                                            }
                                                                        } else {
                                                                            // Stream types other than 1, 2, 27 and 36 are never
                                                                            // found to be keyframes by this scan.
                                                                            if (streamType.intValue() != 1 && streamType.intValue() != 2) {
                                                                                break;
                                                                            }
                                                                            // MPEG-1/2: sequence header
                                                                            if (unitType == 179) {
                                                                                break keyframeFound;
                                                                            }
                                                                            if (unitType != 181 && unitType != 178) {
                                                                                break;
                                                                            }
                                                                        }
                                                                        // The search goes on from the type byte, so the next
                                                                        // start code is looked for after this one.
                                                                        cursor = typeIndex;
                                                                        continue;
                                                                    }
                                                                    cursor++;
                                                                }
                                                            }
                                                        }
                                                        // Reached when the PES header check fails or the
                                                        // scan ends without a match.
                                                        keyframe = false;
                                                        break keyframeCheck;
                                                    }
                                                }
                                                keyframe = true;
                                            } else {
                                                keyframe = false;
                                            }
                                        }
                                        // The history is kept while each clock lies within one
                                        // second back and five seconds forward of history.latest
                                        // (90000 ticks per second). A larger jump, or no history
                                        // yet, starts a new history at this clock, and latest only
                                        // moves forward.
                                        if (clockPid && clock != null) {
                                            PtsHistory history = state.ptsHistory;
                                            long delta;
                                            if (history != null) {
                                                delta = MpegTs.signedDelta(clock - history.latest);
                                            } else {
                                                delta = 0L;
                                            }
                                            if (history != null && delta >= -90000L && delta <= 450000L) {
                                                if (delta > 0L) {
                                                    history.latest = clock;
                                                }
                                            } else {
                                                long first = clock;
                                                long latest = clock;
                                                PtsHistory fresh = new PtsHistory();
                                                fresh.first = first;
                                                fresh.latest = latest;
                                                fresh.hashes = new HashMap<>();
                                                fresh.order = new ArrayDeque();
                                                state.ptsHistory = fresh;
                                            }
                                            // A keyframe clock is hashed once, and at most 600
                                            // clocks are kept; the oldest is evicted in insertion
                                            // order, which lets previous.hashes be compared with
                                            // new keyframes after a reconnect.
                                            if (keyframe) {
                                                PtsHistory current = state.ptsHistory;
                                                ArrayDeque order = current.order;
                                                HashMap hashes = (HashMap) current.hashes;
                                                if (!hashes.containsKey(clock)) {
                                                    hashes.put(clock, MpegTs.headerHash(packet, pesStart));
                                                    order.addLast(clock);
                                                    if (order.size() > 600) {
                                                        hashes.remove(order.removeFirst());
                                                    }
                                                }
                                            }
                                        }
                                        // Detect a server replaying content that was already received
                                        Long lastPts = state.lastPts;
                                        boolean caughtUp;
                                        // This applies only while joining after a reconnect, with
                                        // lastPts holding the last clock seen before it; jump is
                                        // how far the new clock lies from that point.
                                        if (state.joining && clockPid && clock != null && lastPts != null) {
                                            long jump = MpegTs.signedDelta(clock - lastPts);
                                            PtsHistory previous = state.previousHistory;
                                            // Only the first keyframe after joining is compared,
                                            // because replayMatched stays set afterwards.
                                            if (!state.replayMatched && keyframe) {
                                                state.replayMatched = true;
                                                Integer hash;
                                                // The old history must cover both the new clock and
                                                // lastPts, and it must hold a hash for this exact
                                                // clock.
                                                if (previous != null && previous.covers(clock) && previous.covers(lastPts)) {
                                                    hash = (Integer) ((HashMap) previous.hashes).get(clock);
                                                } else {
                                                    hash = null;
                                                }
                                                // A replay needs the clock to be at least 4 s
                                                // (360000 ticks) behind lastPts. Beyond 60 s back
                                                // (5400000 ticks) the header hash must also match.
                                                // For example, a jump of -10 s is marked as a replay
                                                // on the existence of the hash alone.
                                                if (hash != null && jump <= -360000L) {
                                                    if (jump < -5400000L) {
                                                        int currentHash = MpegTs.headerHash(packet, pesStart);
                                                        if (hash.intValue() == currentHash) {
                                                            state.replayStart = clock;
                                                            state.replayEnd = clock;
                                                            state.replayFlag = true;
                                                        }
                                                    } else {
                                                        state.replayStart = clock;
                                                        state.replayEnd = clock;
                                                        state.replayFlag = true;
                                                    }
                                                }
                                            }
                                            Long replayStart = state.replayStart;
                                            if (replayStart != null) {
                                                // wentBack is true when the clock falls more than
                                                // one second behind the furthest clock seen during
                                                // the replay; replayEnd only moves forward.
                                                boolean wentBack = MpegTs.signedDelta(clock.longValue() - state.replayEnd) < -90000L;
                                                if (MpegTs.signedDelta(clock - state.replayEnd) > 0L) {
                                                    state.replayEnd = clock;
                                                }
                                                // The replay is over once the clock lies up to one
                                                // second past the last PTS received before the
                                                // reconnect, with no backward step; the join then
                                                // continues the old timeline.
                                                if (jump > 0L && jump <= 90000L && !wentBack) {
                                                    state.replayStart = null;
                                                    caughtUp = true;
                                                } else {
                                                    // The replay is abandoned when the clock moves
                                                    // forward by more than one second, steps back, or
                                                    // lies more than 300 s (27000000 ticks) from the
                                                    // replay start. Gap counting then restarts from this
                                                    // clock.
                                                    if (jump > 0L || wentBack || Math.abs(MpegTs.signedDelta(clock.longValue()
                                                            - replayStart.longValue())) > 27000000L) {
                                                        state.replayStart = null;
                                                        state.gapStart = clock;
                                                        state.gapCount = 0;
                                                    }
                                                    caughtUp = false;
                                                }
                                            } else {
                                                caughtUp = false;
                                            }
                                        } else {
                                            caughtUp = false;
                                        }
                                        boolean resetOffsets;
                                        if (state.joining) {
                                            boolean replaying = state.replayStart != null;
                                            // A join happens at a keyframe outside a replay, or at
                                            // the catch-up point.
                                            boolean ready = keyframe && !replaying || caughtUp;
                                            // For non-table packets outside a replay, the join is
                                            // forced after 3 s of clock time (270000 ticks) since
                                            // gapStart, or once more than 20000 packets have
                                            // waited and this one has a clock.
                                            if (!ready && !psi && !replaying) {
                                                state.gapCount++;
                                                if (clockPid && clock != null) {
                                                    Long gapStart = state.gapStart;
                                                    long start;
                                                    if (gapStart != null) {
                                                        start = gapStart;
                                                    } else {
                                                        state.gapStart = clock;
                                                        start = clock.longValue();
                                                    }
                                                    ready = Math.abs(MpegTs.signedDelta(clock.longValue() - start)) > 270000L;
                                                }
                                                if (clock != null && state.gapCount > 20000) {
                                                    ready = true;
                                                }
                                            }
                                            if (ready) {
                                                state.joining = false;
                                                // After catching up, the old offsets are kept; any
                                                // other join asks offsetFor to reset them.
                                                resetOffsets = !caughtUp;
                                                Long previousPts = state.lastPts;
                                                if (clock != null && previousPts != null) {
                                                    state.lastGap = MpegTs.signedDelta(clock - previousPts);
                                                }
                                                // Tracks other than the joining one get generation
                                                // -1, and wantedPids is reduced to this PID, so each
                                                // other PID is taken back in at its next unit start.
                                                String key = state.trackKey(pid);
                                                for (Map.Entry entry : (Set<Map.Entry>) tracks.entrySet()) {
                                                    String trackKey = (String) entry.getKey();
                                                    TrackState track = (TrackState) entry.getValue();
                                                    if (!Objects.equals(trackKey, key)) {
                                                        track.generation = -1;
                                                    }
                                                }
                                                Integer[] pids = {pid};
                                                int capacity = MapsKt.mapCapacity(1);
                                                HashSet wanted = new HashSet<>(capacity);
                                                Collections.addAll(wanted, pids);
                                                state.wantedPids = wanted;
                                            } else {
                                                // Non-table packets are dropped until the join, and
                                                // replayed ones are counted so the returned byte
                                                // count shrinks; table packets still go through so
                                                // PAT and PMT keep reaching the output.
                                                if (!psi) {
                                                    state.flush();
                                                    if (replaying) {
                                                        counter.skipped++;
                                                    }
                                                    break payloadBlock;
                                                }
                                                resetOffsets = false;
                                            }
                                        } else {
                                            resetOffsets = false;
                                        }
                                        HashSet wantedPids = state.wantedPids;
                                        // A payload packet on a PID not yet wanted is dropped
                                        // until that PID reaches a unit start; the PID is then
                                        // added and the packet kept, so each stream resumes at a
                                        // PES boundary.
                                        if (wantedPids != null && !psi && hasPayload && !wantedPids.contains(pid)) {
                                            if (!unitStart) {
                                                break payloadBlock;
                                            }
                                            wantedPids.add(pid);
                                        }
                                        ArrayList marks = new ArrayList<>(2);
                                        // The last entry of offsets is the global offset, so
                                        // offsets must never be empty here.
                                        ArrayList offsets = state.offsets;
                                        Object lastOffset = offsets.get(offsets.size() - 1);
                                        long globalOffset = ((Number) lastOffset).longValue();
                                        Long shiftedClock;
                                        // A PID not listed in skipPids only gets the global offset
                                        // added to its timestamps, and no time mark is made for
                                        // it.
                                        if (times != null && !state.skipPids.containsKey(pid)) {
                                            if (globalOffset != 0L) {
                                                MpegTs.shiftTimestamps(pesStart, globalOffset, packet);
                                            }
                                            shiftedClock = null;
                                        } else if (times != null) {
                                            long dts = times.dts;
                                            String key = state.trackKey(pid);
                                            TrackState track = (TrackState) tracks.get(key);
                                            Tuple snapshot;
                                            if (track != null) {
                                                Long start = track.start;
                                                Long trackOffset = track.offset;
                                                int generation = track.generation;
                                                // The track's generation, start and offset are saved
                                                // before offsetFor, which may replace the track
                                                // entry, so a restart can be seen and undone.
                                                snapshot = new Tuple(generation, 14, start, trackOffset);
                                            } else {
                                                snapshot = null;
                                            }
                                            long shift = state.offsetFor(times.dts, times.pts, key, resetOffsets);
                                            TrackState updated = (TrackState) tracks.get(key);
                                            boolean restarted;
                                            if (snapshot != null) {
                                                int generation = snapshot.number;
                                                // The track counts as restarted when its old
                                                // generation was negative or offsetFor changed it.
                                                restarted = generation < 0 || generation != updated.generation;
                                            } else {
                                                restarted = false;
                                            }
                                            // A restarted non-clock track whose new shifted DTS
                                            // lies less than its longest recorded duration (at
                                            // least 1) past its old start gets the old start and
                                            // offset back. This packet is then dropped and the PID
                                            // must wait for a unit start again. For example, start
                                            // 1000, tolerance 3000 and new DTS 2500 give 1500, so
                                            // the timeline is restored.
                                            if (!clockPid && restarted) {
                                                Long snapshotStart = (Long) snapshot.first;
                                                if (snapshotStart != null) {
                                                    Iterable durations = updated.durations;
                                                    Iterator iterator = durations.iterator();
                                                    Comparable longest;
                                                    if (!iterator.hasNext()) {
                                                        longest = null;
                                                    } else {
                                                        longest = (Comparable) iterator.next();
                                                        while (iterator.hasNext()) {
                                                            Comparable candidate = (Comparable) iterator.next();
                                                            if (longest.compareTo(candidate) < 0) {
                                                                longest = candidate;
                                                            }
                                                        }
                                                    }
                                                    Long longestDuration = (Long) longest;
                                                    long tolerance = Math.max(1L, longestDuration != null ? longestDuration.longValue() : 0L);
                                                    // The track restarted close to its old start: keep the old timeline
                                                    if (MpegTs.signedDelta(MpegTs.wrapTimestamp(dts + shift) - snapshotStart) < tolerance) {
                                                        updated.generation = -1;
                                                        updated.start = snapshotStart;
                                                        updated.offset = (Long) snapshot.second;
                                                        HashSet wanted = state.wantedPids;
                                                        if (wanted == null) {
                                                            wanted = new HashSet<>();
                                                            state.wantedPids = wanted;
                                                        }
                                                        wanted.remove(pid);
                                                        break packetBlock;
                                                    }
                                                }
                                            }
                                            // Both times of a mark are wrapped so that they stay
                                            // within the timestamp range after the shift.
                                            if (shift != 0L) {
                                                MpegTs.shiftTimestamps(pesStart, shift, packet);
                                            }
                                            long shiftedDts = MpegTs.wrapTimestamp(dts + shift);
                                            long shiftedPts = MpegTs.wrapTimestamp(times.pts + shift);
                                            marks.add(new TimeMark(shiftedDts, key, shiftedPts));
                                            // Only the clock PID gives the packet its shifted
                                            // clock.
                                            if (clockPid) {
                                                shiftedClock = shiftedDts;
                                            } else {
                                                shiftedClock = null;
                                            }
                                        } else {
                                            shiftedClock = null;
                                        }
                                        pcrBlock: {
                                            // A PCR needs the flag 0x10 in byte 5 and an
                                            // adaptation field of at least 7 bytes (flags plus six
                                            // PCR bytes). A PCR on a PID other than pcrPid that is
                                            // not listed in skipPids only gets the global offset.
                                            if (adaptationLength >= 7 && (packet[5] & 0x10) != 0) {
                                                Integer pcrPid = state.pcrPid;
                                                if ((pcrPid == null || pid != pcrPid.intValue()) && !state.skipPids.containsKey(pid)) {
                                                    if (globalOffset != 0L) {
                                                        MpegTs.writePcr(MpegTs.wrapTimestamp(MpegTs.readPcr(packet) + globalOffset), packet);
                                                    }
                                                    break pcrBlock;
                                                }
                                            }
                                            if (adaptationLength >= 7 && (packet[5] & 0x10) != 0) {
                                                Integer pcrPid = state.pcrPid;
                                                // The PCR of pcrPid uses the key "pcr", and any
                                                // other PCR uses "pcr:" plus its PID, so each gets
                                                // its own entry in offsetFor; offsets for PCRs are
                                                // never reset here.
                                                String key = pcrPid == null || pid != pcrPid.intValue() ? "pcr:" + pid
                                                        : "pcr";
                                                long pcr = MpegTs.readPcr(packet);
                                                long shift = state.offsetFor(pcr, pcr, key, false);
                                                if (shift != 0L) {
                                                    MpegTs.writePcr(MpegTs.wrapTimestamp(pcr + shift), packet);
                                                }
                                                long shifted = shift + pcr;
                                                long shiftedDts = MpegTs.wrapTimestamp(shifted);
                                                long shiftedPts = MpegTs.wrapTimestamp(shifted);
                                                marks.add(new TimeMark(shiftedDts, key, shiftedPts));
                                            }
                                        }
                                        // The PAT and PMT flags are set only at a unit start, when
                                        // a new section may begin.
                                        boolean pat = pid == 0 && unitStart;
                                        Integer firstPid = state.firstPid;
                                        boolean pmt = firstPid != null && pid == firstPid.intValue() && unitStart;
                                        Packet out = new Packet(packet, pid, hasPayload, keyframe, pat, pmt, unitStart, payloadStart, marks);
                                        out.clock = shiftedClock;
                                        state.emit(out);
                                    }
                                }
                            }
                        } else if (state.joining) {
                            state.flush();
                        } else {
                            List none = Collections.emptyList();
                            state.emit(new Packet(packet, pid, false, false, false, false, false, 188, none));
                        }
                    }
                    offset = next;
                }
            } else {
                // Resynchronise on three sync bytes one packet apart
                if (input[offset] == 71) {
                    // Sync is confirmed only with sync bytes at offset, offset+188 and offset+376,
                    // which needs 377 bytes; fewer bytes wait as pending for more data.
                    if (inputLength - offset < 377) {
                        break;
                    }
                    if (input[offset + 188] == 71 && input[offset + 376] == 71) {
                        state.locked = true;
                        // offset is not moved, so the locked branch parses the packet at this
                        // byte.
                        continue;
                    }
                }
                offset++;
            }
        }
        // The remainder is kept for the next call; PacketState.EMPTY is used when nothing is left
        // over.
        state.pending = offset < inputLength ? Arrays.copyOfRange(input, offset, inputLength) : PacketState.EMPTY;
        // The collected packets and segments are taken and replaced with new lists, so each call
        // writes only what it produced itself.
        byte[] output = MpegTs.concat(state.pendingPackets);
        ArrayList segments = state.pendingSegments;
        state.pendingPackets = new ArrayList<>();
        state.pendingSegments = new ArrayList<>();
        // For example, 1316 bytes with three packets skipped in this call give 1316 - 564 = 752.
        int accepted = Math.max(0, count - (counter.skipped - skippedBefore) * 188);
        Iterator iterator = segments.iterator();
        PlaybackBuffer buffer = this.buffer;
        while (iterator.hasNext()) {
            SegmentRange range = (SegmentRange) iterator.next();
            long pts = range.pts;
            SegmentRange last;
            // Only samples at or after firstIndex count as the last one.
            if (buffer.samples.size() > buffer.firstIndex) {
                ArrayList samples = buffer.samples;
                last = (SegmentRange) samples.get(samples.size() - 1);
            } else {
                last = null;
            }
            // A segment is added only when its offset is past the last sample's offset and its pts
            // is at least 45000 ticks (0.5 s) later; for example, pts 100000 after 80000 is
            // skipped.
            if (last != null && (range.offset <= last.offset || pts - last.pts < 45000.0)) {
                continue;
            }
            ArrayList samples = buffer.samples;
            long rangeOffset = range.offset;
            // The start is never placed after the offset.
            long start = Math.min(range.start, rangeOffset);
            long rangePts = range.pts;
            samples.add(new SegmentRange(rangeOffset, start, rangePts));
            Long latestPts = buffer.latestPts;
            if (latestPts == null || pts > latestPts) {
                buffer.latestPts = pts;
            }
            buffer.trim();
        }
        if (output.length != 0) {
            Long firstByteTime = this.reconnectFirstByte;
            if (firstByteTime != null) {
                // While still joining, the reconnect is not logged and reconnectFirstByte keeps
                // its time until a later call runs after the join.
                if (state.joining) {
                    firstByteTime = null;
                }
                if (firstByteTime != null) {
                    long firstByteAt = firstByteTime.longValue();
                    this.reconnectFirstByte = null;
                    Long clockJump = state.lastGap;
                    Double jumpSeconds;
                    if (clockJump != null) {
                        jumpSeconds = clockJump.longValue() / 90000.0;
                    } else {
                        jumpSeconds = null;
                    }
                    boolean replaySkipped = state.replayFlag;
                    DelayPlanner planner = this.delayPlanner;
                    Long reconnectTime = planner.reconnectAt;
                    if (reconnectTime != null) {
                        long reconnectStart = reconnectTime;
                        planner.reconnectAt = null;
                        // A replay counts when one was skipped or the clock jumped less than two
                        // seconds, including backward jumps. If the first output comes within 2.5
                        // s of reconnectAt, extra grows by 2 s from the larger of extra and
                        // lastDelay, capped at 15 s. For example, extra 0 and lastDelay 6000 give
                        // 8000.
                        boolean replayed = replaySkipped || jumpSeconds != null && jumpSeconds < 2.0;
                        if (replayed && time - reconnectStart <= 2500L) {
                            planner.extra = Math.min(Math.max(planner.extra, planner.lastDelay) + 2000L, 15000L);
                            planner.extraSince = time;
                        } else if (!replayed) {
                            planner.extra = 0L;
                            planner.extraSince = null;
                        }
                    }
                    long joinMillis = time - firstByteAt;
                    // The dropped count is the last entry of droppedHistory, or zero when it is
                    // empty.
                    Integer dropped = (Integer) CollectionsKt.lastOrNull((List) counter.droppedHistory);
                    int droppedPackets = dropped != null ? dropped.intValue() : 0;
                    String replayNote = state.replayFlag ? ", a replay skipped" : "";
                    String clockNote = jumpSeconds != null
                            ? ", clock "
                            + String.format("%+.1f", Arrays.copyOf(new Object[]{Double.valueOf(jumpSeconds.doubleValue())}, 1))
                            + " s" : "";
                    Log.i("LegatoLive",
                            new StringBuilder("live channel ").append(this.channelId).append(": joined on a keyframe ").append(joinMillis)
                            .append(" ms after the reconnect's first byte (").append(droppedPackets).append(" packets dropped")
                            .append(replayNote).append(clockNote).append(")").toString());
                }
            }
            // buffer.now is the absolute stream offset of this chunk; the memory ring and the disk
            // ring both place the bytes by this offset.
            long writeOffset = buffer.now;
            this.transport.write(output.length, writeOffset, output);
            Object lastEntry = null;
            if (buffer.pausedAt != null) {
                // The disk file is opened on the first write after pausedAt is set. It is
                // truncated to zero length and sized by config.diskBytes, and a capacity of zero
                // or less goes to the error path, which limits the buffer to memory.
                if (this.diskRing == null) {
                    try {
                        File file = this.ringFile;
                        long capacity = buffer.config.diskBytes;
                        if (capacity <= 0L) {
                            throw new IOException("no disk ring");
                        }
                        File parentFile = file.getParentFile();
                        if (parentFile != null) {
                            parentFile.mkdirs();
                        }
                        RandomAccessFile raf = new RandomAccessFile(file, "rw");
                        raf.setLength(0L);
                        this.diskRing = new DiskRing(file, capacity, raf);
                    } catch (IOException e) {
                        Log.w("LegatoLive", "the disk ring can't be written (" + e + "): memory only");
                        buffer.setLimit(0L);
                    }
                }
                DiskRing ring = this.diskRing;
                if (ring != null) {
                    try {
                        int length = output.length;
                        long total = length;
                        long capacity = ring.capacity;
                        int from;
                        // Only the newest bytes fit when a chunk is larger than the ring
                        if (total > capacity) {
                            // For example, 1500 bytes into a 1000-byte ring skip the first 500
                            // bytes; the offset moves by 500 too, so the kept bytes still land at
                            // their own positions.
                            from = (int) (total - capacity);
                            writeOffset += (long) from;
                            length = (int) capacity;
                        } else {
                            from = 0;
                        }
                        // The ring position is the absolute offset modulo the capacity, the same
                        // mapping read uses. With capacity 1000, position 900 and 300 bytes, 100
                        // bytes go to 900 and 200 to 0.
                        long ringPosition = writeOffset % capacity;
                        while (length > 0) {
                            int chunk = (int) Math.min(length, capacity - ringPosition);
                            ByteBuffer bytes = ByteBuffer.wrap(output, from, chunk);
                            long filePosition = ringPosition;
                            // A positional write may store fewer bytes than asked, so it repeats
                            // until the buffer is drained.
                            while (bytes.hasRemaining()) {
                                filePosition += (long) ring.channel.write(bytes, filePosition);
                            }
                            length -= chunk;
                            ringPosition = (ringPosition + chunk) % capacity;
                            from += chunk;
                        }
                        this.diskBytesWritten += (long) output.length;
                    } catch (IOException e) {
                        // After a write error the file is closed and deleted and the limit is set
                        // to zero, so the channel goes on with memory only.
                        Log.w("LegatoLive", "the disk ring can't be written (" + e + "): memory only");
                        try {
                            ring.raf.close();
                        } catch (IOException closeError) {
                            // the file is deleted below anyway
                        }
                        ring.file.delete();
                        this.diskRing = null;
                        buffer.setLimit(0L);
                    }
                }
            }
            Long pendingPts = state.pendingPts;
            long written = output.length;
            long before = buffer.now;
            // The end offset moves forward by the whole chunk, whether or not the disk ring took
            // it.
            buffer.now = Math.max(0L, written) + before;
            Long latestPts = buffer.latestPts;
            if (pendingPts != null && (latestPts == null || pendingPts > latestPts)) {
                buffer.latestPts = pendingPts;
            }
            buffer.trim();
            ArrayDeque index = this.ptsIndex;
            if (pendingPts != null) {
                long end = buffer.now;
                if (!index.isEmpty()) {
                    lastEntry = index.last();
                }
                long[] lastMark = (long[]) lastEntry;
                // A mark is added only when the pts has advanced at least 0.2 s since the last
                // mark; a pts that went back adds nothing.
                if (lastMark == null || pendingPts - lastMark[1] >= 18000L) {
                    index.addLast(new long[]{end, pendingPts});
                }
            }
            long windowEnd = buffer.getWindowEnd();
            // Marks are dropped from the front only while the second one still lies at or before
            // windowEnd, so one mark at or before that offset always remains for lookups.
            while (index.size() > 1 && ((long[]) index.get(1))[0] <= windowEnd) {
                index.removeFirst();
            }
        }
        return accepted;
    }

    /**
     * Returns 0 when no pts is known yet or when position is at or past the written end. Otherwise
     * it finds the last mark at or before position and gives latestPts minus that mark's pts in
     * seconds, never negative and rounded to milliseconds.
     */
    public final double secondsBehind(long position) {
        PlaybackBuffer buffer = this.buffer;
        Long latestPts = buffer.latestPts;
        if (latestPts != null) {
            long latest = latestPts;
            if (position < buffer.now) {
                ArrayDeque index = this.ptsIndex;
                int high = index.size();
                int low = 0;
                // Binary search for the last mark at or before the position
                while (low < high) {
                    int middle = low + high >>> 1;
                    if (((long[]) index.get(middle))[0] <= position) {
                        low = middle + 1;
                        continue;
                    }
                    high = middle;
                }
                long pts;
                // A position before the first mark uses the first mark's pts, or the latest pts
                // (giving zero) when there are no marks.
                if (low == 0) {
                    long[] first = (long[]) (index.isEmpty() ? null : index.first());
                    pts = first != null ? first[1] : latest;
                } else {
                    pts = ((long[]) index.get(low - 1))[1];
                }
                // For example, a latest pts of 900000 and a mark at 450000 give 450000 / 90000 =
                // 5.0 seconds.
                return Math.round(Math.max(0.0, (latest - pts) / 90000.0) * 1000.0) / 1000.0;
            }
        }
        return 0.0;
    }

    /**
     * Positions at or after the memory window start are read from the memory ring and return true.
     * Older positions come from the disk ring at the offset modulo its capacity, and false is
     * returned when there is no disk ring or a read fails.
     */
    public final boolean read(long position, byte[] out, int offset, int length) {
        PlaybackBuffer buffer = this.buffer;
        if (position >= buffer.getWindowStart()) {
            transport.read(position, out, offset, length);
            return true;
        }
        DiskRing ring = this.diskRing;
        if (ring == null) {
            return false;
        }
        try {
            long capacity = ring.capacity;
            long ringPosition = position % capacity;
            while (length > 0) {
                int chunk = (int) Math.min(length, capacity - ringPosition);
                ByteBuffer bytes = ByteBuffer.wrap(out, offset, chunk);
                long filePosition = ringPosition;
                while (bytes.hasRemaining()) {
                    int read = ring.channel.read(bytes, filePosition);
                    // -1 means the file ended before the chunk was filled, which happens for ring
                    // areas that were never written.
                    if (read < 0) {
                        throw new IOException("the disk ring ended early");
                    }
                    filePosition += (long) read;
                }
                offset += chunk;
                length -= chunk;
                ringPosition = (ringPosition + chunk) % capacity;
            }
            return true;
        } catch (IOException e) {
            Log.w("LegatoLive", "the disk ring can't be read (" + e + ")");
            return false;
        }
    }

    /**
     * Does nothing until 20000 ms of data have arrived. bytes * 8 / ms gives kbit/s; for example,
     * 5,000,000 bytes over 20000 ms give 2000 kbit/s, stored as 2000.0.
     */
    public final void replan(Long bitrateHint, long now) {
        long firstData = this.firstDataTime;
        if (firstData >= 0L) {
            long elapsed = now - firstData;
            if (elapsed >= 20000L) {
                double kbps = bytesReceived * 8.0 / elapsed;
                bitrateKbps = Math.round(kbps * 10.0) / 10.0;
                StreamSpec settings = this.settings;
                StreamProfile planned = ProfileTable.select(settings.profile, settings.mode, settings.option,
                        bitrateHint != null ? Double.valueOf(bitrateHint.longValue()) : null, kbps);
                double currentDisk = this.buffer.config.diskBytes;
                double plannedDisk = planned.diskBytes;
                // A change is planned when the disk size differs by more than 10% of the current
                // size, or when it shrinks for "space". For example, 105 MiB against 100 MiB
                // changes nothing.
                if (!(Math.abs(plannedDisk - currentDisk) <= 0.1 * currentDisk)
                        || plannedDisk < currentDisk && planned.reason.equals("space")) {
                    PlaybackBuffer buffer = this.buffer;
                    long written = buffer.now;
                    check: {
                        // With a disk ring in use the change goes ahead when the mode is not
                        // "whileBehind" and the playhead, or the written end when there is none,
                        // is still inside the memory window. In every other case only a shrink for
                        // "space" goes ahead.
                        if (buffer.pausedAt != null) {
                            // A disk ring in use is only replaced when space runs out
                            if (!this.profile.diskMode.equals("whileBehind")) {
                                Playhead playhead = this.playhead;
                                if ((playhead != null ? playhead.position : written) >= this.buffer.getWindowStart()) {
                                    break check;
                                }
                            }
                            if (!(plannedDisk < currentDisk) || !planned.reason.equals("space")) {
                                return;
                            }
                        }
                    }
                    long rateKbps = (long) kbps;
                    // Shifting right by 20 turns bytes into whole MiB for the log.
                    long fromMiB = (long) currentDisk >> 20;
                    long plannedBytes = (long) plannedDisk;
                    long toMiB = plannedBytes >> 20;
                    String reason = planned.reason;
                    Log.i("LegatoLive",
                            new StringBuilder("live ring re-planned at ").append(rateKbps).append(" kbit/s: disk ").append(fromMiB)
                            .append(" \u2192 ").append(toMiB).append(" MiB (").append(reason).append(")").toString());
                    // Read before the ring is closed and the limit is changed; the next onData
                    // write with pausedAt set opens a new disk file.
                    boolean hadDisk = this.buffer.pausedAt != null;
                    DiskRing ring = this.diskRing;
                    if (ring != null) {
                        this.ringCloser.invoke(ring);
                    }
                    this.diskRing = null;
                    this.buffer.setLimit(plannedBytes);
                    // In "always" mode a channel that had no disk ring starts recording to disk
                    // from the current end, provided the new config allows disk bytes.
                    if (!hadDisk && plannedDisk > 0.0 && planned.diskMode.equals("always")) {
                        PlaybackBuffer current = this.buffer;
                        if (current.config.diskBytes > 0L && current.pausedAt == null) {
                            current.pausedAt = current.now;
                        }
                    }
                    // The new profile keeps the current memory limit and takes every other value
                    // from the plan.
                    double memoryLimit = this.profile.memoryLimit;
                    double diskBytes = planned.diskBytes;
                    String diskMode = planned.diskMode;
                    boolean adaptive = planned.adaptive;
                    double minRate = planned.minRate;
                    double maxRate = planned.maxRate;
                    String plannedReason = planned.reason;
                    this.profile = new StreamProfile(memoryLimit, diskBytes, diskMode, adaptive, minRate, maxRate, plannedReason);
                }
            }
        }
    }

    /**
     * The delay is a base of 4 to 15 s plus the lag beyond two seconds, capped at 30 s, so it is
     * never above 45 s; it is also stored as lastDelay.
     */
    public final long nextJoinDelay(long now) {
        DelayPlanner planner = this.delayPlanner;
        Playhead playhead = this.playhead;
        double behind = playhead != null ? secondsBehind(playhead.position) : 0.0;
        Long extraSince = planner.extraSince;
        // The extra delay shrinks by one second every ten minutes
        long decayedExtra = extraSince != null ? planner.extra - (now - extraSince.longValue()) / 600000L * 1000L : 0L;
        // The slowest value is the largest second element of the planner samples, or null when
        // there are none.
        Iterator iterator = planner.samples.iterator();
        Long slowest;
        if (!iterator.hasNext()) {
            slowest = null;
        } else {
            slowest = ((long[]) iterator.next())[1];
            while (iterator.hasNext()) {
                Long candidate = ((long[]) iterator.next())[1];
                if (slowest.compareTo(candidate) < 0) {
                    slowest = candidate;
                }
            }
        }
        // For example, a slowest sample of 3000 gives 4500, and a decayed extra of 6000 wins, so
        // the base is 6000; a lag of 5.5 s then adds 3500, for 9500 ms in all.
        long base = Math.min(Math.max(4000L, Math.max((long) ((slowest != null ? slowest.longValue() : 0L) * 1.5), decayedExtra)), 15000L);
        return planner.lastDelay = Math.min((long) (Math.max(0.0, behind - 2.0) * 1000.0), 30000L) + base;
    }
}
