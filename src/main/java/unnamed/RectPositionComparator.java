/*
 * Orders focusable items by their bounds in reading order. A lower top comes first, then the left
 * edge decides, then a smaller bottom, then the right edge. Horizontal comparisons flip when
 * rightToLeft is set, while vertical ones do not. Two reused Rect fields hold the bounds during
 * each compare, so one instance cannot serve two comparisons at the same time.
 */
package unnamed;

import android.graphics.Rect;

import java.util.Comparator;

public final class RectPositionComparator implements Comparator {
    public final FocusCallback callback;
    public final Rect firstRect = new Rect();
    public final Rect secondRect = new Rect();
    public final boolean rightToLeft;

    public RectPositionComparator(boolean rightLeft, FocusCallback callback) {
        this.rightToLeft = rightLeft;
        this.callback = callback;
    }

    @Override
    public int compare(Object firstObj, Object secondObj) {
        this.callback.getClass();
        ((FocusableItem) firstObj).getBounds(this.firstRect);
        ((FocusableItem) secondObj).getBounds(this.secondRect);
        boolean ltr = !this.rightToLeft;
        if (this.firstRect.top >= this.secondRect.top) {
            if (this.firstRect.top <= this.secondRect.top) {
                if (this.firstRect.left < this.secondRect.left) {
                    // For equal tops with lefts 5 and 20, left-to-right returns -1 and
                    // right-to-left returns 1.
                    return ltr ? -1 : 1;
                } else if (this.firstRect.left > this.secondRect.left) {
                    return ltr ? 1 : -1;
                } else if (this.firstRect.bottom < this.secondRect.bottom) {
                    // The bottom tie-break ignores direction: with equal top and left, the rect
                    // with the smaller bottom comes first in both directions.
                    return -1;
                } else {
                    if (this.firstRect.bottom <= this.secondRect.bottom) {
                        if (this.firstRect.right < this.secondRect.right) {
                            return ltr ? -1 : 1;
                        } else if (this.firstRect.right <= this.secondRect.right) {
                            // Returns 0 only when all four edges are equal.
                            return 0;
                        } else {
                            return ltr ? 1 : -1;
                        }
                    } else {
                        return 1;
                    }
                }
            } else {
                return 1;
            }
        } else {
            return -1;
        }
    }
}
