/*
 * Trims linear PCM audio: it skips a set number of encoder delay frames at the start and keeps the
 * newest bytes, up to paddingBuffer's length, held back until later input pushes them out.
 * configure arms pendingConfigure, onStarted then sizes the skip count and the buffer from the
 * frame counts, and queueInput skips and holds back; trimmedFrameCount tallies the frames removed.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class SilenceTrimmingProcessor extends AudioProcessorBase {
    public int encoderDelayFrames;
    public int encoderPaddingFrames;
    public byte[] paddingBuffer;
    public boolean pendingConfigure;
    public int remainingSkipBytes;
    public int endBufferSize;
    public long trimmedFrameCount;

    @Override
    public final boolean isEnded() {
        // Not finished while held bytes remain, since getOutput still has to emit them.
        return super.isEnded() && this.endBufferSize == 0;
    }

    @Override
    public final ByteBuffer getOutput() {
        int size;
        if (super.isEnded() && (size = this.endBufferSize) > 0) {
            ((Buffer) replaceOutputBuffer(size).put(this.paddingBuffer, 0, this.endBufferSize)).flip();
            this.endBufferSize = 0;
        }
        return super.getOutput();
    }

    @Override
    public final void queueInput(ByteBuffer byteBuffer) {
        int position = byteBuffer.position();
        int limit = byteBuffer.limit();
        int remaining = limit - position;
        if (remaining == 0) {
            return;
        }
        // Input is consumed until remainingSkipBytes reaches zero; while it stays positive this
        // call produces no output.
        int min = Math.min(remaining, this.remainingSkipBytes);
        this.trimmedFrameCount += min / this.inputAudioFormat.bytesPerFrame;
        this.remainingSkipBytes -= min;
        byteBuffer.position(position + min);
        if (this.remainingSkipBytes <= 0) {
            int inputLeft = remaining - min;
            // Output is everything held plus the new input minus one padding buffer's worth.
            // Example: buffer length 8, with 8 held and 10 new bytes, gives 10 output bytes, all 8
            // held ones and then 2 from input, after which the remaining 8 input bytes become the
            // new held tail.
            int outputSize = (this.endBufferSize + inputLeft) - this.paddingBuffer.length;
            ByteBuffer output = replaceOutputBuffer(outputSize);
            int fromEnd = Scaling.constrainValue(outputSize, 0, this.endBufferSize);
            output.put(this.paddingBuffer, 0, fromEnd);
            int fromInput = Scaling.constrainValue(outputSize - fromEnd, 0, inputLeft);
            byteBuffer.limit(byteBuffer.position() + fromInput);
            output.put(byteBuffer);
            byteBuffer.limit(limit);
            int leftover = inputLeft - fromInput;
            int newEndSize = this.endBufferSize - fromEnd;
            this.endBufferSize = newEndSize;
            byte[] end = this.paddingBuffer;
            // Moves the held bytes that were not written to the front before this call's leftover
            // input is appended.
            System.arraycopy(end, fromEnd, end, 0, newEndSize);
            byteBuffer.get(this.paddingBuffer, this.endBufferSize, leftover);
            this.endBufferSize += leftover;
            ((Buffer) output).flip();
        }
    }

    @Override
    public final long getAdjustedTimeUs(long timeUs) {
        // Subtracts the duration of the delay plus padding frames at the input sample rate,
        // clamped so the result is never negative.
        return Math.max(0L, timeUs - Scaling.framesToDurationUs(this.inputAudioFormat.sampleRate, this.encoderPaddingFrames + this.encoderDelayFrames));
    }

    @Override
    public final AudioFormat configure(AudioFormat inputAudioFormat) throws UnhandledFormatException {
        if (!Scaling.isEncodingLinearPcm(inputAudioFormat.encoding)) {
            throw new UnhandledFormatException(inputAudioFormat);
        }
        this.pendingConfigure = true;
        // With no delay and no padding there is nothing to trim, so NOT_SET is returned.
        return (this.encoderDelayFrames == 0 && this.encoderPaddingFrames == 0) ? AudioFormat.NOT_SET : inputAudioFormat;
    }

    @Override
    public final void onStarted(AudioStreamInfo audioStreamInfo) {
        if (this.pendingConfigure) {
            this.pendingConfigure = false;
            this.paddingBuffer = new byte[this.encoderPaddingFrames * this.inputAudioFormat.bytesPerFrame];
            this.remainingSkipBytes = this.encoderDelayFrames * this.inputAudioFormat.bytesPerFrame;
        }
        this.endBufferSize = 0;
    }

    @Override
    public final void queueEndOfStream() {
        if (this.pendingConfigure) {
            int size = this.endBufferSize;
            if (size > 0) {
                this.trimmedFrameCount += size / this.inputAudioFormat.bytesPerFrame;
            }
            this.endBufferSize = 0;
        }
    }

    @Override
    public final void onReset() {
        this.paddingBuffer = Scaling.EMPTY_BYTE_ARRAY;
    }
}
