/*
 * Changes the speed, pitch and sample rate of PCM audio by passing it through a Sonic instance.
 * configure records the requested formats, and flush makes them active and either builds a new
 * Sonic or clears the existing one. queueInput appends frames and processes them, queueEndOfStream
 * pads the input with silence to flush out the tail, and getOutput drains the processed frames
 * into a reusable direct buffer. reset gives the fields their starting values (speed and pitch 1,
 * sample rate -1, empty buffers), and the other methods rely on those values.
 */
package unnamed;

import java.math.RoundingMode;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;

public final class SonicAudioProcessor implements AudioProcessor {
    public long totalInputBytes;
    public long totalOutputBytes;
    public boolean inputEnded;
    public AudioFormat inputFormat;
    public AudioFormat outputFormat;
    public AudioFormat activeInputFormat;
    public AudioFormat activeOutputFormat;
    public ByteBuffer buffer;
    public ByteBuffer outputBuffer;
    public float speed;
    public float pitch;
    public int requestedSampleRate;
    public boolean formatChanged;
    public Sonic stretch;

    @Override
    public AudioFormat configure(AudioFormat inputAudioFormat)
            throws UnhandledFormatException {
        int encoding = inputAudioFormat.encoding;
        // Only encodings 2 and 4 are accepted; any other encoding throws UnhandledFormatException.
        if (encoding != 2 && encoding != 4) {
            throw new UnhandledFormatException(inputAudioFormat);
        }
        // A requested rate of -1 keeps the input sample rate.
        int outputSampleRateHz =
                requestedSampleRate == -1 ? inputAudioFormat.sampleRate : requestedSampleRate;

        this.inputFormat = inputAudioFormat;
        this.outputFormat =
                new AudioFormat(outputSampleRateHz, inputAudioFormat.channelCount, encoding);
        // This makes the next active flush build a new Sonic for the new formats.
        formatChanged = true;
        return outputFormat;
    }

    @Override
    public boolean isActive() {
        // The processor is active when the output rate is known and speed or pitch is at least
        // 0.0001 away from 1, or when the rates differ. For example, a speed of 1.00005 counts as
        // 1.
        return outputFormat.sampleRate != -1
                && (!(Math.abs(speed - 1f) < 0.0001f)
                || !(Math.abs(pitch - 1f) < 0.0001f)
                || (outputFormat.sampleRate != inputFormat.sampleRate));
    }

    @Override
    public void flush(AudioStreamInfo streamInfo) {
        // An inactive flush only clears the output and the counters. It leaves stretch and the
        // active formats as they were.
        if (isActive()) {
            activeInputFormat = inputFormat;
            activeOutputFormat = outputFormat;

            if (formatChanged) {
                stretch = new Sonic(/* inputSampleRate= */ inputFormat.sampleRate,
                        /* inputChannelCount= */ inputFormat.channelCount, speed, pitch, /* outputSampleRateHz= */
        outputFormat.sampleRate, inputFormat.encoding == 4);
            } else if (stretch != null) {
                // The existing Sonic is reused by zeroing its counters and flushing its samples,
                // while keeping its speed and pitch.
                stretch.inputFrameCount = 0;
                stretch.outputFrameCount = 0;
                stretch.pitchFrameCount = 0;
                stretch.oldRatePosition = 0;
                stretch.newRatePosition = 0;
                stretch.remainingInputToCopyFrameCount = 0;
                stretch.prevPeriod = 0;
                stretch.accumulatedSpeedAdjustmentError = 0.0;
                stretch.samples.flush();
            }
        }
        outputBuffer = AudioProcessor.EMPTY_BUFFER;
        totalInputBytes = 0;
        totalOutputBytes = 0;
        inputEnded = false;
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        // An empty buffer returns early, so calling this with no data does not need a stretch. Any
        // real data needs one, which means a prior active flush.
        if (!inputBuffer.hasRemaining()) {
            return;
        }
        Sonic myStretch = Objects.requireNonNull(stretch);
        int i = inputBuffer.remaining();
        totalInputBytes += i;

        int inputNumBytes = inputBuffer.remaining();
        int inputChannelCount = myStretch.channelCount;
        SampleBuffer samples = myStretch.samples;

        // The frame count is the bytes divided by bytes per sample times channels. For example,
        // 4096 bytes of 2-byte stereo give 1024 frames.
        int frameCount = inputNumBytes / (samples.bytesPerSample() * inputChannelCount);
        samples.ensureCapacity(frameCount);
        samples.write(inputBuffer, inputNumBytes);
        myStretch.inputFrameCount += frameCount;
        myStretch.processStreamInput();
    }

    @Override
    public void queueEndOfStream() {
        Sonic myStretch = stretch;
        if (myStretch != null) {
            int inputFrameCount = myStretch.inputFrameCount;
            float sonicSpeed = myStretch.speed;
            float sonicPitch = myStretch.pitch;
            double rateTimesPitch = myStretch.rate * sonicPitch;
            int remainingInputToCopyFrameCount = myStretch.remainingInputToCopyFrameCount;
            // This estimates the total output the input should produce. Pending frames that are
            // not copied through are divided by speed/pitch, then the copied frames, the
            // accumulated error and the pitch frames are added, and the sum is divided by rate ×
            // pitch and rounded by adding 0.5. For example, speed 2, pitch 1, rate 1 and 1000
            // pending frames give 500.
            int outputFrameCount = myStretch.outputFrameCount
                    + (int) (((double) (inputFrameCount - remainingInputToCopyFrameCount) / (sonicSpeed / sonicPitch)
                    + remainingInputToCopyFrameCount + myStretch.accumulatedSpeedAdjustmentError
                    + myStretch.pitchFrameCount) / rateTimesPitch + 0.5);
            myStretch.accumulatedSpeedAdjustmentError = 0.0;
            SampleBuffer samples = myStretch.samples;
            // Twice maxRequired frames of silence are appended after the pending input, so
            // processStreamInput can consume all of the real frames.
            int silenceFrameCount = myStretch.maxRequired * 2;
            samples.ensureCapacity(silenceFrameCount + inputFrameCount);
            samples.zero(inputFrameCount * myStretch.channelCount, silenceFrameCount);
            myStretch.inputFrameCount = silenceFrameCount + myStretch.inputFrameCount;
            myStretch.processStreamInput();

            // Output beyond the estimate, which comes from the padding, is cut off. A negative
            // estimate becomes 0.
            if (myStretch.outputFrameCount > outputFrameCount) {
                myStretch.outputFrameCount = Math.max(outputFrameCount, 0);
            }
            // The pending counters are zeroed so the leftover silence is not processed later.
            myStretch.inputFrameCount = 0;
            myStretch.remainingInputToCopyFrameCount = 0;
            myStretch.pitchFrameCount = 0;
        }
        inputEnded = true;
    }

    @Override
    public boolean isEnded() {
        // The processor has ended only after queueEndOfStream and once every output frame has been
        // drained. Without a stretch it has ended straight away.
        if (!inputEnded) {
            return false;
        }
        Sonic myStretch = stretch;
        if (myStretch != null) {
            StateChecks.checkState(myStretch.outputFrameCount >= 0);
            int outputSampleCount = myStretch.outputFrameCount * myStretch.channelCount;
            return myStretch.samples.bytesPerSample() * outputSampleCount == 0;
        }
        return true;
    }

    @Override
    public ByteBuffer getOutput() {
        Sonic myStretch = stretch;
        if (myStretch != null) {
            SampleBuffer samples = myStretch.samples;
            int channelCount = myStretch.channelCount;
            StateChecks.checkState(myStretch.outputFrameCount >= 0);
            int outputSize = samples.bytesPerSample() * (myStretch.outputFrameCount * channelCount);
            if (outputSize > 0) {
                // The direct buffer grows only when it is too small; otherwise it is cleared and
                // reused.
                if (buffer.capacity() < outputSize) {
                    buffer =
                            ByteBuffer.allocateDirect(outputSize).order(ByteOrder.nativeOrder());
                } else {
                    ((Buffer) buffer).clear();
                }

                ByteBuffer buf = buffer;
                StateChecks.checkState(myStretch.outputFrameCount >= 0);
                // The number of frames read is limited by the room in the buffer. Since the buffer
                // was sized to outputSize, this is normally every output frame.
                int frameCount = Math.min(buf.remaining() / (samples.bytesPerSample() * channelCount),
                        myStretch.outputFrameCount);
                samples.read(buf, frameCount);
                myStretch.outputFrameCount -= frameCount;
                // The frames left after the read are moved to the start of the sample array.
                System.arraycopy(samples.array(), frameCount * channelCount, samples.array(), 0,
                        myStretch.outputFrameCount * channelCount);
                ((Buffer) buffer).flip();
                totalOutputBytes += outputSize;
                outputBuffer = buffer;
            }
        }

        // Output is handed out once. The next call returns EMPTY_BUFFER unless new frames have
        // arrived.
        ByteBuffer temp = outputBuffer;
        outputBuffer = AudioProcessor.EMPTY_BUFFER;
        return temp;
    }

    @Override
    public long getPlayoutDuration(long mediaDuration) {
        // Under 1024 output bytes the duration is estimated by dividing by speed. For example,
        // 10000 at speed 2 gives 5000.
        if (totalOutputBytes < 1024) {
            return (long) ((double) mediaDuration / speed);
        }

        long totalInputBytes = this.totalInputBytes;
        Sonic myStretch = stretch;
        // Input still pending in Sonic is excluded from the processed byte count.
        int pendingInputSampleCount = myStretch.inputFrameCount * myStretch.channelCount;
        long processedInputBytes = totalInputBytes -
                myStretch.samples.bytesPerSample() * pendingInputSampleCount;

        int outputSampleRate = this.activeOutputFormat.sampleRate;
        int inputSampleRate = this.activeInputFormat.sampleRate;
        long outputBytes = totalOutputBytes;
        // mediaDuration is scaled by output bytes over processed input bytes, rounding down. When
        // the sample rates differ, each side is also multiplied by the other side's rate. For
        // example, 1000 with 2000 output bytes and 4000 processed bytes gives 500.
        return outputSampleRate == inputSampleRate
                ? LogTags.scaleLargeValue(mediaDuration, outputBytes, processedInputBytes, RoundingMode.DOWN)
                : LogTags.scaleLargeValue(mediaDuration, outputBytes * inputSampleRate, processedInputBytes
        * outputSampleRate, RoundingMode.DOWN);
    }

    @Override
    public void reset() {
        speed = 1.0f;
        pitch = 1.0f;
        inputFormat = AudioFormat.NOT_SET;
        outputFormat = AudioFormat.NOT_SET;
        activeInputFormat = AudioFormat.NOT_SET;
        activeOutputFormat = AudioFormat.NOT_SET;
        outputBuffer = buffer = AudioProcessor.EMPTY_BUFFER;
        requestedSampleRate = -1;
        formatChanged = false;
        stretch = null;
        totalInputBytes = 0;
        totalOutputBytes = 0;
        inputEnded = false;
    }
}
