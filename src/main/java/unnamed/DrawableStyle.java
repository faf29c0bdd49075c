package unnamed;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

public final class DrawableStyle {
  public static final byte[] EMPTY_HEADER = {0, 0, 1};

  /**
   * Whether the color filter should be applied to the targets.
   */
  public boolean enabled;

  /**
   * The color filter to apply, or a byte array while bytes are being appended.
   */
  public Object buffer;

  /**
   * The opacity to apply; -1 leaves it unchanged.
   */
  public int alpha;

  /**
   * The dither mode to apply; -1 leaves it unchanged. Also the used length of the byte buffer.
   */
  public int dither;

  /**
   * The filter bitmap mode to apply; -1 leaves it unchanged.
   */
  public int filterBitmap;

  public DrawableStyle() {
    alpha = -1;
    dither = -1;
    filterBitmap = -1;
  }

  public void applyTo(Drawable target) {
    // A null target is a no-op.
    if (target == null) {
      return;
    }

    if (alpha != -1) {
      target.setAlpha(alpha);
    }
    if (enabled) {
      // mutate() before setting the filter keeps it from reaching other drawables that share
      // state.
      target.mutate();
      target.setColorFilter((ColorFilter) buffer);
    }
    if (dither != -1) {
      target.setDither(dither != 0);
    }
    if (filterBitmap != -1) {
      target.setFilterBitmap(filterBitmap != 0);
    }
  }

  /** Appends {@code data[offset, limit)} to the byte buffer while enabled, growing it as needed. */
  public void appendBytes(byte[] data, int offset, int limit) {
    if (!enabled) {
      return;
    }
    // dither serves as the used length here.
    int length = limit - offset;
    byte[] current = (byte[]) buffer;
    int required = dither + length;
    if (current.length < required) {
      // Grows to double the required size: 10 used, 8 added, 16 capacity gives 36.
      buffer = Arrays.copyOf(current, required * 2);
    }
    System.arraycopy(data, offset, (byte[]) buffer, dither, length);
    dither += length;
  }

  public DrawableStyle(int variant) {}
}
