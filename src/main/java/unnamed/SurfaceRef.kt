/*
 * Links views and the player to SurfaceSwitcher and PlayerHooks: a pre-draw listener re-lays out
 * the surface before every frame, and a player listener flags the first rendered frame and
 * forwards subtitle cues. SurfaceRef only carries the old and new targets of a switch.
 */
package unnamed

import android.view.ViewTreeObserver
import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup

/** A switch of the shared surface from one video view to another (either may be null). */
class SurfaceRef(@JvmField val from: Any?, @JvmField val to: Any?)

/** Follows the current view on every draw. */
class PreDrawListener : ViewTreeObserver.OnPreDrawListener {
  override fun onPreDraw(): Boolean {
    SurfaceSwitcher.updateSurfaceLayout()
    // Returning true lets the frame draw; false would cancel it.
    return true
  }
}

/** Marks the surface attached once the engine has drawn a frame into it, and shows its cues. */
class AttachListener : Player.Listener {
  override fun onRenderedFirstFrame() {
    SurfaceSwitcher.attached = true
  }

  override fun onCues(cueGroup: CueGroup) {
    // The cues are stored before the hook runs, so the hook reads the new group.
    PlayerHooks.cues = cueGroup.cues
    PlayerHooks.primaryHook?.invoke()
  }
}
