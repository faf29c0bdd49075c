/*
 * Defines the snapshot of the system caption settings and a CaptioningManager listener that sends
 * it. On each of the three change callbacks the listener asks CaptionWatcher for the current style
 * and passes the whole map to the watcher's primary function. Receivers therefore always get a
 * full snapshot, never just the one value that changed.
 */
package unnamed

import android.view.accessibility.CaptioningManager

/** The system caption settings that CaptionWatcher reports; a colour or edge is null when unset. */
class CaptionSettings(
    @JvmField val enabled: Boolean,
    @JvmField val fontScale: Float,
    @JvmField val foregroundColor: Int?,
    @JvmField val backgroundColor: Int?,
    @JvmField val edgeType: Int?,
    @JvmField val edgeColor: Int?,
)

/** Any change of the system caption settings sends them all again to CaptionWatcher's sink. */
class CaptionChangeListener(private val watcher: CaptionWatcher) : CaptioningManager.CaptioningChangeListener() {
    @Suppress("UNCHECKED_CAST")
    private fun report() {
        (watcher.primary as (Map<String, Any?>) -> Unit)(watcher.getCaptionStyle() as Map<String, Any?>)
    }

    override fun onEnabledChanged(enabled: Boolean) = report()

    override fun onUserStyleChanged(userStyle: CaptioningManager.CaptionStyle) = report()

    override fun onFontScaleChanged(fontScale: Float) = report()
}
