/*
 * Exposes a video player engine to JavaScript as the Expo module "LegatoExoPlayer". `configure`
 * creates the shared engine in LegatoEngineHolder, and most later engine calls go through
 * `requireConfigured`, which fails until it exists; `close` and module teardown release it.
 * OnCreate starts watchers for app visibility, sound outputs and system captions, which forward
 * their changes as events. OnDestroy stops them in a fixed order and clears the `running` flag
 * that the queued visibility report checks.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import expo.modules.kotlin.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import uk.co.pelraria.legato.exoplayer.ConfigureRecord
import uk.co.pelraria.legato.exoplayer.LegatoVideoView
import uk.co.pelraria.legato.exoplayer.LiveBufferRecord
import uk.co.pelraria.legato.exoplayer.OpenRecord
import uk.co.pelraria.legato.exoplayer.SoundRecord
import uk.co.pelraria.legato.exoplayer.SubtitleLookRecord

class LegatoExoPlayerModule : Module() {
    /**
     * Visibility changes are posted onto the main looper through this handler rather than sent
     * from the watcher's callback.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var appVisibilityWatcher: AppVisibilityWatcher? = null
    private var soundOutputWatcher: SoundOutputWatcher? = null
    private var captionWatcher: CaptionWatcher? = null
    private var lastSeekMs: Long = 0
    /**
     * Written in OnCreate and OnDestroy, but read by the posted runnable and by `lifecycleInfo`,
     * which is not pinned to the main queue, so the field is volatile.
     */
    @Volatile
    private var running: Boolean = true

    // Reports the current app visibility to JS while the module is alive.
    private val visibilityPoll = Runnable {
        if (running) {
            sendEvent(
                "onAppVisibility",
                mapOf("visible" to (appVisibilityWatcher?.isVisible ?: false))
            )
        }
    }

    // The engine is created by `configure`; every other engine call needs it. The player lives on
    // the main thread with the views it draws into, so the calls that reach it run there.
    private fun requireConfigured(): LiveStreamPlayer =
        LegatoEngineHolder.engine ?: error("legato-exoplayer: configure() first")

    override fun definition() = ModuleDefinition {
        Name("LegatoExoPlayer")
        Events("onEngineEvent", "onAppVisibility", "onSoundOutputs", "onSystemCaptions")

        OnCreate {
            running = true
            // Without a React context no watchers exist, so `appVisible` reports false,
            // `soundDevices` an empty list and `systemCaptions` an empty map.
            val context = appContext.reactContext ?: return@OnCreate
            // The callback only posts the runnable. Visibility is read when the runnable runs, and
            // nothing is sent once `running` is false.
            appVisibilityWatcher = AppVisibilityWatcher(context) { mainHandler.post(visibilityPoll) }
            soundOutputWatcher = SoundOutputWatcher(context) { devices ->
                sendEvent("onSoundOutputs", mapOf("devices" to devices))
            }
            captionWatcher = CaptionWatcher(context) { captions ->
                sendEvent("onSystemCaptions", captions)
            }
        }

        Function("appVisible") {
            appVisibilityWatcher?.isVisible ?: false
        }

        AsyncFunction("configure") { config: ConfigureRecord ->
            LegatoEngineHolder.configure(appContext.reactContext, config) { event ->
                sendEvent("onEngineEvent", event)
            }
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("open") { options: OpenRecord ->
            requireConfigured().open(options)
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("reopen") {
            requireConfigured().reopen()
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("setPaused") { value: Boolean ->
            requireConfigured().setPaused(value)
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("seek") { sec: Double ->
            requireConfigured().seekTo((sec * 1000).toLong())
            lastSeekMs = System.currentTimeMillis()
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("setResumeThreshold") { seconds: Double ->
            requireConfigured().setResumeThresholdMs(
                if (!seconds.isFinite()) 0L else (seconds.coerceAtLeast(0.0) * 1000).toLong()
            )
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("setPlaybackRate") { rate: Double ->
            val engine = requireConfigured()
            // The engine check runs first, so an unconfigured call fails with the configure
            // message even for a bad rate. Zero, negative and NaN rates throw
            // IllegalArgumentException.
            require(rate.isFinite() && rate > 0.0) { "setPlaybackRate expects a positive finite number" }
            engine.setRate(rate)
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("setLiveConnections") { count: Int ->
            requireConfigured().setLiveConnections(count)
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("seekLive") { clockSec: Double, playInOlderLiveTail: Boolean ->
            requireConfigured().seekLive(clockSec, playInOlderLiveTail)
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("setLiveBuffer") { live: LiveBufferRecord ->
            requireConfigured().setLiveBuffer(live)
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("liveRingFreeBytes") {
            // Unlike most calls, this returns 0 instead of failing when no engine exists.
            LegatoEngineHolder.engine?.liveRingFreeBytes() ?: 0L
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("selectTrack") { kind: String, id: Int? ->
            requireConfigured().selectTrack(kind, id)
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("close") {
            // After release, every `requireConfigured` call fails until `configure` runs again.
            LegatoEngineHolder.release()
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("lifecycleInfo") {
            mapOf(
                "running" to running,
                "configured" to (LegatoEngineHolder.engine != null),
            )
        }

        AsyncFunction("info") { "legato-exoplayer r3" }

        AsyncFunction("setFrameRateMatching") { value: Boolean ->
            requireConfigured().setFrameRateMatching(value)
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("setSound") { value: SoundRecord ->
            requireConfigured().setSound(value)
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("setSoundGain") { gainDb: Double ->
            requireConfigured().setSoundGain(gainDb)
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("setSoundSync") { syncMs: Double ->
            LegatoEngineHolder.engine?.setSoundSync(syncMs)
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("soundDevices") {
            soundOutputWatcher?.devices() ?: emptyList<Map<String, Any?>>()
        }

        AsyncFunction("setSubtitleLook") { look: SubtitleLookRecord ->
            LegatoEngineHolder.engine?.setSubtitleLook(look)
            // The safe call can yield null, so Unit is returned explicitly as the function's
            // value.
            Unit
        }.runOnQueue(Queues.MAIN)

        AsyncFunction("systemCaptions") {
            captionWatcher?.getCaptionStyle() ?: emptyMap<String, Any?>()
        }

        AsyncFunction("probeAudio") {
            LegatoEngineHolder.probeAudio()
        }.runOnQueue(Queues.MAIN)

        // Registers LegatoVideoView as the native view that JavaScript renders, with its own
        // onShown event.
        View(LegatoVideoView::class) {
            Events("onShown")
        }

        OnDestroy {
            // Clearing the flag before removing callbacks means a poll already running cannot
            // report after teardown. The watchers stop before the engine is released.
            running = false
            mainHandler.removeCallbacks(visibilityPoll)
            appVisibilityWatcher?.stop()
            appVisibilityWatcher = null
            soundOutputWatcher?.stop()
            soundOutputWatcher = null
            captionWatcher?.stop()
            captionWatcher = null
            LegatoEngineHolder.release()
        }
    }
}
