package unnamed;

import android.media.AudioDeviceInfo;
import android.os.Build;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Audio sink that forwards to a delegate sink and can replace the real output with a
 * clock-driven silent mode or a probing mode. Mode changes are queued and applied before buffers
 * are handled and before positions are read.
 */
public final class LegatoAudioSink implements rm {

    /** The sink that receives the delegated calls. */
    public final rx0 delegateSink;

    /** The same sink, used for output, flushing and position reads around mode changes. */
    public final rx0 outputSink;

    /** Clock read for every timing decision. */
    public final n7 clock;

    /**
     * Mode commands, polled in order by drainCommands at the start of l, y and g; the queue is
     * concurrent, so commands can be offered from any thread. Ordinals 0 to 4 select the branches
     * in drainCommands.
     */
    public final ConcurrentLinkedQueue commandQueue;
    public final DriftConverter driftConverter;
    public FrameWindow pendingProbeBuffer;
    public volatile long lastInputTimeUs;
    public volatile long lastRemainingUs;
    public long lastPositionUs;
    public volatile long positionUpdateTimeUs;
    public long expectedEndTimeUs;
    public om listener;
    public km config;
    public volatile boolean playing;
    public int sampleRate;
    public int bytesPerFrame;
    public volatile PlaybackType mode;
    public volatile int writeCount;
    public volatile int probeCount;
    public volatile long probeStartTimeSec;
    public volatile long firstProbeTimeUs;
    public volatile long lastProbeTimeUs;
    public volatile boolean probeFailed;
    public volatile boolean sinkDrained;
    public volatile long timeOffsetUs;

    /**
     * Creates a sink that wraps {@code sink}.
     *
     * @param sink  the sink that plays the real output.
     * @param clock the clock used for timing while the output is silent or probing.
     */
    public LegatoAudioSink(rx0 sink, n7 clock) {
        delegateSink = sink;
        outputSink = sink;
        this.clock = clock;

        mode = PlaybackType.REAL;
        commandQueue = new ConcurrentLinkedQueue();
        DriftConverter converter = new DriftConverter();
        // No input timestamp yet, so the first buffer anchors the converter instead of being
        // compared against a previous one.
        converter.lastInputTimeUs = Long.MIN_VALUE;
        // 20 ms is the advance per buffer until real gaps between timestamps are measured, and
        // whenever a buffer's duration is unknown.
        converter.latencyUs = DEFAULT_LATENCY_US;
        driftConverter = converter;
        lastInputTimeUs = Long.MIN_VALUE;
        // -1 means the output sink has not refused a buffer since the last one it accepted.
        lastRemainingUs = -1;
        lastPositionUs = Long.MIN_VALUE;
        expectedEndTimeUs = Long.MIN_VALUE;
        probeStartTimeSec = -1;
        firstProbeTimeUs = Long.MIN_VALUE;
        lastProbeTimeUs = Long.MIN_VALUE;
    }

    @Override
    public final void o(om listener) {
        this.listener = listener;
        delegateSink.n = listener;
    }

    @Override
    public final void r(float volume) {
        delegateSink.r(volume);
    }

    @Override
    public final void A(nv5 handler) {
        delegateSink.r.h = handler;
    }

    @Override
    public final void h(int value) {
        delegateSink.h(value);
    }

    @Override
    public final void n(uk_2 value) {
        delegateSink.n(value);
    }

    @Override
    public final void s(j24 value) {
        delegateSink.m = value;
    }

    @Override
    public final void t(dn value) {
        delegateSink.t(value);
    }

    @Override
    public final void w(gp value) {
        delegateSink.w(value);
    }

    @Override
    public final void x(int value) {
        delegateSink.x(value);
    }

    @Override
    public final void setPreferredDevice(AudioDeviceInfo preferredDevice) {
        delegateSink.setPreferredDevice(preferredDevice);
    }

    @Override
    public final void m() {
        delegateSink.m();
    }

    @Override
    public final void v() {
        delegateSink.v();
    }

    @Override
    public final void z(boolean value) {
        delegateSink.z(value);
    }

    @Override
    public final void p(long value) {
        delegateSink.J = value;
    }

    public final void setDelegateOffloadMode(int offloadMode) {
        c02.v(Build.VERSION.SDK_INT >= 29);
        delegateSink.i = offloadMode;
    }

    @Override
    public final int j(ow1 format) {
        return delegateSink.j(format);
    }

    @Override
    public final boolean a(ow1 format) {
        return delegateSink.a(format);
    }

    @Override
    public final long l(boolean sourceEnded) {
        // Queued commands go first so the position is read in the mode they select.
        drainCommands();
        long currentPositionUs;
        switch (mode) {
            case REAL:
                currentPositionUs = outputSink.l(sourceEnded);
                // Clock value divided by 1000, the same scale as positionUpdateTimeUs and
                // probeStartTimeSec.
                long time = getPositionSeconds();
                sinkDrained = outputSink.f();
                if (currentPositionUs != Long.MIN_VALUE) {
                    // The update time only moves when the position changes by at least 10 ms; for
                    // example 1_000_000 to 1_005_000 keeps the old pair.
                    if (lastPositionUs == Long.MIN_VALUE || Math.abs(currentPositionUs - lastPositionUs) >= 10_000) {
                        lastPositionUs = currentPositionUs;
                        positionUpdateTimeUs = time;
                    }
                }
                // Remembered so a switch to SILENT can continue the clock from the last real
                // position.
                lastInputTimeUs = currentPositionUs == Long.MIN_VALUE ? Long.MIN_VALUE : currentPositionUs;
                break;
            case SILENT:
                // A clock-driven position stands in for output that is not playing.
                currentPositionUs = driftConverter.getMediaTimeUs(((Number) clock.invoke()).longValue());
                if (currentPositionUs == Long.MIN_VALUE) {
                    currentPositionUs = Long.MIN_VALUE;
                }
                break;
            case PROBE:
                // The probed output position is only recorded; the reported position stays on
                // the clock.
                long probePositionUs = outputSink.l(false);
                if (probePositionUs != Long.MIN_VALUE) {
                    if (firstProbeTimeUs == Long.MIN_VALUE) {
                        firstProbeTimeUs = probePositionUs;
                    }
                    lastProbeTimeUs = probePositionUs;
                }
                currentPositionUs = driftConverter.getMediaTimeUs(((Number) clock.invoke()).longValue());
                if (currentPositionUs == Long.MIN_VALUE) {
                    currentPositionUs = Long.MIN_VALUE;
                }
                break;
            default:
                Logs.unreachable();
                return 0L;
        }
        // Long.MIN_VALUE passes through unchanged. Otherwise the offset result is clamped at 0:
        // position 300_000 with offset -500_000 returns 0.
        if (currentPositionUs != Long.MIN_VALUE && timeOffsetUs != 0) {
            return Math.max(0, currentPositionUs + timeOffsetUs);
        }
        return currentPositionUs;
    }

    @Override
    public final boolean b() {
        // Outside REAL, the converter answers for the output. It is ended when it has never
        // started, or when an end was requested and the clock has reached the last written
        // position.
        if (mode == PlaybackType.REAL) {
            return delegateSink.b();
        }
        DriftConverter driftConverter = this.driftConverter;
        long mediaTimeUs = ((Number) clock.invoke()).longValue();
        boolean started = driftConverter.started;
        return !started || (driftConverter.endRequested && (!started || driftConverter.getMediaTimeUs(mediaTimeUs) >= driftConverter.maxPositionUs));
    }

    @Override
    public final void c(x14 playbackParameters) {
        delegateSink.c(playbackParameters);
    }

    @Override
    public final x14 d() {
        return delegateSink.x;
    }

    @Override
    public final void e() {
        if (mode == PlaybackType.REAL) {
            delegateSink.e();
            return;
        }
        // Only marks the end; b() then reports ended once the clock reaches maxPositionUs.
        driftConverter.endRequested = true;
    }

    @Override
    public final boolean f() {
        if (mode == PlaybackType.REAL) {
            return delegateSink.f();
        }
        DriftConverter driftConverter = this.driftConverter;
        long mediaTimeUs = ((Number) clock.invoke()).longValue();
        // Outside REAL, data is pending while the started clock is still behind the last written
        // position.
        return driftConverter.started && driftConverter.getMediaTimeUs(mediaTimeUs) < driftConverter.maxPositionUs;
    }

    @Override
    public final void u(km config) throws mm {
        config.getClass();
        this.config = config;
        ow1 format = config.a;
        format.getClass();
        int pcmEncoding;
        int channelCount;
        // Only raw PCM has a known frame size for computing buffer durations.
        if ("audio/raw".equals(format.p) && (pcmEncoding = format.M) != -1 && (channelCount = format.J) > 0) {
            bytesPerFrame = tf6.q(pcmEncoding) * channelCount;
            sampleRate = format.L;
        } else {
            bytesPerFrame = 0;
            sampleRate = 0;
        }

        // The delegate is configured in every case; the fields above only drive duration math
        // here.
        delegateSink.u(config);
    }

    @Override
    public final void y() {
        drainCommands();

        playing = true;
        positionUpdateTimeUs = getPositionSeconds();

        DriftConverter converter = this.driftConverter;
        long currentMediaTimeUs = ((Number) clock.invoke()).longValue();
        // Re-anchors at the current clock value before setting the flag, so media time continues
        // from where it stood. A second call while the flag is set changes nothing.
        if (!converter.paused) {
            if (converter.started) {
                converter.anchorMediaTimeUs = converter.getMediaTimeUs(currentMediaTimeUs);
                converter.anchorSystemTimeUs = currentMediaTimeUs;
            }
            converter.paused = true;
        }
        delegateSink.y();
    }

    @Override
    public final void q() {
        // The next buffer's timestamp jump rebases the clock without being reported to the
        // listener as a jump.
        driftConverter.discontinuityPending = true;
        delegateSink.G = true;
    }

    @Override
    public final boolean g(int encodedAccessUnitCount, long timeUs, ByteBuffer buffer) throws nm {
        HandleResult jumpedResult = HandleResult.JUMPED;
        HandleResult fullResult = HandleResult.FULL;
        buffer.getClass();
        drainCommands();
        int remaining = buffer.remaining();
        if (mode == PlaybackType.REAL) {
            int frameSize = bytesPerFrame;
            int rate;
            Long durationUs;
            if (frameSize > 0 && (rate = sampleRate) > 0) {
                // Integer math drops partial frames: 17_640 bytes at 4 bytes per frame and 44_100
                // Hz gives 4_410 frames, which is 100_000 µs.
                durationUs = (long) remaining / frameSize * 1000000L / rate;
            } else {
                durationUs = null;
            }
            long bufferDurationUs = durationUs != null ? durationUs : 0L;
            long endUs = expectedEndTimeUs;
            // The expected end only moves forward, to the end of the latest buffer.
            if (endUs == Long.MIN_VALUE || timeUs + bufferDurationUs > endUs) {
                expectedEndTimeUs = bufferDurationUs + timeUs;
            }
            boolean handled = outputSink.g(encodedAccessUnitCount, timeUs, buffer);
            if (handled) {
                // lastRemainingUs holds the clock value divided by 1000 at the first refusal in a
                // run of refusals. Any acceptance clears it.
                lastRemainingUs = -1;
            } else if (lastRemainingUs < 0) {
                lastRemainingUs = getPositionSeconds();
            }
            return handled;
        }

        DriftConverter converter = this.driftConverter;
        int frameSize = bytesPerFrame;
        int rate;
        Long durationUs;
        if (frameSize > 0 && (rate = sampleRate) > 0) {
            durationUs = (long) remaining / frameSize * 1000000L / rate;
        } else {
            durationUs = null;
        }
        long nowUs = ((Number) clock.invoke()).longValue();
        boolean reportJump;
        boolean rebased;
        // The first buffer anchors the clock at its own timestamp.
        if (!converter.started) {
            converter.started = true;
            converter.anchorMediaTimeUs = timeUs;
            converter.anchorSystemTimeUs = nowUs;
            converter.maxPositionUs = timeUs;
            converter.discontinuityPending = false;
            reportJump = false;
            rebased = false;
        } else if (converter.lastInputTimeUs != Long.MIN_VALUE || converter.discontinuityPending) {
            long previousMaxUs = converter.maxPositionUs;
            long jumpUs = timeUs - previousMaxUs;
            // A timestamp more than 200 ms off the expected one rebases the clock.
            if (Math.abs(jumpUs) > 200_000) {
                converter.anchorMediaTimeUs = converter.getMediaTimeUs(nowUs) + jumpUs;
                converter.anchorSystemTimeUs = nowUs;
                converter.maxPositionUs = timeUs;
                // A discontinuity announced through q() absorbs the jump silently.
                if (converter.discontinuityPending) {
                    reportJump = false;
                    rebased = true;
                } else {
                    converter.pendingJumpToUs = timeUs;
                    converter.pendingJumpFromUs = previousMaxUs;
                    rebased = true;
                    reportJump = true;
                }
            } else {
                rebased = false;
                reportJump = false;
            }
            converter.discontinuityPending = false;
        } else {
            reportJump = false;
            rebased = false;
        }
        HandleResult handleResult;
        // Buffers more than 500 ms ahead of the clock are refused until it catches up.
        if (!rebased && timeUs > converter.getMediaTimeUs(nowUs) + 500_000) {
            handleResult = fullResult;
        } else {
            if (!rebased) {
                long lastUs = converter.lastInputTimeUs;
                if (lastUs != Long.MIN_VALUE && timeUs > lastUs) {
                    long gapUs = timeUs - lastUs;
                    // Gaps above 200 ms are not taken as the per-buffer latency.
                    if (gapUs <= 200_000) {
                        converter.latencyUs = gapUs;
                    }
                }
            }
            long advanceUs;
            if (durationUs != null) {
                // A zero duration, such as an empty buffer, falls back to the learned latency.
                if (durationUs.longValue() <= 0) {
                    durationUs = null;
                }
                if (durationUs != null) {
                    advanceUs = durationUs;
                } else {
                    advanceUs = converter.latencyUs;
                }
            } else {
                advanceUs = converter.latencyUs;
            }
            // The written end position never decreases.
            converter.maxPositionUs = Math.max(converter.maxPositionUs, advanceUs + timeUs);
            converter.lastInputTimeUs = timeUs;
            converter.endRequested = false;
            handleResult = reportJump ? jumpedResult : HandleResult.ACCEPTED;
        }
        if (handleResult == fullResult) {
            return false;
        }
        // The listener gets the new and previous positions, then L().
        if (handleResult == jumpedResult) {
            om currentListener = this.listener;
            if (currentListener != null) {
                DriftConverter jumped = this.driftConverter;
                currentListener.E(new pm(jumped.pendingJumpToUs, jumped.pendingJumpFromUs));
            }
            om drainedListener = this.listener;
            if (drainedListener != null) {
                drainedListener.L();
            }
        }
        if (mode == PlaybackType.PROBE) {
            if (probeStartTimeSec < 0) {
                probeStartTimeSec = getPositionSeconds();
            }
            FrameWindow frameWindow = pendingProbeBuffer;
            // A refused probe buffer is retried first. The current buffer is then not sent to the
            // output, but it is still consumed.
            if (frameWindow != null) {
                processProbeBuffer(frameWindow);
            } else if (buffer.hasRemaining()) {
                // The caller's buffer is consumed below, so the probe gets its own copy.
                ByteBuffer copy = ByteBuffer.allocateDirect(buffer.remaining())
                        .order(ByteOrder.LITTLE_ENDIAN);
                copy.put(buffer.duplicate());
                ((Buffer) copy).flip();
                FrameWindow frameWrapper = new FrameWindow();
                frameWrapper.buffer = copy;
                frameWrapper.timeUs = timeUs;
                frameWrapper.accessUnitCount = encodedAccessUnitCount;
                processProbeBuffer(frameWrapper);
            }
        }
        ((Buffer) buffer).position(buffer.limit());
        return true;
    }

    /** Applies the queued mode commands in order. */
    private void drainCommands() {
        for (; ; ) {
            SilentFailure silentFailure = (SilentFailure) commandQueue.poll();
            if (silentFailure == null) {
                return;
            }
            // One clock read per command, shared by every anchor that command sets.
            long timeUs = ((Number) clock.invoke()).longValue();
            switch (silentFailure.ordinal()) {
                case 0:
                    // Switch to the silent clock.
                    switch (mode) {
                        case REAL:
                            // Read before the flush and reset, because the silent clock continues
                            // from this position.
                            long drainedBufferUs = lastInputTimeUs;
                            outputSink.flush();
                            driftConverter.reset();
                            if (drainedBufferUs != Long.MIN_VALUE) {
                                // Continue the clock from the last reported position.
                                long endUs = expectedEndTimeUs;
                                if (endUs == Long.MIN_VALUE) {
                                    endUs = drainedBufferUs;
                                }
                                driftConverter.started = true;
                                driftConverter.endRequested = false;
                                driftConverter.anchorMediaTimeUs = drainedBufferUs;
                                driftConverter.anchorSystemTimeUs = timeUs;
                                // The end is at least the expected end of the buffers already
                                // written, so b() does not report ended before their duration has
                                // passed.
                                driftConverter.maxPositionUs = Math.max(drainedBufferUs, endUs);
                                driftConverter.lastInputTimeUs = Long.MIN_VALUE;
                            }
                            // Matches the state that y() or k() would have left, depending on
                            // whether playback is running.
                            if (playing) {
                                if (!driftConverter.paused) {
                                    if (driftConverter.started) {
                                        driftConverter.anchorMediaTimeUs =
                                                driftConverter.getMediaTimeUs(timeUs);
                                        driftConverter.anchorSystemTimeUs = timeUs;
                                    }
                                    driftConverter.paused = true;
                                }
                            } else {
                                driftConverter.start(timeUs);
                            }
                            writeCount++;
                            mode = PlaybackType.SILENT;
                            break;
                        case SILENT:
                            break;
                        case PROBE:
                            resetProbe();
                            outputSink.flush();
                            mode = PlaybackType.SILENT;
                            break;
                        default:
                            Logs.unreachable();
                            return;
                    }
                    break;
                case 1:
                    // Start probing the real output while the clock stays silent.
                    if (mode == PlaybackType.SILENT) {
                        outputSink.flush();
                        resetProbe();
                        probeStartTimeSec = timeUs / 1000;
                        probeCount++;
                        mode = PlaybackType.PROBE;
                    }
                    break;
                case 2:
                    // Return to the real output.
                    if (mode != PlaybackType.REAL) {
                        resetProbe();
                        outputSink.flush();
                        driftConverter.reset();
                        resetPositionTracking(getPositionSeconds());
                        mode = PlaybackType.REAL;
                    }
                    break;
                case 3:
                    // Restart position tracking on the real output.
                    if (mode == PlaybackType.REAL) {
                        outputSink.flush();
                        resetPositionTracking(timeUs / 1000);
                    }
                    break;
                case 4:
                    // Re-apply the current configuration to the output sink.
                    km currentConfig = this.config;
                    // Only for PCM. A failure is logged and the sink keeps its previous
                    // configuration.
                    if (currentConfig != null && bytesPerFrame > 0) {
                        try {
                            outputSink.u(currentConfig);
                        } catch (mm e) {
                            Log.w("LegatoExo",
                                    "the sound chain couldn't follow the new output (" + e.getMessage()
                                    + "): it plays on as it was");
                        }
                    }
                    break;
                default:
                    Logs.unreachable();
                    return;
            }
        }
    }

    private void resetProbe() {
        pendingProbeBuffer = null;
        probeStartTimeSec = -1;
        firstProbeTimeUs = Long.MIN_VALUE;
        lastProbeTimeUs = Long.MIN_VALUE;
        probeFailed = false;
    }

    /**
     * A refused buffer is kept for retry on the next g call. Any exception drops it and sets
     * probeFailed.
     */
    private void processProbeBuffer(FrameWindow frameWrapper) {
        try {
            rx0 sink = outputSink;
            ByteBuffer buffer = (ByteBuffer) frameWrapper.buffer;
            long j = frameWrapper.timeUs;
            pendingProbeBuffer =
                    sink.g(frameWrapper.accessUnitCount, j, buffer)
                            ? null
                            : frameWrapper;
        } catch (Exception e) {
            pendingProbeBuffer = null;
            probeFailed = true;
        }
    }

    /**
     * Clears every cached position, so the next l() starts tracking afresh; time is the new update
     * time.
     */
    private void resetPositionTracking(long time) {
        lastInputTimeUs = Long.MIN_VALUE;
        lastPositionUs = Long.MIN_VALUE;
        positionUpdateTimeUs = time;
        lastRemainingUs = -1;
        sinkDrained = false;
        expectedEndTimeUs = Long.MIN_VALUE;
    }

    private long getPositionSeconds() {
        return ((Number) clock.invoke()).longValue() / 1000;
    }

    @Override
    public final long i() {
        return delegateSink.i();
    }

    @Override
    public final void k() {
        playing = false;
        // The converter restarts from the current clock value.
        driftConverter.start(((Number) clock.invoke()).longValue());
        delegateSink.k();
    }

    /**
     * The mode is kept. Only probe timing is cleared, and position tracking restarts only in REAL.
     */
    @Override
    public final void flush() {
        delegateSink.flush();
        driftConverter.reset();
        pendingProbeBuffer = null;
        if (mode == PlaybackType.PROBE) {
            probeStartTimeSec = -1;
            firstProbeTimeUs = Long.MIN_VALUE;
            lastProbeTimeUs = Long.MIN_VALUE;
        }
        if (mode == PlaybackType.REAL) {
            resetPositionTracking(getPositionSeconds());
        }
    }

    @Override
    public final void reset() {
        delegateSink.reset();
        driftConverter.reset();
        // The converter is cleared and restarted at the current clock value.
        driftConverter.start(((Number) clock.invoke()).longValue());
        pendingProbeBuffer = null;
        playing = false;
        if (mode == PlaybackType.PROBE) {
            probeStartTimeSec = -1;
            firstProbeTimeUs = Long.MIN_VALUE;
            lastProbeTimeUs = Long.MIN_VALUE;
        }
        if (mode == PlaybackType.REAL) {
            resetPositionTracking(getPositionSeconds());
        }
    }

    private static final long DEFAULT_LATENCY_US = 20_000;
}
