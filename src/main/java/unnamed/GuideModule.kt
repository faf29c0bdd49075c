package unnamed

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import uk.co.pelraria.legato.exoplayer.guide.ExpoSqlite
import uk.co.pelraria.legato.exoplayer.guide.GuideSqlException
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Expo module "LegatoGuide": registers start, plan, settled and cancel as async functions and
 * emits "onGuide" events.
 */
class GuideModule : Module() {
  @JvmField val pending = ConcurrentHashMap<Any, Any>()
  @JvmField val sources = ConcurrentHashMap<String, GuideGroup>()
  // The runs, and the stall watchdogs' checks, share these threads.
  @JvmField val executor = lazy { Executors.newScheduledThreadPool(4) }
  @JvmField val httpClient = lazy { OkHttpClient() }

  override fun definition() = ModuleDefinition {
    Name("LegatoGuide")
    Events("onGuide")

    // Starts an import under the options' id; its events and its result come as onGuide events.
    AsyncFunction("start") { options: Map<String, Any?> ->
      val s = SourceConfig(options)
      val state = FetchState()
      state.order = s.order
      pending[s.ttlMs] = state
      s.group?.let { sources.computeIfAbsent(it) { GuideGroup() }.join(s.ttlMs, state) }
      executor.value.execute(MultiTaskRunnable(2, s, this@GuideModule, state, false))
    }

    // JavaScript's channel plan for a source, its answer to the source's "channels" event.
    AsyncFunction("plan") { id: Int, channels: List<String> ->
      (pending[id] as FetchState?)?.plan = channels
    }

    // Ends a source's part in its group: the sources after it get the plan less its channels.
    AsyncFunction("settled") { id: Int ->
      for ((name, group) in sources) {
        if (group.members.containsKey(id)) {
          group.settle(id)
          sources.computeIfPresent(name) { k, v -> Callbacks.callback(k, v) }
        }
      }
    }

    AsyncFunction("cancel") { id: Int ->
      (pending[id] as FetchState?)?.let { state ->
        state.cancelled.set(true)
        state.call?.cancel()
      }
    }

    // The running imports end as cancelled, and the threads stop once they have.
    OnDestroy {
      pending.values.forEach { state ->
        (state as FetchState).cancelled.set(true)
        state.call?.cancel()
      }
      if (executor.isInitialized()) executor.value.shutdown()
    }
  }

  fun sendGuideEvent(id: Int, map: Map<String, Any?>) {
    // "id" is added last, so it replaces any "id" key already in the map.
    sendEvent("onGuide", map + Pair("id", id))
  }

  @Throws(GuideSqlException::class)
  fun streamGuide(
    s: SourceConfig,
    zz: FetchState,
    z: Boolean,
    ha: StallWatchdog?,
    spoolLimit: File,
    databasePath: File,
    wz: StatusReporter
  ): Map<String, Any?> {
    val wx = Request.Builder()
    wx.url(s.url)
    for ((key, value) in s.headers.entries) {
      // A caller-supplied Accept-Encoding is never forwarded; every other header is copied
      // unchanged.
      if (!key.equals("Accept-Encoding", ignoreCase = true)) {
        wx.header(key, value)
      }
    }
    val je1 = wx.build()
    val dr = if (s.idleTimeoutMs != null) {
      val cr = httpClient.value.newBuilder()
      // Only a source with an idle timeout gets its own client, with a call timeout 30 s longer:
      // 60000 ms idle gives a 90000 ms call timeout.
      cr.callTimeout((s.idleTimeoutMs!! + 30_000L), TimeUnit.MILLISECONDS)
      cr.build()
    } else {
      httpClient.value
    }
    val yr = dr.newCall(je1)
    // Stored before execute, so the fetch state holds the call while it is in flight.
    zz.call = yr
    // A failure after a cancel is reported as a cancellation.
    val mz: Response = try {
      yr.execute()
    } catch (t: Throwable) {
      return when {
        zz.cancelled.get() -> mapOf(Pair("cancelled", true))
        // Checked after the cancel flag, so a cancelled fetch never reports a stall.
        ha?.let { it.stalled } ?: false -> GuideSupport.errorResult("fetchError", "The guide stopped arriving")
        else -> {
          val cause = t.cause
          var m = t.message ?: t.javaClass.simpleName
          // The cause is appended only when it has a message that differs, e.g. "timeout
          // (SocketException: reset)".
          if (cause != null && cause.message != null && cause.message != m) {
            m = "$m (${cause.javaClass.simpleName}: ${cause.message})"
          }
          // Secrets are redacted before the message leaves the module.
          GuideSupport.errorResult("fetchError", "Guide request failed: ${Redactor.redact(m, s.secrets)}")
        }
      }
    }
    ha?.let { it.deadline = -1L }
    // Which 401/403 message is shown depends on whether a provider id was set.
    if (mz.code == 401 || mz.code == 403) {
      mz.close()
      return GuideSupport.errorResult(
        "fetchError",
        if (z) "Server returned HTTP ${mz.code} for the guide (login refused)" else "Server rejected the login"
      )
    }
    if (!mz.isSuccessful) {
      mz.close()
      return GuideSupport.errorResult("fetchError", "Server returned HTTP ${mz.code} for the guide")
    }
    val g = mz.body ?: run {
      mz.close()
      return GuideSupport.errorResult("fetchError", "This platform's fetch can't stream the guide")
    }
    // Sent only once the status is accepted and a body exists.
    sendGuideEvent(s.ttlMs, mapOf(Pair("type", "open")))
    // The spool goes under the cache directory, or beside the catalogue when there is none.
    val cacheDir = appContext.reactContext?.cacheDir ?: spoolLimit
    // One spool directory per source; the finally block below deletes it on every later path.
    val pe1 = BucketStore(File(cacheDir, "legato-guide-spool/${s.ttlMs}"))
    // Defaults: soon window is 1 h back and 6 h ahead; rows are kept 24 h back and 7 days ahead.
    val l = s.soonBackMs?.toLong() ?: 3_600_000L
    val l2 = s.soonAheadMs?.toLong() ?: 21_600_000L
    val l4 = s.keepBackMs?.toLong() ?: 86_400_000L
    val l6 = s.keepAheadMs?.toLong() ?: 604_800_000L
    val x = TimeWindow(l, l2, l4, l6)
    // An accept list gives a set-based filter; otherwise filtering goes through the module.
    val p: GuideFilter = s.accept?.let { SourceFilter(1, it.toSet()) } ?: SourceFilter2(this, s.ttlMs, zz)
    val map: Map<String, Any?>
    try {
      val path = databasePath.path
      // Checked before opening, so a missing SQLite gives a clear GuideSqlException.
      if (!(ExpoSqlite.available.value as Boolean)) {
        throw GuideSqlException("expo-sqlite's SQLite isn't available")
      }
      val sqlite: ExpoSqlite = ExpoSqlite(ExpoSqlite.open(path))
      // The nested use blocks close the store before the database.
      map = sqlite.use {
        GuideStore(sqlite, s.providerId, s.sourceId, FetchCallback(zz, 2)).use { ak ->
          val group: GroupSession = s.group?.let { sources[it]?.let { cid ->
            FilterOrder(s.order, 5, cid)
          } } ?: NoGroupSession
          val feed: IngestSettings =
            IngestSettings(
              s.now.toLong(),
              x,
              (s.batchSize ?: 5_000),
              s.statusEveryMs ?: 250L,
              s.secrets,
              FlagsListener(17, s),
              ThunkTask(s, 6, zz),
              group,
              z,
              ThrottleHook(this, s, 1)
            )
          val mb =
            GuideIngestor(
              feed,
              ak,
              pe1,
              p,
              StatusReporter(this, s, 0),
              wz,
              FetchCallback(zz, 0)
            )
          val source: InputStream = if (ha != null) ThrottledStream(g.byteStream(), ha) else g.byteStream()
          val input = ThunkTask(source, 5, s)
          // The group session ends even when ingestion throws.
          val j = try {
            mb.ingest(input)
          } finally {
            feed.groupSession.end()
          }
          toStatsMap(j)
        }
      }
    } finally {
      // Runs whether ingestion returns or throws.
      mz.close()
      pe1.delete()
    }
    return map
  }

  companion object {
    @JvmStatic
    fun toStatsMap(o: FrameStats): Map<String, Any?> = mapOf(
      Pair("ok", o.ok),
      Pair("cancelled", o.cancelled),
      Pair("channels", o.channels),
      Pair("programmes", o.programmes),
      Pair("written", o.written),
      Pair("soon", o.soon),
      Pair("filtered", o.filtered),
      Pair("invalid", o.invalid),
      Pair("oversized", o.oversized),
      Pair("stale", o.stale),
      Pair("pruned", o.pruned),
      Pair("maxBufferedChars", o.maxBufferedChars),
      Pair("maxPendingRows", o.maxPendingRows),
      Pair("bytes", o.bytes.toDouble()),
      Pair("soonReadyMs", o.soonReadyMs),
      Pair("parsedMs", o.parsedMs),
      Pair("totalMs", o.totalMs),
      Pair("error", o.error),
      Pair("searchWindowHeld", o.searchWindowHeld),
      Pair("prunedAll", o.prunedAll),
    )

    @JvmStatic
    @Throws(IOException::class, GuideSqlException::class)
    fun fetchGuide(b: GuideModule, s: SourceConfig, zz: FetchState): Map<String, Any?>? {
      val wz: StatusReporter = StatusReporter(b, s, 1)
      // error() throws IllegalStateException when there is no context or files directory.
      val android = b.appContext.reactContext ?: error("no app context")
      val catalogue: File = android.filesDir?.canonicalFile ?: error("no app context")
      val db: File = File(s.databasePath).canonicalFile
      // The database has to live under the app's data directory.
      if (!db.path.startsWith(catalogue.parentFile.path + File.separator) || !db.exists()) {
        Failures.reject("The catalogue isn't where expected")
        return null
      }
      val providerIdSet = s.sourceId != null
      if (providerIdSet && !Pattern.compile("^https?://", 2 or 64).matcher(s.url).find()) {
        return GuideSupport.errorResult("fetchError", "A guide URL must start with http:// or https://")
      }
      var watchdog: StallWatchdog? = null
      // With no idle timeout, Long.MAX_VALUE means no idle limit.
      if (s.stallMs != null) {
        watchdog = StallWatchdog(
          s.stallMs!!.toLong(),
          (s.idleTimeoutMs ?: Long.MAX_VALUE),
          b.executor.value,
          ThrottleHook(b, s, 0),
          FetchCallback(zz, 1),
        )
      }
      try {
        return b.streamGuide(s, zz, providerIdSet, watchdog, catalogue, db, wz)
      } finally {
        // Cancelling with false stops the scheduled check without interrupting a run already in
        // progress.
        watchdog?.let { w ->
          w.deadline = -1L
          w.task.cancel(false)
        }
      }
    }
  }
}
