/*
 * Runnable whose mode, fixed at construction, picks one of two jobs on a shared LiveRecorder. In
 * the maintenance mode, every read and write of recorder and channel fields happens while
 * recorder.lock is held. Two per-channel timestamps pace the work: lastSeenAt for the log line and
 * startedAt for the re-plan. Each is reset to the current clock reading when its step fires, so
 * both intervals count from the last time that step ran.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

/*
 * Mode 0 closes and deletes the disk ring files queued for removal. Any other mode works under the
 * recorder's lock: at most once a minute it logs a transport-health line for the live ring (buffer
 * held, disk file size versus its cap, bytes written, free space, measured bitrate); when enabled it
 * updates the buffer setting; every 30 s it re-plans the channel from the free space plus the current
 * file's reserved bytes and applies the measured bitrate. Failures are logged, not thrown.
 */
public final class LiveRingTask implements Runnable {
    /**
     * 0 selects disk-ring cleanup, and every other value selects the locked maintenance pass.
     */
    public final int mode;
    public final LiveRecorder recorder;

    public LiveRingTask(LiveRecorder recorder, int mode) {
        this.mode = mode;
        this.recorder = recorder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LiveRecorder recorder = this.recorder;
        switch (this.mode) {
            case 0:
                // Polls until the queue yields null, so one run drains every ring queued so far.
                while (true) {
                    DiskRing diskFile = (DiskRing) recorder.diskRingQueue.poll();
                    if (diskFile != null) {
                        try {
                            // A failed close is ignored so the file is still deleted; the delete
                            // result is not checked either.
                            diskFile.raf.close();
                        } catch (IOException unused) {
                        }
                        diskFile.file.delete();
                    } else {
                        return;
                    }
                }
            default:
                try {
                    ReentrantLock reentrantLock = recorder.lock;
                    // The lock is taken before the try, so the finally unlock only runs once the
                    // lock is actually held.
                    reentrantLock.lock();
                    try {
                        LiveChannel liveChannel = recorder.channel;
                        if (liveChannel != null) {
                            // A null or stalled channel skips all three steps: logging,
                            // buffer-setting update and re-plan.
                            if (!liveChannel.stalled) {
                                // A single clock reading is used for every interval check and call
                                // below.
                                long now = ((Number) recorder.clock.invoke()).longValue();
                                // With lastSeenAt 0, a reading of 59999 skips the log and 60000
                                // logs and sets lastSeenAt to 60000.
                                if (now - liveChannel.lastSeenAt >= 60000L) {
                                    liveChannel.lastSeenAt = now;
                                    WindowState snapshot = liveChannel.buffer.getState();
                                    long channelId = liveChannel.channelId;
                                    // Subtraction binds tighter than the shift, so the byte span
                                    // is floored to MiB. For example, 5,767,168 bytes becomes 5.
                                    long heldMib = snapshot.endBytes - snapshot.startBytes >> 20;
                                    long secondsBack = (long) snapshot.secondsBack;
                                    // One decimal place, so 1,572,864 bytes prints as 1.5. The
                                    // decimal separator follows the default locale.
                                    String memoryMib = String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf(liveChannel.transport.heldBytes / 1048576.0d)}, 1));
                                    long memorySeconds = (long) snapshot.memorySeconds;
                                    DiskRing diskRing = liveChannel.diskRing;
                                    // Without a disk ring the file size is reported as 0.
                                    long fileMib = (diskRing != null ? diskRing.file.length() : 0L) >> 20;
                                    long capMib = liveChannel.buffer.config.diskBytes >> 20;
                                    // The recorder's running total and this channel's bytes are
                                    // added before the shift to MiB.
                                    long writtenMib = recorder.stats.diskWritten + liveChannel.diskBytesWritten >> 20;
                                    Long freeBytes = StorageUtils.freeBytes(recorder.cacheDir);
                                    // Unknown free space is logged as -1, since -1 shifted right
                                    // by 20 stays -1.
                                    long freeMib = (freeBytes != null ? freeBytes.longValue() : -1L) >> 20;
                                    Number bitrate = liveChannel.bitrateKbps;
                                    // The bitrate is truncated to a whole number of kbit/s.
                                    String bitrateText = bitrate != null ? (long) bitrate.doubleValue() + " kbit/s" : "bitrate not yet measured";
                                    String str = "live ring " + channelId + ": holds " + heldMib + " MiB, " + secondsBack + " s back (memory " + memoryMib + " MiB, " + memorySeconds + " s); disk " + liveChannel.profile.diskMode + ", file " + fileMib + " MiB of " + capMib + " MiB, written " + writtenMib + " MiB in all; free " + freeMib + " MiB; " + bitrateText;
                                    Log.i("LegatoLive", str);
                                }
                                if (recorder.ringEnabled) {
                                    RingState notificationHelper = recorder.state;
                                    StreamConfig streamConfig = (StreamConfig) notificationHelper.primary;
                                    // Replaces the state's primary StreamConfig with the result of
                                    // StreamConfig.copy, built from the current config and the
                                    // channel's nextJoinDelay at this moment.
                                    notificationHelper.primary = StreamConfig.copy(streamConfig, liveChannel.nextJoinDelay(now), null, null, 0, null, null, 254);
                                }
                                // startedAt serves as the time of the last re-plan, so this fires
                                // at most once per 30 s.
                                if (now - liveChannel.startedAt >= 30000L) {
                                    liveChannel.startedAt = now;
                                    DiskRing diskRing = liveChannel.diskRing;
                                    // The current file's capacity counts as available because it
                                    // is already reserved. For example, 2048 MiB free plus a 512
                                    // MiB ring passes 2560 MiB. Unknown free space passes null.
                                    long reservedBytes = diskRing != null ? diskRing.capacity : 0L;
                                    Long freeBytes = StorageUtils.freeBytes(recorder.cacheDir);
                                    Long available = freeBytes != null ? Long.valueOf(freeBytes.longValue() + reservedBytes) : null;
                                    liveChannel.replan(available, now);
                                    Number number = liveChannel.bitrateKbps;
                                    // The bitrate is read after replan. When measured, it becomes
                                    // the recorder default, and the ring is resized only under
                                    // low-latency settings.
                                    if (number != null) {
                                        double measuredBitrate = number.doubleValue();
                                        recorder.defaultBitrate = measuredBitrate;
                                        if (recorder.isLowLatency(liveChannel.settings)) {
                                            recorder.resizeRing(liveChannel, measuredBitrate, false);
                                        }
                                    }
                                }
                            }
                        }
                    } finally {
                        reentrantLock.unlock();
                    }
                } catch (Throwable th) {
                    // Catching Throwable keeps any failure from escaping run; it is logged as a
                    // warning instead.
                    Log.w("LegatoLive", "live buffer re-plan failed: " + th);
                }
        }
    }
}
