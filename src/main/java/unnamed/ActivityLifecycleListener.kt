/*
 * Mirrors the picture-in-picture mode into PipModule's pipActive, then sends JavaScript that
 * stored value as inPip.
 */
package unnamed

import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer

// kind 2: the picture-in-picture mode of PipModule's activity changed.
class ActivityLifecycleListener(val kind: Int, val owner: PipModule) : Consumer<PictureInPictureModeChangedInfo> {
  override fun accept(info: PictureInPictureModeChangedInfo) {
    owner.pipActive = info.isInPictureInPictureMode
    owner.sendEvent("onPipMode", mapOf("inPip" to owner.pipActive))
  }
}
