/*
 * Serves a live channel to the player straight from the recorder's ring. open parses the channel
 * id and optional back seconds, checks that the channel is current, picks a start position and
 * installs a Playhead on the channel. read then copies what lies between that playhead and the
 * ring's newest byte, waiting on stateChanged when it has caught up. All access to the channel and
 * ring is under recorder.lock, and close removes the playhead only if it is still this source's.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The player's source for a live channel: legato-live://ring/{channel}/{n}.ts, read from the
 * recorder's ring. It starts at the newest keyframe, or with back={seconds} at the keyframe that
 * far behind live, and then follows the recorder as it writes. Its position is the channel's
 * playhead, which tells the recorder how far behind live the player is.
 */
public final class RingDataSource implements DataSource {
    public final LiveRecorder recorder;
    public Uri uri;
    public LiveChannel channel;
    public Playhead playhead;

    public RingDataSource(LiveRecorder recorder) {
        this.recorder = recorder;
    }

    /**
     * Hands every new source the same recorder, so all sources read one ring under one lock.
     */
    public static final class Factory implements DataSource.Factory {
        public final LiveRecorder recorder;

        public Factory(LiveRecorder recorder) {
            this.recorder = recorder;
        }

        @Override
        public DataSource createDataSource() {
            return new RingDataSource(recorder);
        }
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        // The host is "ring", so the first path segment is the channel id; a non-number throws
        // NumberFormatException.
        long channelId = Long.parseLong(uri.getPathSegments().get(0));
        String back = uri.getQueryParameter("back");
        ReentrantLock lock = recorder.lock;
        lock.lock();
        try {
            LiveChannel current = recorder.channel;
            if (current == null || current.channelId != channelId || current.stopped) {
                throw new IOException("live channel " + channelId + " is not recorded");
            }
            PlaybackBuffer buffer = current.buffer;
            SampleSnapshot sample = buffer.getSnapshotAt(back != null ? Double.parseDouble(back) : 0.0);
            // A keyframe still in the ring starts playback there, lifted to the oldest readable
            // byte; a missing or GONE one starts at live, buffer.now.
            long position = sample != null && sample.location != SampleLocation.GONE
                    ? Math.max(sample.start, buffer.getWindowEnd()) : buffer.now;
            channel = current;
            playhead = new Playhead(position);
            // Installing the playhead on the channel lets the recorder see how far behind live
            // this reader is.
            current.playhead = playhead;
        } finally {
            lock.unlock();
        }
        // A live stream has no known length.
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        ReentrantLock lock = recorder.lock;
        lock.lock();
        try {
            // The loop exits only by returning bytes, ending the input or throwing.
            while (true) {
                LiveChannel current = channel;
                // A channel closed or replaced ends this stream.
                if (current == null || recorder.channel != current || current.stopped) {
                    return C.RESULT_END_OF_INPUT;
                }
                PlaybackBuffer ring = current.buffer;
                // A reader that the ring left behind goes on at the oldest byte it holds.
                long position = Math.max(playhead.position, ring.getWindowEnd());
                // Playhead 1000, window end 1500, now 4000, length 1024: reading starts at 1500,
                // 2500 bytes are available, 1024 are copied and the playhead becomes 2524.
                long available = ring.now - position;
                if (available > 0L) {
                    int count = (int) Math.min(length, available);
                    if (!current.read(position, buffer, offset, count)) {
                        // A failed read restarts from the window start and loops rather than
                        // returning an error.
                        playhead.position = ring.getWindowStart();
                        continue;
                    }
                    playhead.position = position + count;
                    return count;
                }
                StreamState stream = (StreamState) recorder.state.secondary;
                // A halted upstream for this channel becomes an error, so the player does not wait
                // forever for bytes that will not come.
                if (stream.halted && Objects.equals(stream.channelKey, String.valueOf(current.channelId))) {
                    throw new IOException("live channel " + current.channelId + ": the upstream failed");
                }
                // The 250 ms limit makes the loop recheck even without a signal, noticing new
                // bytes, a halt or a closed channel.
                recorder.stateChanged.await(250L, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() {
        LiveChannel current = channel;
        if (current != null) {
            recorder.lock.lock();
            try {
                // A newer source may already have replaced the playhead; only this source's own
                // playhead is cleared.
                if (current.playhead == playhead) {
                    current.playhead = null;
                }
            } finally {
                recorder.lock.unlock();
            }
        }
        // Later reads see a null channel and end the input.
        channel = null;
    }
}
