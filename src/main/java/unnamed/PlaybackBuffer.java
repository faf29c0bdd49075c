/*
 * Keeps timed samples behind a moving start index and places a requested age relative to a
 * retention window. The window bounds come from now, the config limits, floor and an optional
 * pause point. trim advances firstIndex past samples before the window end, and setLimit changes a
 * limit and then trims. getSnapshotAt and getState binary-search the live part of samples.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class PlaybackBuffer {
  public BufferConfig config;
  public long floor;
  public ArrayList samples;
  public Long latestPts;
  public Long pausedAt;
  public long now;
  /**
   * Samples before this index count as removed; trim advances it and compacts the list only
   * occasionally.
   */
  public int firstIndex;

  public final void trim() {
    long windowStart = getWindowStart();
    // The cutoff equals what getWindowEnd returns.
    long cutoff = Math.min(
      windowStart,
      pausedAt == null ? now : Math.max(pausedAt.longValue(), now - config.diskBytes)
    );

    while (firstIndex < samples.size()) {
      SegmentRange sample = (SegmentRange) samples.get(firstIndex);

      long pts = sample.offset;
      if (pts < cutoff
          || !(sample.pts >= Double.NEGATIVE_INFINITY)) {
        firstIndex++;
      } else {
        break;
      }
    }

      // drop the consumed head once it makes up most of the list
      if (firstIndex > 1024 && firstIndex * 2 > samples.size()) {
          samples = new ArrayList(samples.subList(firstIndex, samples.size()));
          firstIndex = 0;
      }
  }

  public final SampleSnapshot getSnapshotAt(double age) {
    Long l = latestPts;
    if (samples.size() <= firstIndex || l == null) {
      return null;
    } else {
      // non-finite ages count as zero; times run on a 90 kHz clock
      double finiteAge = !(Math.abs(age) <= Double.MAX_VALUE) ? 0.0 : age;
      // Age 2 with latestPts 900000 gives a target of 720000. The search below finds the first
      // sample whose pts is above the target; one step back is the last sample at or below it,
      // clamped to firstIndex.
      double target = l.longValue() - Math.max(0.0, finiteAge) * 90000.0;
      int low = firstIndex;
      int high = samples.size();
      while (low < high) {
        int mid = low + high >>> 1;
        SegmentRange probe = (SegmentRange) samples.get(mid);
        if (probe.pts > target) {
          high = mid;
        } else {
          low = mid + 1;
        }
      }
      low--;
      int index = low < firstIndex ? firstIndex : low;

      SegmentRange sample = (SegmentRange) samples.get(index);
      long pts = sample.offset;
      long duration = sample.start;
      double offset = Math.round((l.longValue() - sample.pts) / 90000D * 1000) / 1000.0;
      SampleLocation loc = SampleLocation.MEMORY;

      // getWindowEnd never exceeds getWindowStart, so GONE is tested first and DISK covers the
      // span between the two.
      if (pts < now) {
        if (pts < getWindowEnd()) {
          loc = SampleLocation.GONE;
        } else if (pts < getWindowStart()) {
          loc = SampleLocation.DISK;
        }
      }

      return new SampleSnapshot(pts, duration, offset, loc);
    }
  }

  public final long getWindowStart() {
    long retentionStart = now - config.memoryBytes;
    // Example: now 1000, memoryBytes 300 and floor 800 give 800; the result is never negative.
    long maxA = Math.max(retentionStart, floor);
    return Math.max(0, maxA);
  }

  public final long getWindowEnd() {
    long windowStart = getWindowStart();
    long liveEdge = pausedAt == null ? now : Math.max(pausedAt.longValue(), now - config.diskBytes);
    return Math.min(windowStart, liveEdge);
  }

  public final void setLimit(long limit) {
    boolean paused = pausedAt != null;
    long clampedLimit = Math.max(0, limit);
    config = BufferConfig.copy(config, 0L, clampedLimit, 13);
    // A pause survives only if one was active and the new limit is positive, and in that case it
    // restarts at now.
    if (paused && clampedLimit > 0L) {
      pausedAt = now;
    } else {
      pausedAt = null;
    }
    trim();
  }

  public final WindowState getState() {
    Long l = latestPts;
    long end = getWindowEnd();
    long duration = now;
    SegmentRange first = (SegmentRange) CollectionsKt.getOrNull(samples, firstIndex);
    long windowStart = getWindowStart();

    // Finds the first sample from firstIndex whose offset is at or after the window start; the
    // search assumes offsets ascend.
    int idx = firstIndex;
    int limit = samples.size();
    while (idx < limit) {
      int i = idx + limit >>> 1;
      SegmentRange probe = (SegmentRange) samples.get(i);
      if (probe.offset >= windowStart) {
        limit = i;
      } else {
        idx = i + 1;
      }
    }

    SegmentRange oldestRetained = idx < samples.size() ? (SegmentRange) samples.get(idx) : null;
    // lagging means a pause has pulled the window end below its start.
    boolean lagging = (pausedAt != null && end < windowStart) ? true : false;
    double posTime = 0.0;
    if (l != null && first != null) {
      posTime = Math.max(0.0, (l.longValue() - first.pts) / 90000.0);
    }

    posTime = Math.round(posTime * 1000) / 1000.0;

    double latency = 0.0;
    if (oldestRetained != null && l != null) {
      latency = Math.max(0.0, (l.longValue() - oldestRetained.pts) / 90000.0);
    }

    latency = Math.round(latency * 1000) / 1000.0;
    return new WindowState(posTime, latency, lagging, end, duration);
  }

}
