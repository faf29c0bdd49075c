/*
 * A Runnable that writes a byte array into a pipe's write end at no more than 3200 bytes per 100
 * ms, then closes it so the reader sees end of stream.
 */
package unnamed;

import android.os.ParcelFileDescriptor;

import kotlin.io.CloseableKt;

/**
 * Feeds audio to the recognizer through a pipe, as a live microphone would.
 */
public final class SpeechAudioFeed implements Runnable {
    /**
     * Stored as Object; run casts them back to the descriptor and the byte array.
     */
    public final Object primary;
    public final Object secondary;

    public SpeechAudioFeed(ParcelFileDescriptor fd, byte[] bytes) {
        this.primary = fd;
        this.secondary = bytes;
    }

    @Override
    public final void run() {
        // Writes the bytes in chunks of 3200, pausing 100 ms between chunks; failures are ignored.
        ParcelFileDescriptor fd = (ParcelFileDescriptor) primary;
        byte[] bytes = (byte[]) secondary;
        try {
            // Because of the sleeps, run blocks its thread for about 100 ms per chunk.
            ParcelFileDescriptor.AutoCloseOutputStream stream = new ParcelFileDescriptor.AutoCloseOutputStream(fd);
            try {
                int written = 0;
                while (written < bytes.length) {
                    // For 8000 bytes this writes 3200, 3200 and 1600, with three sleeps of
                    // about 300 ms in all. An empty array writes nothing and just closes.
                    int chunkLen = Math.min(3200, bytes.length - written);
                    // A write blocks while the pipe is full and throws once the reader has closed
                    // its end; either failure ends in the outer catch.
                    stream.write(bytes, written, chunkLen);
                    written += chunkLen;
                    // The pause also follows the last chunk.
                    Thread.sleep(100);
                }
            } catch (Throwable throwable) {
                // The stream is closed with the failure attached before it is rethrown,
                // and the outer catch then swallows it.
                try {
                    throw throwable;
                } finally {
                    try {
                        CloseableKt.closeFinally(stream, throwable);
                    } catch (Throwable ignore) {
                    }
                }
            }
            // Closing an AutoCloseOutputStream also closes the descriptor it wraps.
            stream.close();
        } catch (Throwable ignore) {
        }
    }
}
