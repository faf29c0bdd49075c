/*
 * Wraps a DefaultAudioSink so that playback can run in one of three modes: REAL plays through the
 * output; SILENT accepts and discards buffers while reporting a clock-driven position; PROBE also
 * reports clock time but writes copies of the buffers to the output and records the output's
 * position. Timing outside REAL is kept in a DriftConverter, whose getMediaTimeUs maps a clock
 * reading to a media position and whose maxPositionUs marks the furthest written point. Commands
 * offered to commandQueue take effect only when drainCommands runs, so the mode seen by a call is
 * the one left by the last drain. Most other AudioSink calls pass straight to the delegate.
 */
package unnamed;

import android.media.AudioDeviceInfo;
import android.os.Build;
import android.util.Log;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.AuxEffectInfo;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.audio.AudioOutputProvider;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.audio.ForwardingAudioSink;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;

/**
 * Audio sink that forwards to a delegate sink and can replace the real output with a
 * clock-driven silent mode or a probing mode. Mode changes are queued and applied before buffers
 * are handled and before positions are read.
 */
public final class LegatoAudioSink extends ForwardingAudioSink {

    /** The sink that receives the delegated calls. */
    public final DefaultAudioSink delegateSink;

    /** The same sink, used for output, flushing and position reads around mode changes. */
    public final DefaultAudioSink outputSink;

    /** Clock read for every timing decision. */
    public final Function0 clock;

    /**
     * Mode commands, polled in order by drainCommands at the start of getCurrentPositionUs, play and
     * handleBuffer; the queue is
     * concurrent, so commands can be offered from any thread. Ordinals 0 to 4 select the branches
     * in drainCommands.
     */
    public final ConcurrentLinkedQueue commandQueue;
    /**
     * Timing state used outside REAL: the anchors, maxPositionUs, the last input timestamp,
     * latencyUs and the started, paused, endRequested and discontinuityPending flags, all updated
     * by this class.
     */
    public final DriftConverter driftConverter;
    /**
     * A probe buffer that the output refused. The next PROBE-mode handleBuffer retries it instead
     * of copying a new buffer; resetProbe, flush and reset drop it.
     */
    public ProbeBuffer pendingProbeBuffer;
    /**
     * The last output position read in REAL mode, or Long.MIN_VALUE. Switching to SILENT starts
     * the silent clock from this value.
     */
    public volatile long lastInputTimeUs;
    public volatile long inputRefusedAtMs;
    /**
     * The last recorded output position. It changes only when a new reading differs from it by 10
     * ms or more, and positionMovedAtMs then takes the current time in ms.
     */
    public long lastPositionUs;
    public volatile long positionMovedAtMs;
    /**
     * The largest timeUs plus buffer duration seen in REAL mode, or Long.MIN_VALUE. After a switch
     * to SILENT it sets the earliest end of the silent clock.
     */
    public long expectedEndTimeUs;
    public AudioSink.Listener listener;
    /** The last configure call's arguments, which RECONFIGURE applies again. */
    public Format config;
    public int specifiedBufferSize;
    public int[] outputChannels;
    /**
     * Set by play() and cleared by pause() and reset(). It decides which converter state a switch
     * to SILENT reproduces.
     */
    public volatile boolean playing;
    public int sampleRate;
    /**
     * Nonzero only when configure saw raw PCM. 0 makes buffer durations unknown and also blocks
     * the reconfigure command.
     */
    public int bytesPerFrame;
    /**
     * Assigned only in the constructor and in drainCommands. Because it is volatile, readers on
     * other threads see the latest mode.
     */
    public volatile PlaybackType mode;
    /**
     * Counted on each switch from REAL to SILENT, while probeCount is counted on each switch into
     * PROBE; neither is read here.
     */
    public volatile int writeCount;
    public volatile int probeCount;
    /**
     * The time in ms at which probing started, or at which the first PROBE-mode buffer arrived, or
     * -1 when no probe is running.
     */
    public volatile long checkAtMs;
    /**
     * The first and latest output positions read during a probe; both are Long.MIN_VALUE until the
     * output reports a position.
     */
    public volatile long firstProbeTimeUs;
    public volatile long lastProbeTimeUs;
    public volatile boolean probeFailed;
    /**
     * Holds outputSink.hasPendingData() as of the last REAL-mode position read;
     * resetPositionTracking sets it to false.
     */
    public volatile boolean sinkDrained;
    /**
     * Added to every known reported position, with the result clamped at 0; 0 leaves positions
     * unchanged.
     */
    public volatile long timeOffsetUs;

    /**
     * Creates a sink that wraps {@code sink}.
     *
     * @param sink  the sink that plays the real output.
     * @param clock the clock used for timing while the output is silent or probing.
     */
    public LegatoAudioSink(DefaultAudioSink sink, Function0 clock) {
        super(sink);
        delegateSink = sink;
        outputSink = sink;
        this.clock = clock;

        // Time fields start at Long.MIN_VALUE or -1, meaning unset, and mode starts at REAL. Until
        // a command is drained, every call therefore goes to the real output.
        mode = PlaybackType.REAL;
        commandQueue = new ConcurrentLinkedQueue();
        DriftConverter converter = new DriftConverter();
        converter.lastInputTimeUs = Long.MIN_VALUE;
        // The converter starts with the default 20 ms as its per-buffer advance. Measured gaps
        // between buffer timestamps replace it later.
        converter.latencyUs = DEFAULT_LATENCY_US;
        driftConverter = converter;
        lastInputTimeUs = Long.MIN_VALUE;
        inputRefusedAtMs = -1;
        lastPositionUs = Long.MIN_VALUE;
        expectedEndTimeUs = Long.MIN_VALUE;
        checkAtMs = -1;
        firstProbeTimeUs = Long.MIN_VALUE;
        lastProbeTimeUs = Long.MIN_VALUE;
    }

    @Override
    public final void setListener(AudioSink.Listener listener) {
        // The stored listener also receives the jump reports that handleBuffer raises outside REAL
        // mode.
        this.listener = listener;
        delegateSink.setListener(listener);
    }

    @Override
    public final void setVolume(float volume) {
        delegateSink.setVolume(volume);
    }

    @Override
    public final void setClock(Clock clock) {
        delegateSink.setClock(clock);
    }

    @Override
    public final void setAudioSessionId(int value) {
        delegateSink.setAudioSessionId(value);
    }

    @Override
    public final void setAudioAttributes(AudioAttributes value) {
        delegateSink.setAudioAttributes(value);
    }

    @Override
    public final void setPlayerId(PlayerId value) {
        delegateSink.setPlayerId(value);
    }

    @Override
    public final void setAuxEffectInfo(AuxEffectInfo value) {
        delegateSink.setAuxEffectInfo(value);
    }

    @Override
    public final void setAudioOutputProvider(AudioOutputProvider value) {
        delegateSink.setAudioOutputProvider(value);
    }

    @Override
    public final void setVirtualDeviceId(int value) {
        delegateSink.setVirtualDeviceId(value);
    }

    @Override
    public final void setPreferredDevice(AudioDeviceInfo preferredDevice) {
        delegateSink.setPreferredDevice(preferredDevice);
    }

    @Override
    public final void enableTunnelingV21() {
        delegateSink.enableTunnelingV21();
    }

    @Override
    public final void disableTunneling() {
        delegateSink.disableTunneling();
    }

    @Override
    public final void setSkipSilenceEnabled(boolean value) {
        delegateSink.setSkipSilenceEnabled(value);
    }

    @Override
    public final void setOutputStreamOffsetUs(long value) {
        delegateSink.setOutputStreamOffsetUs(value);
    }

    @Override
    public final void setOffloadMode(int offloadMode) {
        // Below API 29, checkState throws IllegalStateException before the delegate sees the call.
        Assertions.checkState(Build.VERSION.SDK_INT >= 29);
        delegateSink.setOffloadMode(offloadMode);
    }

    @Override
    public final int getFormatSupport(Format format) {
        return delegateSink.getFormatSupport(format);
    }

    @Override
    public final boolean supportsFormat(Format format) {
        return delegateSink.supportsFormat(format);
    }

    @Override
    public final long getCurrentPositionUs(boolean sourceEnded) {
        // Queued commands are applied first, so the position comes from the mode those commands
        // leave.
        drainCommands();
        long currentPositionUs;
        switch (mode) {
            case REAL:
                currentPositionUs = outputSink.getCurrentPositionUs(sourceEnded);
                // In ms, as positionMovedAtMs and checkAtMs.
                long time = nowMs();
                sinkDrained = outputSink.hasPendingData();
                if (currentPositionUs != Long.MIN_VALUE) {
                    // With lastPositionUs at 1_000_000, a reading of 1_005_000 differs by 5_000
                    // and changes nothing, while 1_012_000 differs by 12_000 and is recorded along
                    // with the current time.
                    if (lastPositionUs == Long.MIN_VALUE || Math.abs(currentPositionUs - lastPositionUs) >= 10_000) {
                        lastPositionUs = currentPositionUs;
                        positionMovedAtMs = time;
                    }
                }
                // Long.MIN_VALUE passes through unchanged, so an output with no position yet also
                // clears the starting point for a later switch to SILENT.
                lastInputTimeUs = currentPositionUs == Long.MIN_VALUE ? Long.MIN_VALUE : currentPositionUs;
                break;
            case SILENT:
                currentPositionUs = driftConverter.getMediaTimeUs(((Number) clock.invoke()).longValue());
                if (currentPositionUs == Long.MIN_VALUE) {
                    currentPositionUs = Long.MIN_VALUE;
                }
                break;
            case PROBE:
                // The probed output position is only recorded; the reported position stays on
                // the clock.
                long probePositionUs = outputSink.getCurrentPositionUs(false);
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
                throw new NoWhenBranchMatchedException();
        }
        // Long.MIN_VALUE is never offset. For example, a position of 1_000_000 with timeUsOffset
        // -1_500_000 gives max(0, -500_000) = 0.
        if (currentPositionUs != Long.MIN_VALUE && timeOffsetUs != 0) {
            return Math.max(0, currentPositionUs + timeOffsetUs);
        }
        return currentPositionUs;
    }

    @Override
    public final boolean isEnded() {
        // Outside REAL, a converter that has had no buffer since its last reset counts as ended.
        // Once started, the sink is ended only after playToEndOfStream and once the clock-derived
        // media time reaches maxPositionUs.
        if (mode == PlaybackType.REAL) {
            return delegateSink.isEnded();
        }
        DriftConverter driftConverter = this.driftConverter;
        long nowUs = ((Number) clock.invoke()).longValue();
        boolean started = driftConverter.started;
        return !started || (driftConverter.endRequested && (!started || driftConverter.getMediaTimeUs(nowUs) >= driftConverter.maxPositionUs));
    }

    @Override
    public final void setPlaybackParameters(PlaybackParameters playbackParameters) {
        delegateSink.setPlaybackParameters(playbackParameters);
    }

    @Override
    public final PlaybackParameters getPlaybackParameters() {
        return delegateSink.getPlaybackParameters();
    }

    @Override
    public final void playToEndOfStream() throws WriteException {
        if (mode == PlaybackType.REAL) {
            delegateSink.playToEndOfStream();
            return;
        }
        // Only marks the end; isEnded() then reports ended once the clock reaches maxPositionUs.
        driftConverter.endRequested = true;
    }

    @Override
    public final boolean hasPendingData() {
        // Outside REAL, data counts as pending only while the converter has started and the
        // clock-derived media time is still behind maxPositionUs.
        if (mode == PlaybackType.REAL) {
            return delegateSink.hasPendingData();
        }
        DriftConverter driftConverter = this.driftConverter;
        long nowUs = ((Number) clock.invoke()).longValue();
        return driftConverter.started && driftConverter.getMediaTimeUs(nowUs) < driftConverter.maxPositionUs;
    }

    @Override
    public final void configure(Format format, int specifiedBufferSize, int[] outputChannels) throws ConfigurationException {
        // Throws NullPointerException for a null format. The arguments are kept so that the
        // reconfigure command can apply them again.
        format.getClass();
        this.config = format;
        this.specifiedBufferSize = specifiedBufferSize;
        this.outputChannels = outputChannels;
        int pcmEncoding;
        int channelCount;
        // Only raw PCM has a known frame size for computing buffer durations.
        if ("audio/raw".equals(format.sampleMimeType) && (pcmEncoding = format.pcmEncoding) != Format.NO_VALUE && (channelCount = format.channelCount) > 0) {
            // For 16-bit stereo PCM, byte depth 2 times 2 channels gives 4 bytes per frame.
            bytesPerFrame = Util.getByteDepth(pcmEncoding) * channelCount;
            sampleRate = format.sampleRate;
        } else {
            bytesPerFrame = 0;
            sampleRate = 0;
        }

        // The delegate is configured even when the frame size stays unknown.
        delegateSink.configure(format, specifiedBufferSize, outputChannels);
    }

    @Override
    public final void play() {
        drainCommands();

        playing = true;
        // Marks the current time as the last moment the position moved, so the time since movement
        // counts from the start of playback.
        positionMovedAtMs = nowMs();

        DriftConverter converter = this.driftConverter;
        long nowUs = ((Number) clock.invoke()).longValue();
        // When the flag is false and the converter has started, the anchor moves to the current
        // media time and the current clock reading. The flag is then set to true, so a repeated
        // play() leaves the anchor alone.
        if (!converter.paused) {
            if (converter.started) {
                converter.anchorMediaTimeUs = converter.getMediaTimeUs(nowUs);
                converter.anchorSystemTimeUs = nowUs;
            }
            converter.paused = true;
        }
        delegateSink.play();
    }

    @Override
    public final void handleDiscontinuity() {
        // The next timestamp jump of more than 200 ms outside REAL is then absorbed without a
        // report.
        driftConverter.discontinuityPending = true;
        delegateSink.handleDiscontinuity();
    }

    @Override
    public final boolean handleBuffer(ByteBuffer buffer, long timeUs, int encodedAccessUnitCount)
            throws InitializationException, WriteException {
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
                // Whole frames are counted before scaling. For example, 19_200 bytes at 4 bytes
                // per frame gives 4_800 frames, and at 48_000 Hz that is 4_800 * 1_000_000 /
                // 48_000 = 100_000 µs.
                durationUs = (long) remaining / frameSize * 1000000L / rate;
            } else {
                durationUs = null;
            }
            long bufferDurationUs = durationUs != null ? durationUs : 0L;
            long endUs = expectedEndTimeUs;
            // expectedEndTimeUs only grows until resetPositionTracking clears it. A buffer of
            // unknown duration contributes its timeUs alone.
            if (endUs == Long.MIN_VALUE || timeUs + bufferDurationUs > endUs) {
                expectedEndTimeUs = bufferDurationUs + timeUs;
            }
            // The REAL result is returned as the output gives it, so a refused buffer stays
            // unconsumed for the caller to offer again.
            boolean handled = outputSink.handleBuffer(buffer, timeUs, encodedAccessUnitCount);
            if (handled) {
                // inputRefusedAtMs holds the time of the first refusal in a run of refusals. Any
                // acceptance clears it.
                inputRefusedAtMs = -1;
            } else if (inputRefusedAtMs < 0) {
                inputRefusedAtMs = nowMs();
            }
            return handled;
        }

        // Outside REAL, the buffer never reaches the output directly; it only moves the converter
        // and, in PROBE, is written as a copy.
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
        // The first buffer after a reset anchors the clock at its own timestamp, so no jump check
        // applies to it.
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
                // A discontinuity announced through handleDiscontinuity() absorbs the jump silently.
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
                // Timestamps at 1_000_000 and then 1_020_000 set latencyUs to 20_000. Gaps over
                // 200 ms and backward timestamps keep the old value.
                if (lastUs != Long.MIN_VALUE && timeUs > lastUs) {
                    long gapUs = timeUs - lastUs;
                    if (gapUs <= 200_000) {
                        converter.latencyUs = gapUs;
                    }
                }
            }
            long advanceUs;
            // A computed duration is used only when it is positive; otherwise latencyUs serves as
            // the advance.
            if (durationUs != null) {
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
            // maxPositionUs never moves backwards here. For example, timeUs 2_000_000 with a
            // 100_000 µs buffer raises it to 2_100_000 unless it is already higher.
            converter.maxPositionUs = Math.max(converter.maxPositionUs, advanceUs + timeUs);
            converter.lastInputTimeUs = timeUs;
            // Clearing endRequested means that data arriving after playToEndOfStream extends
            // playback instead of ending it.
            converter.endRequested = false;
            handleResult = reportJump ? jumpedResult : HandleResult.ACCEPTED;
        }
        if (handleResult == fullResult) {
            return false;
        }
        // The listener gets the new and previous positions, then onPositionDiscontinuity().
        if (handleResult == jumpedResult) {
            AudioSink.Listener currentListener = this.listener;
            if (currentListener != null) {
                DriftConverter jumped = this.driftConverter;
                currentListener.onAudioSinkError(new UnexpectedDiscontinuityException(jumped.pendingJumpToUs, jumped.pendingJumpFromUs));
            }
            AudioSink.Listener drainedListener = this.listener;
            if (drainedListener != null) {
                drainedListener.onPositionDiscontinuity();
            }
        }
        // A refused earlier copy is retried before the new buffer is copied, so at most one probe
        // buffer waits at a time and newer data is not written to the output while it waits.
        if (mode == PlaybackType.PROBE) {
            if (checkAtMs < 0) {
                checkAtMs = nowMs();
            }
            ProbeBuffer retryBuffer = pendingProbeBuffer;
            if (retryBuffer != null) {
                processProbeBuffer(retryBuffer);
            } else if (buffer.hasRemaining()) {
                // The caller's buffer is consumed below, so the probe gets its own copy.
                ByteBuffer copy = ByteBuffer.allocateDirect(buffer.remaining())
                        .order(ByteOrder.LITTLE_ENDIAN);
                copy.put(buffer.duplicate());
                ((Buffer) copy).flip();
                ProbeBuffer probeBuffer = new ProbeBuffer();
                probeBuffer.buffer = copy;
                probeBuffer.timeUs = timeUs;
                probeBuffer.accessUnitCount = encodedAccessUnitCount;
                processProbeBuffer(probeBuffer);
            }
        }
        ((Buffer) buffer).position(buffer.limit());
        return true;
    }

    /** Applies the queued mode commands in order. */
    private void drainCommands() {
        for (; ; ) {
            SinkCommand command = (SinkCommand) commandQueue.poll();
            if (command == null) {
                return;
            }
            // Each command reads the clock separately, so the times used by successive commands in
            // one drain can differ.
            long timeUs = ((Number) clock.invoke()).longValue();
            switch (command.ordinal()) {
                case 0:
                    // Switch to the silent clock.
                    switch (mode) {
                        case REAL:
                            long drainedBufferUs = lastInputTimeUs;
                            // Whatever the output still holds is dropped, and the silent clock
                            // takes over from the last position the output reported.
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
                                // written, so isEnded() does not report ended before their duration has
                                // passed.
                                driftConverter.maxPositionUs = Math.max(drainedBufferUs, endUs);
                                driftConverter.lastInputTimeUs = Long.MIN_VALUE;
                            }
                            // Matches the state that play() or pause() would have left, depending on
                            // whether playback is running.
                            if (playing) {
                                // If playback is running, this repeats what play() does to the
                                // converter; otherwise it calls start with the clock reading, as
                                // pause() does.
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
                            // Leaving PROBE drops the probe state and the output's data, while the
                            // converter keeps the timing it already had.
                            resetProbe();
                            outputSink.flush();
                            mode = PlaybackType.SILENT;
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                    break;
                case 1:
                    // Start probing the real output while the clock stays silent.
                    if (mode == PlaybackType.SILENT) {
                        outputSink.flush();
                        resetProbe();
                        // The clock runs in µs, so dividing by 1000 gives the ms scale used by
                        // checkAtMs.
                        checkAtMs = timeUs / 1000;
                        probeCount++;
                        mode = PlaybackType.PROBE;
                    }
                    break;
                case 2:
                    // Return to the real output.
                    if (mode != PlaybackType.REAL) {
                        // Returning to REAL clears all clock, probe and position state, so
                        // tracking starts again from the output's own position.
                        resetProbe();
                        outputSink.flush();
                        driftConverter.reset();
                        resetPositionTracking(nowMs());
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
                    Format currentConfig = this.config;
                    // Only a stored raw-PCM configuration is applied again. If it throws
                    // ConfigurationException, the message is logged and the output keeps its
                    // previous configuration.
                    if (currentConfig != null && bytesPerFrame > 0) {
                        try {
                            outputSink.configure(currentConfig, specifiedBufferSize, outputChannels);
                        } catch (ConfigurationException e) {
                            Log.w("LegatoExo",
                                    "the sound chain couldn't follow the new output (" + e.getMessage()
                                    + "): it plays on as it was");
                        }
                    }
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
    }

    /**
     * Restores every probe field to its unset value.
     */
    private void resetProbe() {
        pendingProbeBuffer = null;
        checkAtMs = -1;
        firstProbeTimeUs = Long.MIN_VALUE;
        lastProbeTimeUs = Long.MIN_VALUE;
        probeFailed = false;
    }

    /**
     * A refused buffer is kept for retry on the next handleBuffer call. Any exception drops it and sets
     * probeFailed.
     */
    private void processProbeBuffer(ProbeBuffer probeBuffer) {
        // The copied buffer keeps its own position, so a partly written copy resumes where the
        // output stopped when it is retried.
        try {
            DefaultAudioSink sink = outputSink;
            ByteBuffer buffer = (ByteBuffer) probeBuffer.buffer;
            pendingProbeBuffer =
                    sink.handleBuffer(buffer, probeBuffer.timeUs, probeBuffer.accessUnitCount)
                            ? null
                            : probeBuffer;
        } catch (Exception e) {
            pendingProbeBuffer = null;
            probeFailed = true;
        }
    }

    /**
     * Clears every cached position, so the next getCurrentPositionUs() starts tracking afresh; time is the new update
     * time.
     */
    private void resetPositionTracking(long time) {
        // Uses the same unset values as the constructor, except that positionMovedAtMs takes the
        // given time.
        lastInputTimeUs = Long.MIN_VALUE;
        lastPositionUs = Long.MIN_VALUE;
        positionMovedAtMs = time;
        inputRefusedAtMs = -1;
        sinkDrained = false;
        expectedEndTimeUs = Long.MIN_VALUE;
    }

    private long nowMs() {
        // The clock returns µs; for example, 1_234_567 becomes 1_234 ms.
        return ((Number) clock.invoke()).longValue() / 1000;
    }

    @Override
    public final long getAudioTrackBufferSizeUs() {
        return delegateSink.getAudioTrackBufferSizeUs();
    }

    @Override
    public final void pause() {
        playing = false;
        // Playback stops on the converter as well as on the delegate.
        driftConverter.start(((Number) clock.invoke()).longValue());
        delegateSink.pause();
    }

    @Override
    public final void flush() {
        // The converter is reset in every mode. Probe times are cleared only in PROBE, and
        // position tracking is cleared only in REAL.
        delegateSink.flush();
        driftConverter.reset();
        pendingProbeBuffer = null;
        if (mode == PlaybackType.PROBE) {
            checkAtMs = -1;
            firstProbeTimeUs = Long.MIN_VALUE;
            lastProbeTimeUs = Long.MIN_VALUE;
        }
        if (mode == PlaybackType.REAL) {
            resetPositionTracking(nowMs());
        }
    }

    @Override
    public final void reset() {
        delegateSink.reset();
        driftConverter.reset();
        // Unlike flush, the converter is also started at the current clock reading after its
        // reset, and playing is cleared.
        driftConverter.start(((Number) clock.invoke()).longValue());
        pendingProbeBuffer = null;
        playing = false;
        if (mode == PlaybackType.PROBE) {
            checkAtMs = -1;
            firstProbeTimeUs = Long.MIN_VALUE;
            lastProbeTimeUs = Long.MIN_VALUE;
        }
        if (mode == PlaybackType.REAL) {
            resetPositionTracking(nowMs());
        }
    }

    /**
     * The per-buffer advance used before any gap between buffer timestamps has been measured.
     */
    private static final long DEFAULT_LATENCY_US = 20_000;
}
