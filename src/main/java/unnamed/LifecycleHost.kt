/*
 * A host lets callers subscribe and unsubscribe a Consumer that receives each
 * PictureInPictureModeChangedInfo.
 */
package unnamed

import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer

// An activity that reports its picture-in-picture mode changes.
interface LifecycleHost {
  fun addListener(listener: Consumer<PictureInPictureModeChangedInfo>)

  fun removeListener(listener: Consumer<PictureInPictureModeChangedInfo>)
}
