package unnamed

import android.util.LruCache
import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class LegatoModule : Module() {

  // ── Source cache ──────────────────────────────────────────────────────────
  // Created on first use.
  private val cache by lazy { LruCache<ByteKey, StreamHolder>(24) }

  // Actively open streams map from integer handle -> StreamHolder.
  private val streams = ConcurrentHashMap<Int, StreamHolder>()

  // Stream handles start at 1.
  private val nextId = AtomicInteger(1)

  override fun definition() = ModuleDefinition {
    Name("LegatoStream")

    // ── open ─────────────────────────────────────────────────────────────────
    // Returns a StreamHandle (a positive integer) pointing to a registered source.
    //
    AsyncFunction("open") Coroutine { url: String, headers: Map<String, String> ->
      val key = ByteKey(url, headers)

      // Find existing holder or create a fresh one.
      var holder: StreamHolder? = null;  cache[key]?.run { holder = this;}
      if (holder == null) {
        holder = StreamHolder(
          provider = StreamProd(key),
          sourceRef = key,
          registry = cache
        )
      }

      // Register in the registry cache.
      cache.put(key, holder!!)

      // Register the stream under a new integer handle and return it.
      val handle : Int = nextId.getAndIncrement()
      // Handles are never reused; opening the same url and headers twice yields two handles
      // sharing one cached holder.
      streams[handle]=holder!!
      handle
    }

    // ── read (suspend) ────────────────────────────────────────────────────────
    // Drains up to maxChunkSize bytes on a background dispatcher.
    // Returns null if the handle is unknown or nothing more could be read.
    AsyncFunction("read") Coroutine { id: Int, maxChunkSize: Int ->
      withContext(Dispatchers.IO) {
        val holder = streams[id] ?: return@withContext null
        val stream = holder.body?.source()
        // Sizes outside 1..1048576 are clamped, so 0 reads 1 byte and 5,000,000 reads 1,048,576;
        // the buffer is allocated at that size on every call.
        val chunkLimit = maxChunkSize.coerceIn(1, 1024 * 1024) // 1MB chunk max
        val buffer = ByteArray(chunkLimit)

        var totalRead = 0
        // Continue requesting data until the buffer is full
        // or the stream reaches EOF (-1).
        while (stream!=null && totalRead < chunkLimit) {
          // A read may return fewer bytes than asked, so each call resumes at offset totalRead.
          val n = stream.read(buffer, totalRead, chunkLimit - totalRead)
          if (n < 0) break // End of Stream
          totalRead += n
        }

        // Zero bytes, either at end of stream or with no body, drops the handle, so later reads on
        // this id return null.
        if (totalRead == 0) {
          // Release the stream once nothing more can be read.
          streams.remove(id)?.close()
          null
        } else if (totalRead == chunkLimit) {
          buffer
        } else {
          // A partial fill is trimmed, e.g. 300 bytes read into a 4096 buffer gives a 300-byte
          // array.
          buffer.copyOf(totalRead)
        }
      }
    }

    // ── close ─────────────────────────────────────────────────────────────────
    AsyncFunction("close") Coroutine { id: Int ->
      streams.remove(id)?.close()
    }

    // ── OnDestroy ─────────────────────────────────────────────────────────────
    OnDestroy {
      streams.forEach { s -> s.value.destroy() }
    }
  }
}
