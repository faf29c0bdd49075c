package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

/**
 * A size that ignores the bounds and always returns the same pixel value.
 */
public final class FixedPixelSize implements SizeProvider {
  public final float size;

  public FixedPixelSize(float size) {
    this.size = size;
  }

  @Override
  public final float getSize(RectF bounds) {
    return this.size;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other)
      return true; 
    if (!(other instanceof FixedPixelSize))
      return false; 
    FixedPixelSize that = (FixedPixelSize)other;
    return (this.size == that.size);
  }

  @Override
  public final int hashCode() {
    return Arrays.hashCode(new Object[] { Float.valueOf(this.size) });
  }

  /**
   * Example: 12.5f prints as "12.5px".
   */
  @Override
  public final String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(this.size);
    stringBuilder.append("px");
    return stringBuilder.toString();
  }
}
