/*
 * Positions a single SurfaceView over a target area through its layout size plus translation and
 * scale, and supplies the bounds arithmetic for it. place is idempotent: a Placement equal to the
 * last one, compared by data-class equality, returns false without touching the view. Otherwise
 * the size goes through layout params only when it changed, which avoids a needless relayout.
 */
package unnamed

import android.content.Context
import android.view.SurfaceView
import android.view.ViewGroup
import kotlin.math.roundToInt

/** Where the overlay sits in its parent: the origin already scaled, the size and the scale. */
data class Placement(
  @JvmField val x: Int,
  @JvmField val y: Int,
  @JvmField val width: Int,
  @JvmField val height: Int,
  @JvmField val scaleX: Float,
  @JvmField val scaleY: Float,
)

data class Bounds(@JvmField val x: Int, @JvmField val y: Int, @JvmField val width: Int, @JvmField val height: Int)

object Geometry {
  /** Scales the bounds about their centre; a scale that isn't above 0 leaves them as they are. */
  @JvmStatic
  fun scaleBounds(bounds: Bounds, scale: Float): Bounds {
    // The negated comparison also catches NaN, which fails every comparison. For example, bounds
    // 100x50 at (10,10) with scale 0.5 become 50x25 at (35,22), where integer division rounds the
    // y offset 25/2 down to 12.
    if (!(scale > 0f) || scale == 1f) return bounds
    val width = (bounds.width * scale).roundToInt()
    val height = (bounds.height * scale).roundToInt()
    return Bounds(bounds.x + (bounds.width - width) / 2, bounds.y + (bounds.height - height) / 2, width, height)
  }
}

object OverlayState {
  /** Keeps the display monitor running even while the video fills the screen. */
  @JvmField var suppressPause = false
}

/** The one surface the engine draws into, moved over whichever LegatoVideoView is current. */
class SurfaceOverlay(context: Context) : SurfaceView(context) {
  @JvmField var bounds: Bounds? = null
  private var placement: Placement? = null

  init {
    // A top-left pivot makes the scale grow from the translated origin, which matches Placement's
    // x and y already being scaled.
    pivotX = 0f
    pivotY = 0f
  }

  /** Moves the overlay; false when it is already there. */
  fun place(next: Placement): Boolean {
    if (next == placement) return false
    placement = next
    bounds = Bounds(next.x, next.y, next.width, next.height)
    // When the view has no layout params yet, new ones are assigned even if the sizes already
    // match, hence the null test in the condition.
    val params = layoutParams ?: ViewGroup.LayoutParams(next.width, next.height)
    if (params.width != next.width || params.height != next.height || layoutParams == null) {
      params.width = next.width
      params.height = next.height
      layoutParams = params
    }
    translationX = next.x.toFloat()
    translationY = next.y.toFloat()
    scaleX = next.scaleX
    scaleY = next.scaleY
    return true
  }
}
