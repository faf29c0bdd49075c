/*
 * Caches decoded animation frames by index and rebuilds a requested frame into a target bitmap.
 * The constructor derives limits from the frame info and then calls computeSizes to map each frame
 * to a key frame. getFrame and renderFrame both start from findNearest, which walks back to the
 * nearest ready entry. renderFrame then replays the later frames through diskCache.put, or replays
 * from frame 0 when no entry fits. prefetch hands work to a background executor, guarded by the
 * prefetching flag.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AnimationFrameCache {

  public final AnimationSource source;
  public final DiskCacheStore diskCache;
  public final Logger3 pool;
  public final LazyHolder frameInfo;
  public final boolean allowPrefetch;
  public final int maxBytes;
  public final boolean animated;
  /**
   * Maps an index, after indexPool.wrap, to its CachedEntry; findNearest skips entries that are
   * pending or whose bitmap is no longer valid.
   */
  public final ConcurrentHashMap entries;
  public final Logger3 indexPool;
  public int lastIndex;
  public volatile BitmapReference lastBitmap;
  public volatile boolean prefetching;

  /**
   * Maps each frame index to the key frame it reuses; computeSizes replaces the whole map rather
   * than editing it.
   */
  public volatile Map sizeMap;

  public volatile Set keys;

  public volatile int frameCount;

  /**
   * Divides the header duration by the frame count as integers, then divides 1000 by that
   * quotient, never returning below 1: a duration of 2000 over 40 frames gives 50, and 1000 / 50 =
   * 20.
   */
  public static int frameDurationMs(LazyHolder frameInfo) {
      long rate = 1000L / (((AnimationHeader) frameInfo.header).duration / frameInfo.getFrameCount());
      return (int) (rate < 1L ? 1L : rate);
  }

  /**
   * Every held bitmap is closed before the map is emptied, so no entry is dropped while its bitmap
   * is still open.
   */
  public final void clear() {
    BitmapReference.closeSafely(lastBitmap);
    lastBitmap = null;

    Iterator iter = entries.values().iterator();
    while (iter.hasNext()) {
      CachedEntry entry = (CachedEntry) iter.next();
      entry.bitmap.close();
    }

      entries.clear();
      lastIndex = -1;
  }

  /**
   * Example: duration 1000, loop count 0, 10 frames and pool capacity at least 5. A step of 5
   * gives count 5 and scaledStep 2, so frames 1, 3 and 5 map to 0, 2 and 4. A step of 10 makes
   * every frame its own key.
   */
  public final void computeSizes(int step) {
    int duration = ((AnimationHeader) frameInfo.header).duration;
    int loops = frameInfo.getLoopCount();
    int minstep = 1;
    int total = duration * (loops < 1 ? 1 : loops);
    int frames = frameInfo.getFrameCount();
    int maxDuration = frameDurationMs(frameInfo);
    // A zero or negative step ends up as 1 after this cap.
    if (step > maxDuration)
        step = maxDuration;

    if (step >= 1)
        minstep = step;

    int capacity = pool.capacity;
    float count = total / 1000.0f * (minstep > capacity ? capacity : minstep);
    if (count < 0.0f)
        count = 0.0f;

    float totalCap = frames;
    // When count is zero, scaledStep is infinite, time % scaledStep equals time, and only frame 0
    // becomes a key frame.
    float scaledStep = totalCap / (count > totalCap ? totalCap : count);

    int lastKeyFrame = 0;
    Iterable range = MathUtils.until(0, frames);
    int mapCapacity = MapUtils.mapCapacity(CollectionUtils.collectionSizeOrDefault(range, 10));
    Map linkedHashMap = new LinkedHashMap(mapCapacity < 16 ? 16 : mapCapacity);

    // every frame maps to the last frame whose position falls on the step
    Iterator iter = range.iterator();
    while (iter.hasNext()) {
      Object key = iter.next();
      int time = ((Number) key).intValue();
      if ((int) (time % scaledStep) == 0) {
        lastKeyFrame = time;
      }
      linkedHashMap.put(key, lastKeyFrame);
    }

    sizeMap = linkedHashMap;
    // keys is written after sizeMap, so a reader in between sees the new map with the previous key
    // set.
    keys = ListUtils.toSet(sizeMap.values());
  }

  /**
   * Reuses the nearest ready cached frame when its index is below index, copying it into target if
   * target holds a different bitmap, then passes each later frame number with target's bitmap to
   * diskCache.put. Otherwise it clears target and replays from frame 0.
   */
  public final void renderFrame(int index, BitmapReference target) throws IOException {
    CachedFrame cached = findNearest(index);
    DiskCacheStore disk = diskCache;

      if (cached != null) {
          BitmapReference bmp = cached.bitmap.retain();
          if (bmp != null) {
              // start from the nearest earlier cached frame and draw only the frames after it
              reuse: {
                  try {
                      int lastFetched = cached.index;
                      // A cached frame at or after index cannot be advanced forward, so the
                      // retained bitmap is closed and the full replay below runs instead.
                      if (lastFetched >= index) {
                          break reuse;
                      }
                      Bitmap sourceBitmap = (Bitmap) bmp.getBitmap();
                      if (target.isValid() && !target.getBitmap().equals(sourceBitmap)) {
                          Canvas sourceCanvas = new Canvas((Bitmap) target.getBitmap());
                          sourceCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                          sourceCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
                      }
                      IntRange range = new IntRange(lastFetched + 1, index, 1);
                      Iterator iter = range.iterator();
                      while (iter.hasNext()) {
                          disk.put(((IntIterator) iter).nextInt(), (Bitmap) target.getBitmap());
                      }
                  } catch (Throwable t) {
                      // On failure the retained bitmap goes through closeSuppressed with the
                      // throwable, and then the throwable propagates.
                      try {
                          throw t;
                      } finally {
                          CloseableUtils.closeSuppressed(bmp, t);
                      }
                  }
                  bmp.close();
                  return;
              }
              bmp.close();
          }
      }

      if (target.isValid()) {
          Canvas canvas = new Canvas((Bitmap) target.getBitmap());
          canvas.drawColor(0, PorterDuff.Mode.CLEAR);
      }

      int frame = 0;
      IntRange range = new IntRange(frame, index, 1);
      Iterator iter = range.iterator();
      while (iter.hasNext()) {
          disk.put(((IntIterator) iter).nextInt(), (Bitmap) target.getBitmap());
      }
  }

  /**
   * Tries index, index - 1, index - 2 and so on, up to indexPool.capacity candidates (the frame
   * count), each passed through wrap. Returns the first entry that is present, not pending and
   * still valid, or null.
   */
  public final CachedFrame findNearest(int index) {
      Logger3 idxPool = indexPool;
      int frame = 0;

      int capacity = idxPool.capacity;
      IntRange range = new IntRange(frame, capacity, 1);
      Iterator iter = range.iterator();
      CachedEntry e;

      while (iter.hasNext()) {
          int i = index - ((IntIterator) iter).nextInt();
          int idx = idxPool.wrap(i);
          CachedEntry raw = (CachedEntry) this.entries.get(idx);
          e = raw == null || raw.pending ? null : raw;
          if (e != null) {
              boolean isAlive = e.bitmap.isValid();
              e = isAlive ? e : null;
          }
          if (e != null) {
              CachedFrame result = new CachedFrame(idx, e.bitmap);
              return result;
          }
      }
      return null;
  }

  public final AnimationHolder getFrame(int index) {
      CachedFrame nearest = findNearest(index);

      if (nearest != null) {
          BitmapReference selected = nearest.bitmap.clone();
          lastIndex = nearest.index;
          return new AnimationHolder(selected, 19, FrameSelection.NEAREST);
      }
      return new AnimationHolder(null, 19, FrameSelection.MISSING);
  }

   public final void prefetch(int index, int decodedIndex) {
      // && binds before ||, so the call returns when a prefetch is already running, or when
      // prefetch is allowed and either index is 0.
      if (allowPrefetch && (index == 0 || decodedIndex == 0) || prefetching) {
          return;
      }
      // Set before the task is queued; this method never clears it, so later calls return early
      // until the flag is reset elsewhere.
      prefetching = true;
      PrefetchTask task = new PrefetchTask(this, index, decodedIndex, 0);

      Background.EXECUTOR.execute(task);
   }

    public AnimationFrameCache(AnimationSource source,
                                DiskCacheStore diskCache,
                                Logger3 pool,
                                LazyHolder frameInfo,
                                int displayDensity,
                                boolean allowPrefetch,
                                boolean animated) {

        this.source = source;
        this.diskCache = diskCache;
        this.pool = pool;
        this.frameInfo = frameInfo;
        this.allowPrefetch = allowPrefetch;
        int totalFrames = frameDurationMs(frameInfo);
        int max = (totalFrames * displayDensity) / 1000;
        this.maxBytes = max < 1 ? 1 : max;
        this.animated = animated && frameInfo.getFrameCount() == 1;
        this.entries = new ConcurrentHashMap();
        this.indexPool = new Logger3(frameInfo.getFrameCount());
        this.lastIndex = -1;
        this.sizeMap = (Map) EmptyMap.INSTANCE;
        this.keys = (Set) EmptySet.INSTANCE;

        // Must follow the pool and frameInfo assignments, which computeSizes reads; passing
        // frameDurationMs means the step is never clamped.
        this.computeSizes(frameDurationMs(frameInfo));
        this.frameCount = (int) (this.maxBytes * 0.5F);
    }
}
