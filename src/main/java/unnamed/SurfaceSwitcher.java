/*
 * Keeps static state for moving one shared video surface overlay between LegatoVideoView
 * instances. requestSwitch merges a new request with any pending one and defers it while the
 * source view is still attached; applyPending later applies it only if it is still the pending
 * one. applySwitch moves the pre-draw listener to the target view and places the overlay over it,
 * or parks the overlay just off-screen when there is no target, then logs the switch on the
 * session. updateSurfaceLayout derives the overlay's position, size and scale from the current
 * view's window location and its ancestors' scales, and attach connects a player session to the
 * overlay.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.LinkedHashSet;

import kotlin.Unit;
import kotlin.math.MathKt;

import uk.co.pelraria.legato.exoplayer.LegatoVideoView;

public abstract class SurfaceSwitcher {
    public static LiveStreamPlayer session;
    public static boolean attached;
    public static SurfaceOverlay overlay;
    public static float scale;
    public static LegatoVideoView currentView;
    public static ViewTreeObserver preDrawObserver;
    public static SurfaceRef pendingSwitch;
    public static final Object lock = new Object();
    public static final LinkedHashSet listeners;
    public static final PreDrawListener preDrawListener;
    public static final int[] windowLocation;
    public static final int[] parentLocation;
    public static final AttachListener attachListener;

static {
        listeners = new LinkedHashSet();
        preDrawListener = new PreDrawListener();
        windowLocation = new int[2];
        parentLocation = new int[2];
        attachListener = new AttachListener();
        // Loading the class installs two hook actions on PlayerHooks.
        PlayerHooks.primaryHook = new HookAction(7);
        PlayerHooks.secondaryHook = new HookAction(8);
    }

    public static void requestSwitch(SurfaceRef replacement) {
            Object to = replacement.to;
            SurfaceRef pending = pendingSwitch;
            LegatoVideoView stale = null;
            pendingSwitch = null;
            LegatoVideoView from;
            // The pending switch's source wins over the replacement's, so a chain of quick
            // requests still waits for the first source; for example, pending A to B followed by B
            // to C becomes A to C, and B is marked not current.
            if (pending == null || (from = (LegatoVideoView) pending.from) == null) {
                from = (LegatoVideoView) replacement.from;
            }

            if (pending != null) {
                LegatoVideoView pendingTo = (LegatoVideoView) pending.to;
                if (pendingTo != null) {
                    if (pendingTo != to) {
                        stale = pendingTo;
                    }
                    if (stale != null) {
                        stale.setCurrent$legato_exoplayer_release(false);
                    }
                }
            }

            SurfaceRef current = new SurfaceRef(from, to);
            LegatoVideoView toView = (LegatoVideoView) to;
            // wait for the old view to go away before switching while it is still attached
            if (toView != null && from != null && from.isAttachedToWindow()) {
                // The target is marked current while the switch is held, and applyPending applies
                // it later only if no newer request has replaced it.
                toView.setCurrent$legato_exoplayer_release(true);
                pendingSwitch = current;
                String whatToLog = "switch to=" + toView.describe() + " waits for " + from.describe() + " to go";
                if (Log.isLoggable("LegatoZap", 3)) {
                    Log.d("LegatoZap", "surface " + whatToLog + " t=" + SystemClock.elapsedRealtime());
                }
                return;
            }
            // With no target, no source, or a detached source, the switch happens immediately.
            applySwitch(current);
    }

    public static void applySwitch(SurfaceRef target) {
        LegatoVideoView from = (LegatoVideoView) target.from;
        if (from != null) {
            // The old view is cleared as current before the listener moves, so no two views stay
            // marked current through this path.
            from.setCurrent$legato_exoplayer_release(false);
        }

        ViewTreeObserver observer = preDrawObserver;
        PreDrawListener listener = preDrawListener;
        if (observer != null) {
            // A dead observer has handed its listeners on to the window's observer, which the
            // view now returns.
            if (!observer.isAlive()) {
                observer = currentView != null ? currentView.getViewTreeObserver() : null;
            }

            if (observer != null) {
                observer.removeOnPreDrawListener(listener);
            }
        }

        // Both references are cleared before possibly being set again, so a null target leaves no
        // view tracked.
        preDrawObserver = null;
        currentView = null;
        LegatoVideoView to = (LegatoVideoView) target.to;
        if (to != null) {
            to.setCurrent$legato_exoplayer_release(true);
            currentView = to;
            ViewTreeObserver viewTreeObserver = to.getViewTreeObserver();
            // The listener is added to the new view's observer, and that observer is remembered so
            // the next switch can remove it.
            viewTreeObserver.addOnPreDrawListener(listener);
            preDrawObserver = viewTreeObserver;
            // The overlay is placed at once instead of waiting for the first pre-draw callback.
            updateSurfaceLayout();
            // A view that has already drawn since attaching is told right away that it is shown.
            if (to.getDrawnSinceAttached$legato_exoplayer_release()) {
                to.tellShown$legato_exoplayer_release();
            }
        } else {
            SurfaceOverlay surfaceOverlay = overlay;
            if (surfaceOverlay != null) {
                Bounds bounds = surfaceOverlay.bounds;
                int width;
                if (bounds != null) {
                    width = bounds.width;
                } else {
                    width = surfaceOverlay.getWidth();
                }

                int offset;
                // A width below 1 counts as 1; width 0 gives offset 17 and x -17, and width 1080
                // gives x -1096, so the overlay lies fully left of its parent with 16 to spare.
                if (width < 1) {
                    offset = 1;
                } else {
                    offset = width;
                }
                offset += 16;
                int placedWidth = width < 1 ? 1 : width;

                Bounds currentBounds = surfaceOverlay.bounds;
                int height;
                if (currentBounds != null) {
                    height = currentBounds.height;
                } else {
                    height = surfaceOverlay.getHeight();
                }
                int placedHeight = height < 1 ? 1 : height;

                // park the overlay just off-screen to the left
                surfaceOverlay.place(new Placement(-offset, 0, placedWidth, placedHeight, 1.0F, 1.0F));
            }

            LiveStreamPlayer player = session;
            if (player != null) {
                FrameRateMatcher monitor = player.displayMonitor;
                if (monitor != null) {
                    // With no target the display monitor is unpaused.
                    monitor.setPaused(false);
                }
            }
        }

        LiveStreamPlayer videoPlayer = session;
        if (videoPlayer != null) {
            String description;
            // A null target or a null description is logged as none.
            if (to == null || (description = to.describe()) == null) {
                description = "none";
            }

            // The count and timestamp are read by updateSurfaceLayout to log how long placement
            // took after this switch.
            videoPlayer.surfaceSwitches += 1;
            videoPlayer.lastEventMs = SystemClock.elapsedRealtime();
            int switchCount = videoPlayer.surfaceSwitches;
            int generation = videoPlayer.generation;
            ExoPlayer controller = videoPlayer.player;
            int state = controller.getPlaybackState();
            boolean playing = controller.isPlaying();
            StringBuilder builder = new StringBuilder("switch #");
            builder.append(switchCount);
            builder.append(" to=");
            builder.append(description);
            builder.append(" gen=");
            builder.append(generation).append(" state=").append(state).append(" playing=");
            String s7 = builder.append(playing).toString();
            if (Log.isLoggable("LegatoZap", 3)) {
                Log.d("LegatoZap", "surface " + s7 + " t=" + SystemClock.elapsedRealtime());
            }
        }
    }

    /**
     * Applies a deferred switch once its old view has gone, if it is still the pending one.
     */
    public static void applyPending(SurfaceRef surfaceRef) {
        // An identity check: a newer requestSwitch replaces or clears pendingSwitch, so an
        // outdated ref is ignored.
        if (SurfaceSwitcher.pendingSwitch == surfaceRef) {
            SurfaceSwitcher.pendingSwitch = null;
            SurfaceSwitcher.applySwitch(surfaceRef);
        }
    }

    public static void attach(LiveStreamPlayer player) {
        // The session is stored first, so the keep-screen-on callback and later layout calls can
        // reach it.
        session = player;
        // The overlay that shows the video keeps the screen on while the engine asks for it.
        player.keepScreenOnListener = keepOn -> {
            SurfaceOverlay shown = overlay;
            if (shown != null) {
                shown.setKeepScreenOn((Boolean) keepOn);
            }
            return Unit.INSTANCE;
        };
        ExoPlayer controller = player.player;
        // attachListener is added on every call, so attaching the same player twice registers it
        // twice.
        controller.addListener(attachListener);
        SurfaceOverlay surfaceOverlay = overlay;
        if (surfaceOverlay != null) {
            // The overlay becomes the video surface only when it already exists; otherwise only
            // the listeners are wired.
            controller.setVideoSurfaceView(surfaceOverlay);

            FrameRateMatcher monitor = player.displayMonitor;
            Context context = surfaceOverlay.getContext();
            // A context that is not an Activity hands null to the monitor.
            monitor.setActivity(context instanceof Activity ? (Activity) context : null);
        }
    }

    public static void updateSurfaceLayout() {
        View replacement = currentView;
        // Nothing is placed without a current view and an overlay.
        if (replacement == null) {
            return;
        }

        SurfaceOverlay container = overlay;
        if (container == null) {
            return;
        }

        ViewParent containerParent = container.getParent();
        View parent;
        if (containerParent instanceof View) {
            parent = (View) containerParent;
        } else {
            parent = null;
        }
        // Placement also needs the overlay's parent to be a View and the current view to be
        // attached and to have a positive width and height.
        if (parent != null && replacement.isAttachedToWindow() && replacement.getWidth() > 0 && replacement.getHeight() > 0) {
            // Both locations are in window coordinates, so their difference is the view's offset
            // within the overlay's parent.
            replacement.getLocationInWindow(windowLocation);
            parent.getLocationInWindow(parentLocation);

            View v = replacement;
            float fx = 1.0F;
            float fy = 1.0F;

            // accumulate the scale of every view between the target and the overlay's parent
            while (v != null && v != parent) {
                // If the walk reaches the root without meeting the parent, every ancestor's scale
                // up to the root is included.
                fx *= v.getScaleX();
                fy *= v.getScaleY();
                ViewParent next = v.getParent();
                if (next instanceof View) {
                    v = (View) next;
                    continue;
                }
                v = null;
            }

            LiveStreamPlayer videoPlayer = session;
            if (videoPlayer != null) {
                FrameRateMatcher monitor = videoPlayer.displayMonitor;
                if (monitor != null) {
                    // The monitor is paused when the scaled view covers at least 98% of the
                    // parent's width and height and OverlayState.suppressPause is off; a parent
                    // 1000 wide needs a scaled width of at least 980.
                    monitor.setPaused(!OverlayState.suppressPause
                            && replacement.getWidth() * fx >= parent.getWidth() * 0.98F
                            && replacement.getHeight() * fy >= parent.getHeight() * 0.98F);
                }
            }

            int offsetX = windowLocation[0] - parentLocation[0];
            int offsetY = windowLocation[1] - parentLocation[1];
            // The view's bounds at origin 0,0 go through Geometry.scaleBounds with the static
            // scale before the view scales are applied.
            Bounds scaled = Geometry.scaleBounds(new Bounds(0, 0, replacement.getWidth(), replacement.getHeight()), scale);
            // fall back to 1 for infinite, NaN or non-positive scales
            if (!(Math.abs(fx) <= Float.MAX_VALUE) || !(fx > 0.0F)) {
                fx = 1.0F;
            }
            if (!(Math.abs(fy) <= Float.MAX_VALUE) || !(fy > 0.0F)) {
                fy = 1.0F;
            }

            // Only the position is multiplied by the view scales; for example scaled x 10, fx 0.5
            // and offsetX 200 give x 205.
            int x = MathKt.roundToInt(scaled.x * fx) + offsetX;
            int y = MathKt.roundToInt(scaled.y * fy) + offsetY;
            // Width and height stay unmultiplied; fx and fy travel alongside them in the
            // Placement.
            int width = scaled.width;
            int height = scaled.height;
            // A false result from place ends the method without logging.
            if (!container.place(new Placement(x, y, width, height, fx, fy))) {
                return;
            }

            // The logged size is the width and height multiplied by the view scales, rounded.
            int bw = MathKt.roundToInt(width * fx);
            int bh = MathKt.roundToInt(height * fy);
            LiveStreamPlayer player = session;
            if (player == null) {
                return;
            }

            String size = bw + "x" + bh + "@" + x + "," + y;
            // Logging needs a recorded switch time; a value of 0 or less skips it.
            if (player.lastEventMs <= 0L) {
                return;
            }

            String message = "placed " + size + " +" + (SystemClock.elapsedRealtime() - player.lastEventMs)
                    + "ms after switch #" + player.surfaceSwitches + " gen=" + player.generation;
            if (Log.isLoggable("LegatoZap", 3)) {
                Log.d("LegatoZap", "surface " + message + " t=" + SystemClock.elapsedRealtime());
            }
        }
    }
}
