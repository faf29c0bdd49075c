/*
 * Processes interleaved PCM frames in a media3 audio chain. onConfigure checks the incoming format
 * and records the agreed layout in pendingConfig. applyPendingConfig turns that record into
 * meters, compressor state, a filter and a gain smoother, either on the first queueInput that
 * finds inputMeter null or when a flush calls resetState. queueInput then decodes each frame,
 * downmixes or copies it, applies gain, compression, peaking and clipping, re-encodes it in the
 * input encoding and feeds the meters. The volatile settings field is read once per buffer, and
 * measured input levels are published through momentaryLevel and shortTermLevel.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.audio.AudioProcessor.AudioFormat;
import androidx.media3.common.audio.AudioProcessor.StreamMetadata;
import androidx.media3.common.audio.BaseAudioProcessor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

/**
 * Optionally downmixes multichannel audio to stereo, then applies a smoothed gain, a soft-knee
 * compressor, a 2 kHz peaking filter and a soft clipper, and meters the loudness of the result.
 * Input is passed through unchanged when none of these is needed.
 */
public final class LoudnessProcessor extends BaseAudioProcessor {

    // Frames counted since the last debug loudness report.
    public int samplesSinceReport;
    // elapsedRealtime of the last output change; reported once when the next format is applied.
    public volatile long outputChangedAtMillis;
    // Whether the last negotiated source had more than two channels.
    public volatile boolean surround;
    // The downmix setting at the time of the last negotiation.
    public volatile boolean downmixEnabled;
    public int channels; // input channels of the current config
    public int outChannels; // output channel count
    /**
     * True for 32-bit float samples, false for 16-bit shorts; this fixes the 4- or 2-byte sample
     * size used throughout queueInput.
     */
    public boolean isFloat;
    /**
     * True only when the source has more than two channels and downmixing was enabled at
     * negotiation; outChannels is then 2.
     */
    public boolean downmix;
    /**
     * Format recorded by {@link #onConfigure}: sample rate, input channels, output channels, float
     * flag and downmix flag. {@link #applyPendingConfig} builds the processing state from it.
     */
    public int[] pendingConfig;
    /**
     * Meters frames after downmix but before any gain, and only while gain is enabled; its
     * readings feed momentaryLevel and shortTermLevel.
     */
    public LoudnessMeter inputMeter;
    /**
     * Meters the final processed frames; it exists only when debug logging is on, and its presence
     * alone forces the processing path.
     */
    public LoudnessMeter debugMeter;
    public CompressorState compressorState;
    public BiquadFilter filter;
    /**
     * One-pole smoother that moves the applied gain a little toward the target on every frame.
     */
    public GainSmoother gainSmoother;
    /**
     * queueInput copies this into a local once per buffer, so each buffer is processed with one
     * consistent snapshot even if the field is replaced meanwhile.
     */
    public volatile SoundSettings settings = new SoundSettings(false, false, false, 0.0, true);
    /**
     * Latest input readings in LUFS; NaN means not measured yet or just reset.
     */
    public volatile double momentaryLevel = Double.NaN;
    public volatile double shortTermLevel = Double.NaN;
    /**
     * Sized for eight channels until applyPendingConfig resizes both frame arrays to the
     * negotiated counts.
     */
    public float[] frameBuffer = new float[8];
    public float[] outputFrame = new float[8];
    public final double[] stereoScratch = new double[2];
    public int sampleRate = 48000;
    /**
     * Checked once at construction, so a later log-level change does not add or drop the output
     * meter.
     */
    public final boolean debugLogging = Log.isLoggable("LegatoSound", Log.DEBUG);

    /**
     * Formats a level for the debug log with one decimal in the default locale; NaN prints as "-"
     * and either infinity as "-inf", e.g. -23.456 prints as -23.5 where the locale uses a point.
     */
    public static String formatDb(double db) {
        if (Double.isNaN(db)) {
            return "-";
        }
        if (Double.isInfinite(db)) {
            return "-inf";
        }
        Object[] formatArgs = new Object[1];
        formatArgs[0] = db;
        return String.format("%.1f", Arrays.copyOf(formatArgs, 1));
    }

    @Override
    public final void queueInput(ByteBuffer byteBuffer) {
        // Adopt a newly negotiated format before processing.
        if (inputMeter == null) {
            applyPendingConfig();
        }
        int bytesPerSample = isFloat ? 4 : 2;
        // Only whole frames are read; e.g. 6 bytes of stereo 16-bit input give one frame and the
        // last 2 bytes are not read here.
        int frameCount = byteBuffer.remaining() / (channels * bytesPerSample);
        // With less than one whole frame, nothing is written and the output buffer is not
        // replaced.
        if (frameCount == 0) {
            return;
        }

        SoundSettings currentSettings = settings;
        // Processing is skipped only when every effect is off, no downmix is needed and no debug
        // meter exists.
        if (currentSettings.gainEnabled || currentSettings.compressorEnabled || currentSettings.voiceBoost
                || downmix || debugMeter != null) {
            ByteBuffer input = byteBuffer.order(ByteOrder.nativeOrder());
            // Output is sized by outChannels, so a downmix from 6 to 2 channels needs a third of
            // the input bytes.
            ByteBuffer outputBuffer = replaceOutputBuffer(outChannels * frameCount * bytesPerSample)
                    .order(ByteOrder.nativeOrder());
            LoudnessMeter meter = inputMeter;
            CompressorState gate = compressorState;
            BiquadFilter eq = filter;
            GainSmoother smoother = gainSmoother;

            // Target linear gain from the dB setting, e.g. 6 dB gives 10^(6/20) ≈ 1.995; the
            // smoother approaches it instead of jumping.
            double targetGain = currentSettings.gainEnabled ? Math.pow(10.0, currentSettings.gainDb / 20.0) : 1.0;
            boolean voiceBoost = currentSettings.voiceBoost;
            double centreWeight = voiceBoost ? 1.122 : 0.7071;
            // The peaking filter runs only when the output has one or two channels.
            boolean applyPeaking = voiceBoost && outChannels <= 2;
            // With only downmix or the debug meter active, samples are not soft-clipped.
            boolean applyLimiter = currentSettings.gainEnabled || currentSettings.compressorEnabled || applyPeaking;

            for (int i = 0; i < frameCount; i++) {

                for (int ch = 0; ch < channels; ch++) {
                    // 16-bit samples are scaled by 1/32768 into [-1, 1).
                    frameBuffer[ch] = isFloat
                            ? input.getFloat()
                            : input.getShort() / 32768.0f;
                }

                // Folds up to eight channels into stereo: index 2 goes to both sides, 4 and 5 join
                // from six channels up, 6 and 7 from eight, and index 3 is not mixed. The sum is
                // divided by the total weight, e.g. six channels without voice boost divide by 1 +
                // 0.7071 + 0.7071 = 2.4142, so full-scale input on every used channel stays at
                // full scale.
                if (downmix) {
                    int frameChannels = channels;
                    double[] downmixBuf = stereoScratch;
                    double left = (double) frameBuffer[0];
                    double right = (double) frameBuffer[1];
                    double center = frameChannels > 2
                            ? (double) frameBuffer[2] : 0.0;
                    left += center * centreWeight;
                    right += center * centreWeight;
                    double totalWeight = 1.0 + centreWeight;
                    if (frameChannels >= 6) {
                        left += (double) frameBuffer[4] * 0.7071;
                        right += (double) frameBuffer[5] * 0.7071;
                        totalWeight += 0.7071;
                    }
                    if (frameChannels >= 8) {
                        left += (double) frameBuffer[6] * 0.7071;
                        right += (double) frameBuffer[7] * 0.7071;
                        totalWeight += 0.7071;
                    }
                    downmixBuf[0] = left / totalWeight;
                    downmixBuf[1] = right / totalWeight;
                    outputFrame[0] = (float) stereoScratch[0];
                    outputFrame[1] = (float) stereoScratch[1];
                } else {
                    System.arraycopy(frameBuffer, 0, outputFrame, 0, outChannels);
                }

                // The input meter sees the downmixed frame before gain.
                if (currentSettings.gainEnabled) {
                    meter.process(outputFrame);
                }

                // One-pole step toward the target: at 48 kHz the coefficient is 1 - e^(-1/4800) ≈
                // 0.000208, covering about 63% of a change in 0.1 s.
                smoother.value += (targetGain - smoother.value) * smoother.coefficient;
                double currentGain = smoother.value;
                double maxSample = 0.0;
                for (int ch = 0; ch < outChannels; ch++) {
                    maxSample = Math.max(maxSample, Math.abs((double) outputFrame[ch]));
                }

                double gateGain;
                if (currentSettings.compressorEnabled) {
                    // Detection uses the largest absolute sample across channels after the
                    // smoothed gain but before the peaking filter.
                    double level = maxSample * currentGain;
                    // Levels at or below 1e-9 are floored to -180 dB instead of taking the log of
                    // zero.
                    double currentPeakDb = level <= 1.0E-9 ? -180.0 : Math.log10(level) * 20.0;

                    // Soft-knee gain reduction above -26 dB.
                    double gateDbAtten = currentPeakDb - (-26.0);
                    double newGain;
                    // Reduction is zero below -2 dB over threshold, two thirds of the excess above
                    // +2, and a quadratic knee between that meets both ends: at +2 it gives 16 *
                    // (2/3) / 8 = 4/3, equal to 2 * 2/3; at +8 dB the reduction is 5.33 dB.
                    if (gateDbAtten <= -2.0) {
                        newGain = 0.0;
                    } else if (gateDbAtten >= 2.0) {
                        newGain = gateDbAtten * 0.6666666666666667;
                    } else {
                        double x = gateDbAtten + 2.0;
                        newGain = Math.pow(x, 2.0) * 0.6666666666666667 / 8.0;
                    }
                    double previous = gate.reductionDb;
                    // Each sample moves reductionDb from its previous value toward newGain, using
                    // the attack coefficient while reduction rises and release while it falls.
                    gate.reductionDb = (previous - newGain)
                            * (newGain > previous ? gate.attack : gate.release) + newGain;
                    // Adds a fixed 4 dB and subtracts the smoothed reduction, e.g. 5.33 dB of
                    // reduction gives 10^(-1.33/20) ≈ 0.858.
                    gateGain = Math.pow(10.0, (4.0 - gate.reductionDb) / 20.0);
                } else {
                    gateGain = 1.0;
                }

                for (int ch = 0; ch < outChannels; ch++) {
                    double sample = outputFrame[ch];
                    if (applyPeaking) {
                        // The channel index keeps a separate filter history per channel; input is
                        // scaled by 0.8414 before filtering.
                        sample = eq.process(ch, sample * 0.8414);
                    }
                    sample *= currentGain * gateGain;
                    if (applyLimiter) {
                        double limit = 0.89;
                        double width = 1.0 - limit;
                        double absSample = Math.abs(sample);
                        // Magnitudes above 0.89 are bent by tanh toward, never past, 1.0 with the
                        // sign kept, e.g. 1.0 becomes 0.89 + 0.11 * tanh(1) ≈ 0.974.
                        if (absSample > limit) {
                            double out = limit + width * Math.tanh((absSample - limit) / width);
                            sample = sample < 0.0 ? -out : out;
                        }
                    }
                    // Stored back so the debug meter measures exactly what is written.
                    outputFrame[ch] = (float) sample;
                    if (isFloat) {
                        outputBuffer.putFloat((float) sample);
                    } else {
                        // Scaled by 32767, rounded and clamped to the short range, so values
                        // beyond ±1 on an unclipped path saturate instead of wrapping.
                        outputBuffer.putShort((short) RangesKt.coerceIn(MathKt.roundToInt(sample * 32767.0), -32768, 32767));
                    }
                }
                LoudnessMeter outMeter = debugMeter;
                if (outMeter != null) {
                    outMeter.process(outputFrame);
                }
            }
            ((Buffer) outputBuffer).flip();
            if (currentSettings.gainEnabled) {
                momentaryLevel = meter.momentaryLoudness();
                // Needs at least 30 metered blocks, so the short-term level stays NaN until then;
                // both levels keep their last values while gain is off.
                shortTermLevel = meter.blockCount < 30 ? Double.NaN : LoudnessMath.toLufs(meter.averageEnergy(30));
            }
            LoudnessMeter outMeter = debugMeter;
            if (outMeter != null) {
                samplesSinceReport += frameCount;
                // Reports roughly once per second of audio; the counter restarts at zero, dropping
                // any overshoot.
                if (samplesSinceReport >= sampleRate) {
                    samplesSinceReport = 0;
                    String outMomentary = formatDb(outMeter.momentaryLoudness());
                    String outShortTerm = formatDb(outMeter.blockCount < 30 ? Double.NaN : LoudnessMath.toLufs(outMeter.averageEnergy(30)));
                    // Integrated loudness: absolute gate at -70, then relative gate 10 below the mean.
                    ArrayList<Double> arrayList = new ArrayList<>();
                    for (Number num : outMeter.blockEnergies) {
                        double energy = num.doubleValue();
                        if (LoudnessMath.toLufs(energy) > -70.0) {
                            arrayList.add(Double.valueOf(energy));
                        }
                    }
                    double integrated = Double.NaN;
                    if (!arrayList.isEmpty()) {
                        // Energies, not LUFS values, are averaged, so loud blocks dominate the
                        // mean; integrated stays NaN when no block passes a gate.
                        double relativeGate = LoudnessMath.toLufs(CollectionsKt.averageOfDouble(arrayList)) - 10.0;
                        ArrayList<Double> finalList = new ArrayList<>();
                        for (Number num : arrayList) {
                            double energy = num.doubleValue();
                            if (LoudnessMath.toLufs(energy) > relativeGate) {
                                finalList.add(Double.valueOf(energy));
                            }
                        }
                        if (!finalList.isEmpty()) {
                            integrated = LoudnessMath.toLufs(CollectionsKt.averageOfDouble(finalList));
                        }
                    }
                    String formattedIntegratedLufs = formatDb(integrated);
                    String inputLufs = formatDb(meter.momentaryLoudness());
                    // Current smoothed gain in dB, e.g. 1.995 prints as 6.0.
                    String dbGainFormatted = formatDb(Math.log10(smoother.value) * 20.0);
                    Log.d("LegatoSound", "out M=" + outMomentary + " S=" + outShortTerm + " I=" + formattedIntegratedLufs
                            + " in M=" + inputLufs + " gain=" + dbGainFormatted);
                }
            }
        } else {
            // Nothing to process: pass the input through unchanged.
            ByteBuffer passthrough = replaceOutputBuffer(byteBuffer.remaining());
            // Copies every remaining byte, any partial frame included, and advances the input to
            // its limit.
            passthrough.put(byteBuffer);
            ((Buffer) passthrough).flip();
        }
    }

    /**
     * Rejected formats return NOT_SET; accepted ones keep rate and encoding and change only the
     * channel count. The live processing state is not touched here.
     */
    @Override
    public final AudioFormat onConfigure(AudioFormat audioformat) {
        // Only 16-bit or float PCM is handled.
        if (audioformat.encoding != C.ENCODING_PCM_16BIT && audioformat.encoding != C.ENCODING_PCM_FLOAT) {
            return AudioFormat.NOT_SET;
        }
        // Only 1 to 8 channels are handled.
        if (audioformat.channelCount < 1 || audioformat.channelCount >= 9) {
            return AudioFormat.NOT_SET;
        }
        // Downmix is fixed from the settings at negotiation time, so a later settings change takes
        // effect only after the next configuration.
        boolean stereoDownmix = audioformat.channelCount > 2 && this.settings.downmixToStereo;
        int outChannels = stereoDownmix ? 2 : audioformat.channelCount;
        this.surround = audioformat.channelCount > 2;
        this.downmixEnabled = this.settings.downmixToStereo;

        // The processing state is built later from this, in applyPendingConfig().
        this.pendingConfig = new int[] { audioformat.sampleRate, audioformat.channelCount, outChannels,
                audioformat.encoding == C.ENCODING_PCM_FLOAT ? 1 : 0, stereoDownmix ? 1 : 0 };
        // E.g. 48 kHz six-channel float with downmix on returns 48 kHz two-channel float.
        return new AudioFormat(audioformat.sampleRate, outChannels, audioformat.encoding);
    }

    /**
     * Both flush variants apply any pending format and clear the processing history.
     */
    @Override
    public final void onFlush() {
        resetState();
    }

    @Override
    public final void onFlush(StreamMetadata streamMetadata) {
        resetState();
    }

    /**
     * Drops the pending format and all processing objects.
     */
    @Override
    public final void onReset() {
        pendingConfig = null;
        surround = false;
        inputMeter = null;
        debugMeter = null;
        compressorState = null;
        filter = null;
        gainSmoother = null;
    }

    /** Builds the processing state for the most recently negotiated format, if there is one. */
    public final void applyPendingConfig() {
        int[] pending = pendingConfig;
        if (pending == null) {
            return;
        }
        // Cleared first so each negotiated format is applied only once.
        pendingConfig = null;

        sampleRate = pending[0];
        channels = pending[1];
        outChannels = pending[2];
        isFloat = pending[3] == 1;
        downmix = pending[4] == 1;

        frameBuffer = new float[channels];
        outputFrame = new float[outChannels];

        // Both meters measure the output channel layout.
        inputMeter = new LoudnessMeter(sampleRate, outChannels, false);
        debugMeter = debugLogging ? new LoudnessMeter(sampleRate, outChannels, true) : null;

        compressorState = new CompressorState(sampleRate);

        // Peaking biquad at 2 kHz.
        double rate = (double) sampleRate;
        int filterChannels = outChannels;
        // Amplitude factor 10^0.1 ≈ 1.259 sets the filter's peak boost.
        double amplitude = Math.pow(10.0, 0.1);
        // Angular frequency 2π·2000 over the sample rate, e.g. 0.2618 rad at 48 kHz.
        double omega = 12566.370614359172 / rate;
        double alpha = Math.sin(omega) / 1.8;
        double cos = Math.cos(omega);
        double alphaOverA = alpha / amplitude;
        double a0 = alphaOverA + 1.0;
        double alphaTimesA = amplitude * alpha;
        // Coefficients are normalised by a0; a peaking biquad has equal middle numerator and
        // denominator terms, so the same -2cos(ω)/a0 value is passed twice.
        double a1 = cos * -2.0 / a0;
        filter = new BiquadFilter((alphaTimesA + 1.0) / a0, a1, (1.0 - alphaTimesA) / a0, a1,
                (1.0 - alphaOverA) / a0, filterChannels);

        GainSmoother smoother = new GainSmoother();
        // Time constant of 0.1 s in samples, e.g. 4800 at 48 kHz.
        smoother.coefficient = 1.0 - Math.exp(-1.0 / ((double) sampleRate * 0.1));
        smoother.value = 1.0;
        // Starts at the target, so a new stream begins at full gain instead of ramping from unity.
        smoother.value = this.settings.gainEnabled ? Math.pow(10.0, this.settings.gainDb / 20.0) : 1.0;
        gainSmoother = smoother;

        // Report how long after the last output change the new format was applied.
        long changed = this.outputChangedAtMillis;
        // The delay appears only when an output change was recorded, and clearing the timestamp
        // reports it once.
        String probe = changed > 0 ? " " + (SystemClock.elapsedRealtime() - changed)
                + " ms after the output changed" : "";
        this.outputChangedAtMillis = 0;
        Log.i("LegatoSound", "configured " + sampleRate + " Hz " + channels + " ch "
                + (isFloat ? "float" : "16-bit")
                + (downmix ? " → stereo (downmix)" : "")
                + probe);
    }

    /** Applies any pending format, then returns the meters, compressor, filter and gain to their initial state. */
    public final void resetState() {
        // The pending format is applied first, so the reset below clears the newly built objects
        // rather than the old ones.
        applyPendingConfig();
        // Each meter loses its filter history, running sums and stored block energies, so
        // short-term and integrated readings start over.
        LoudnessMeter meter = this.inputMeter;
        if (meter != null) {
            meter.firstStage.reset();
            meter.secondStage.reset();
            meter.sampleCount = 0;
            meter.energySum = 0.0;
            meter.blockCount = 0;
            meter.blockEnergies.clear();
        }
        LoudnessMeter outMeter = this.debugMeter;
        if (outMeter != null) {
            outMeter.firstStage.reset();
            outMeter.secondStage.reset();
            outMeter.sampleCount = 0;
            outMeter.energySum = 0.0;
            outMeter.blockCount = 0;
            outMeter.blockEnergies.clear();
        }
        CompressorState gate = this.compressorState;
        if (gate != null) {
            gate.reductionDb = 0.0;
        }
        BiquadFilter eq = this.filter;
        if (eq != null) {
            eq.reset();
        }
        GainSmoother smoother = this.gainSmoother;
        if (smoother != null) {
            // Gain jumps straight to the current target rather than ramping.
            smoother.value = this.settings.gainEnabled ? Math.pow(10.0, this.settings.gainDb / 20.0) : 1.0;
        }
        // Published levels read NaN until new audio is metered.
        this.momentaryLevel = Double.NaN;
        this.shortTermLevel = Double.NaN;
        this.samplesSinceReport = 0;
    }
}
