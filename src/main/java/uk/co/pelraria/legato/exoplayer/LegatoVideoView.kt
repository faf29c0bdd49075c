/*
 * Gives the shared video surface a slot in the React layout and keeps subtitles drawn over it. On
 * attach a view registers with SurfaceSwitcher, makes sure the overlay is in its activity's
 * window, and requests a switch from the current view to itself. On detach it either completes a
 * switch that was waiting on it or asks for a switch to no view. showCues and restyleSubs read
 * PlayerHooks and CaptionStyleStore on every call rather than caching a look.
 */
package uk.co.pelraria.legato.exoplayer

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.media3.ui.SubtitleView
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.viewevent.EventDispatcher
import expo.modules.kotlin.views.ExpoView
import unnamed.CaptionStyleStore
import unnamed.PlayerHooks
import unnamed.SurfaceOverlay
import unnamed.SurfaceRef
import unnamed.SurfaceSwitcher

/**
 * A place for the video in the JavaScript layout. The video itself is SurfaceSwitcher's one
 * overlay, moved over the view that mounted last; onShown tells JavaScript once the view that has
 * the video has drawn. The subtitles show over it in the current look.
 */
class LegatoVideoView(context: Context, appContext: AppContext) : ExpoView(context, appContext) {
  private val onShown by EventDispatcher()

  /** Whether the overlay is (or is about to be) over this view. */
  internal var current = false

  /**
   * Cleared on each attach, so onShown can fire at most once per attachment, on the first draw
   * after it.
   */
  internal var drawnSinceAttached = false
    private set

  private val subtitles = SubtitleView(context)

  init {
    // A ViewGroup skips onDraw by default; without this call onDraw, and so tellShown, would never
    // run.
    setWillNotDraw(false)
    addView(subtitles, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    // A view mounted after a style change starts in the current look and cues, because restyleSubs
    // also calls showCues.
    restyleSubs()
  }

  /** The player's cues, laid out for the look (none while the look hides them). */
  internal fun showCues() {
    val applier = CaptionStyleStore.applier()
    val cues = PlayerHooks.cues
    @Suppress("UNCHECKED_CAST")
    subtitles.setCues(
      when {
        // With no stored look, cues pass through exactly as the player gave them.
        applier == null -> cues
        // The cast is needed because adjustCues returns List<*>.
        applier.isEnabled() -> applier.adjustCues(cues) as List<androidx.media3.common.text.Cue>
        else -> emptyList()
      }
    )
  }

  /** The look set last, or the system's caption settings when none is. */
  internal fun restyleSubs() {
    val applier = CaptionStyleStore.applier()
    if (applier == null) {
      subtitles.setUserDefaultStyle()
      subtitles.setUserDefaultTextSize()
    } else if (applier.style.applyEmbeddedStyles) {
      applier.applyEmbeddedStyle(subtitles)
    } else {
      applier.applyBaseStyle(subtitles)
    }
    // Cues are set again because the new look can change which cues show and how they are laid
    // out.
    showCues()
  }

  internal fun tellShown() {
    onShown(mapOf())
  }

  fun describe(): String = "video#${System.identityHashCode(this).toString(16)} ${width}x$height"

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    drawnSinceAttached = false
    SurfaceSwitcher.listeners.add(this)
    addOverlay()
    // The switch goes from whichever view holds the surface now, possibly null, to this one, so
    // the view mounted last wins.
    SurfaceSwitcher.requestSwitch(SurfaceRef(SurfaceSwitcher.currentView, this))
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    SurfaceSwitcher.listeners.remove(this)
    // Posting runs applyPending after this detach call has returned, not while it is still in
    // progress.
    val pending = SurfaceSwitcher.pendingSwitch
    if (pending != null && pending.from === this) {
      // The switch that waited for this view to go runs once it has gone.
      Handler(Looper.getMainLooper()).post { SurfaceSwitcher.applyPending(pending) }
    } else if (SurfaceSwitcher.currentView === this) {
      // This view held the surface and no switch was waiting on it, so the request is a switch to
      // no view.
      SurfaceSwitcher.requestSwitch(SurfaceRef(this, null))
    }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (!drawnSinceAttached) {
      drawnSinceAttached = true
      // Only the view holding the surface reports. A view that draws first while another view
      // holds the surface has already set drawnSinceAttached, so it sends no onShown for this
      // attachment.
      if (current && SurfaceSwitcher.currentView === this) tellShown()
    }
  }

  /**
   * The first view brings the shared overlay into its window, behind the app's content; so does
   * the first view of a new activity, whose window the old overlay isn't in.
   */
  private fun addOverlay() {
    // An overlay that is still in a window is reused; one whose window has gone is replaced.
    if (SurfaceSwitcher.overlay?.isAttachedToWindow == true) return
    // The view's context may not be an Activity, so the app's current activity is tried next; with
    // neither, no overlay is added.
    val root = (context as? Activity ?: appContext.currentActivity)?.findViewById<ViewGroup>(android.R.id.content) ?: return
    val overlay = SurfaceOverlay(root.context)
    // Index 0 places it before the content's other children, with 1-by-1 layout params.
    root.addView(overlay, 0, ViewGroup.LayoutParams(1, 1))
    SurfaceSwitcher.overlay = overlay
    // A session that already exists is attached to the new overlay straight away.
    SurfaceSwitcher.session?.let { SurfaceSwitcher.attach(it) }
  }
}
