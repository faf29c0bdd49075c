/*
 * Keeps the single playback engine in SurfaceSwitcher.session. configure releases any current
 * engine before it attaches a new LiveStreamPlayer. release tears the engine down in a fixed
 * order: the player's listener and surface, the static reference, the session, the live recorder
 * and its files, the display listener, and the player last. probeAudio only queues a probe command
 * on the engine's audio sink.
 */
package unnamed

import android.content.Context
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext
import uk.co.pelraria.legato.exoplayer.ConfigureRecord
import java.io.IOException

/** Holds the one engine: the session that SurfaceSwitcher shows. */
object LegatoEngineHolder {
  val engine: LiveStreamPlayer?
    get() = SurfaceSwitcher.session

  /** Creates the engine, in place of any earlier one; its events go to [sink]. */
  fun configure(context: Context?, config: ConfigureRecord, sink: (Map<String, Any?>) -> Unit) {
    release()
    // context must be a ReactApplicationContext; any other context, or null, makes the cast throw.
    SurfaceSwitcher.attach(LiveStreamPlayer(context as ReactApplicationContext, config, sink))
  }

  /**
   * Releases the engine: its listener and surface, the live ring's files, the display listener,
   * then the player itself. A later release finds nothing left to undo.
   */
  fun release() {
    val session = SurfaceSwitcher.session ?: return
    val controller = session.player
    // The attach listener and the surface are detached before the session is closed.
    controller.removeListener(SurfaceSwitcher.attachListener)
    controller.clearVideoSurface()
    // The static session reference is cleared before close(), so any later reader of
    // SurfaceSwitcher.session sees null rather than a session being torn down.
    SurfaceSwitcher.session = null
    session.close()
    val liveRecorder = session.recorder
    liveRecorder.stopChannel()
    // The recorder is marked released and its executor stopped before the queue is drained, so
    // no new chunk is queued behind the drain loop.
    liveRecorder.closed = true
    liveRecorder.scheduler.shutdownNow()
    while (true) {
      // poll returns null once the queue is empty, and that ends the loop.
      val chunk = liveRecorder.diskRingQueue.poll() as DiskRing? ?: break
      // A chunk whose stream fails to close is still deleted. Close errors are ignored on
      // purpose.
      try {
        chunk.raf.close()
      } catch (e: IOException) {
      }
      chunk.file.delete()
    }
    // listFiles returns null when the directory is missing or cannot be read, and the cleanup is
    // then skipped. Only leftover stream segments are removed.
    liveRecorder.cacheDir.listFiles()?.forEach { if (it.name.endsWith(".ts")) it.delete() }
    val displayWatcher = session.displayMonitor
    displayWatcher.displayManager.unregisterDisplayListener(displayWatcher.displayListener)
    // The player is released last, after its listener, surface and the display listener are
    // detached.
    controller.release()
  }

  /** Asks the sink to try the real output again; null when there is no engine. */
  fun probeAudio(): Any? {
    val player = engine ?: return null
    val monitor = player.audioSink
    if (monitor != null) {
      // Only queues the probe. With no monitor nothing is queued, but the call still returns
      // Unit.
      monitor.commandQueue.add(SinkCommand.PROBE)
      Log.i("LegatoExo", "audio output: probing a fresh output")
    }
    return Unit
  }
}
