/*
 * Imports programme guides from HTTP sources into a SQLite catalogue on a shared thread pool, and
 * reports progress to JavaScript as onGuide events. start registers a FetchState under the source
 * id, joins the source to its group and queues a run. fetchGuide checks the database path and URL
 * and may set up a stall watchdog, then calls streamGuide. streamGuide fetches the guide with
 * OkHttp and feeds the body through a GuideIngestor into a GuideStore, returning an error map, a
 * cancellation map or the import's statistics. JavaScript steers a running import by id through
 * plan, settled and cancel.
 */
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

class GuideModule : Module() {
  /**
   * Holds the FetchState of each started source, keyed by its id. plan and cancel ignore ids that
   * aren't here, and OnDestroy cancels every entry.
   */
  @JvmField val pending = ConcurrentHashMap<Int, FetchState>()
  @JvmField val groups = ConcurrentHashMap<String, GuideGroup>()
  // The runs, and the stall watchdogs' checks, share these threads.
  @JvmField val executor = lazy { Executors.newScheduledThreadPool(4) }
  /**
   * A source with an idle timeout gets a client built with newBuilder, which shares this client's
   * connection pool.
   */
  @JvmField val httpClient = lazy { OkHttpClient() }

  override fun definition() = ModuleDefinition {
    Name("LegatoGuide")
    Events("onGuide")

    // Starts an import under the options' id; its events and its result come as onGuide events.
    AsyncFunction("start") { options: Map<String, Any?> ->
      val source = SourceConfig(options)
      val state = FetchState()
      state.order = source.order
      // The state goes into pending before the run is queued, so a plan or cancel that arrives
      // before the run starts still finds it.
      pending[source.id] = state
      source.group?.let { groups.computeIfAbsent(it) { GuideGroup() }.join(source.id, state) }
      executor.value.execute(MultiTaskRunnable(2, source, this@GuideModule, state, false))
    }

    // JavaScript's channel plan for a source, its answer to the source's "channels" event.
    AsyncFunction("plan") { id: Int, channels: List<String> ->
      pending[id]?.plan = channels
    }

    // Ends a source's part in its group: the sources after it get the plan less its channels.
    AsyncFunction("settled") { id: Int ->
      for ((name, group) in groups) {
        // Every group that holds the id settles it, so a source in several groups is settled in
        // each.
        if (group.members.containsKey(id)) {
          group.settle(id)
          groups.computeIfPresent(name) { k, v -> Callbacks.callback(k, v) }
        }
      }
    }

    AsyncFunction("cancel") { id: Int ->
      pending[id]?.let { state ->
        state.cancelled.set(true)
        // The flag is set before the call is cancelled, so the exception this raises in
        // call.execute is reported as a cancellation, not a fetch error.
        state.call?.cancel()
      }
    }

    // The running imports end as cancelled, and the threads stop once they have.
    OnDestroy {
      pending.values.forEach { state ->
        state.cancelled.set(true)
        state.call?.cancel()
      }
      // The pool is shut down only if some run created it. shutdown accepts no new work but lets
      // submitted tasks finish.
      if (executor.isInitialized()) executor.value.shutdown()
    }
  }

  fun sendGuideEvent(id: Int, map: Map<String, Any?>) {
    sendEvent("onGuide", map + Pair("id", id))
  }

  @Throws(GuideSqlException::class)
  fun streamGuide(
    source: SourceConfig,
    state: FetchState,
    providerIdSet: Boolean,
    watchdog: StallWatchdog?,
    filesDir: File,
    databasePath: File,
    reporter: StatusReporter
  ): Map<String, Any?> {
    val requestBuilder = Request.Builder()
    requestBuilder.url(source.url)
    for ((key, value) in source.headers.entries) {
      // A caller-set Accept-Encoding would stop OkHttp from adding gzip itself and decompressing
      // the body, so that header is dropped.
      if (!key.equals("Accept-Encoding", ignoreCase = true)) {
        requestBuilder.header(key, value)
      }
    }
    val request = requestBuilder.build()
    val client = if (source.idleTimeoutMs != null) {
      val builder = httpClient.value.newBuilder()
      // The call timeout covers the whole call, body included: an idleTimeoutMs of 60_000 gives
      // 90_000 ms.
      builder.callTimeout((source.idleTimeoutMs!! + 30_000L), TimeUnit.MILLISECONDS)
      builder.build()
    } else {
      httpClient.value
    }
    val call = client.newCall(request)
    // Stored so that cancel and OnDestroy can abort this call from another thread.
    state.call = call
    // A failure after a cancel is reported as a cancellation.
    val response: Response = try {
      call.execute()
    } catch (t: Throwable) {
      return when {
        state.cancelled.get() -> mapOf(Pair("cancelled", true))
        // A stall is checked before the raw exception text, so its message takes precedence.
        watchdog?.stalled ?: false -> GuideSupport.errorResult("fetchError", "The guide stopped arriving")
        else -> {
          val cause = t.cause
          // The cause is appended only when its message differs: "timeout" with a SocketException
          // "closed" becomes "timeout (SocketException: closed)", and the result is then redacted.
          var m = t.message ?: t.javaClass.simpleName
          if (cause != null && cause.message != null && cause.message != m) {
            m = "$m (${cause.javaClass.simpleName}: ${cause.message})"
          }
          GuideSupport.errorResult("fetchError", "Guide request failed: ${Redactor.redact(m, source.secrets)}")
        }
      }
    }
    // The headers have arrived here. fetchGuide sets the deadline to -1 again in its finally.
    watchdog?.deadline = -1L
    // 401 and 403 name the login only when providerIdSet is false. Each early return closes the
    // response first, because the finally below isn't reached yet.
    if (response.code == 401 || response.code == 403) {
      response.close()
      return GuideSupport.errorResult(
        "fetchError",
        if (providerIdSet) "Server returned HTTP ${response.code} for the guide (login refused)" else "Server rejected the login"
      )
    }
    if (!response.isSuccessful) {
      response.close()
      return GuideSupport.errorResult("fetchError", "Server returned HTTP ${response.code} for the guide")
    }
    val body = response.body ?: run {
      response.close()
      return GuideSupport.errorResult("fetchError", "This platform's fetch can't stream the guide")
    }
    sendGuideEvent(source.id, mapOf(Pair("type", "open")))
    // The spool goes under the cache directory, or beside the catalogue when there is none.
    val cacheDir = appContext.reactContext?.cacheDir ?: filesDir
    // One spool per source id. It is deleted in the finally below whether the ingest succeeds or
    // throws.
    val spool = BucketStore(File(cacheDir, "legato-guide-spool/${source.id}"))
    // Window bounds that aren't set default to 1 h back and 6 h ahead for soon, and 24 h back and
    // 7 days ahead for keep.
    val soonBackMs = source.soonBackMs?.toLong() ?: 3_600_000L
    val soonAheadMs = source.soonAheadMs?.toLong() ?: 21_600_000L
    val keepBackMs = source.keepBackMs?.toLong() ?: 86_400_000L
    val keepAheadMs = source.keepAheadMs?.toLong() ?: 604_800_000L
    val window = TimeWindow(soonBackMs, soonAheadMs, keepBackMs, keepAheadMs)
    // An accept list fixes the channels. Without one, ChannelPlanFilter gets the same FetchState
    // that plan writes into.
    val filter: GuideFilter = source.accept?.let { SourceFilter(1, it.toSet()) } ?: ChannelPlanFilter(this, source.id, state)
    val map: Map<String, Any?>
    try {
      if (!ExpoSqlite.available.value) {
        throw GuideSqlException("expo-sqlite's SQLite isn't available")
      }
      val sqlite: ExpoSqlite = ExpoSqlite(ExpoSqlite.open(databasePath.path))
      // The nested use calls close the store before the database, even when ingest throws.
      map = sqlite.use {
        GuideStore(sqlite, source.providerId, source.sourceId, FetchCallback(state, 2)).use { store ->
          val group: GroupSession = source.group?.let { groups[it]?.let { guideGroup ->
            OrderedGroupSession(source.order, 5, guideGroup)
          } } ?: NoGroupSession
          // The group session is ordered only if source.group names a group still in groups. Batch
          // size defaults to 5_000 and the status interval to 250 ms.
          val settings: IngestSettings =
            IngestSettings(
              source.now.toLong(),
              window,
              (source.batchSize ?: 5_000),
              source.statusEveryMs ?: 250L,
              source.secrets,
              ImportThreadFactory(17, source),
              ThunkTask(source, 6, state),
              group,
              providerIdSet,
              StatusSender(this, source, 1)
            )
          val ingestor =
            GuideIngestor(
              settings,
              store,
              spool,
              filter,
              StatusReporter(this, source, 0),
              reporter,
              FetchCallback(state, 0)
            )
          val stream: InputStream = if (watchdog != null) ThrottledStream(body.byteStream(), watchdog) else body.byteStream()
          val input = ThunkTask(stream, 5, source)
          val stats = try {
            ingestor.ingest(input)
          } finally {
            // The group session ends even when ingest throws, so later sources in the group are
            // not left waiting on this one.
            settings.groupSession.end()
          }
          toStatsMap(stats)
        }
      }
    } finally {
      // If an exception is thrown, map stays unassigned and the exception propagates after these
      // two steps.
      response.close()
      spool.delete()
    }
    return map
  }

  companion object {
    /**
     * bytes is converted to a Double; every other field is passed through unchanged.
     */
    @JvmStatic
    fun toStatsMap(stats: ImportStats): Map<String, Any?> = mapOf(
      Pair("ok", stats.ok),
      Pair("cancelled", stats.cancelled),
      Pair("channels", stats.channels),
      Pair("programmes", stats.programmes),
      Pair("written", stats.written),
      Pair("soon", stats.soon),
      Pair("filtered", stats.filtered),
      Pair("invalid", stats.invalid),
      Pair("oversized", stats.oversized),
      Pair("stale", stats.stale),
      Pair("pruned", stats.pruned),
      Pair("maxBufferedChars", stats.maxBufferedChars),
      Pair("maxPendingRows", stats.maxPendingRows),
      Pair("bytes", stats.bytes.toDouble()),
      Pair("soonReadyMs", stats.soonReadyMs),
      Pair("parsedMs", stats.parsedMs),
      Pair("totalMs", stats.totalMs),
      Pair("error", stats.error),
      Pair("searchWindowHeld", stats.searchWindowHeld),
      Pair("prunedAll", stats.prunedAll),
    )

    @JvmStatic
    @Throws(IOException::class, GuideSqlException::class)
    fun fetchGuide(module: GuideModule, source: SourceConfig, state: FetchState): Map<String, Any?>? {
      val reporter: StatusReporter = StatusReporter(module, source, 1)
      val context = module.appContext.reactContext ?: error("no app context")
      val filesDir: File = context.filesDir?.canonicalFile ?: error("no app context")
      // canonicalFile resolves ".." and symlinks before the check. With files at /a/app/files, the
      // path must start with /a/app/ and must exist, so /a/app/../x and /a/appX are refused.
      val db: File = File(source.databasePath).canonicalFile
      // The database has to live under the app's data directory.
      if (!db.path.startsWith(filesDir.parentFile.path + File.separator) || !db.exists()) {
        // A bad path yields null rather than an error map.
        Failures.reject("The catalogue isn't where expected")
        return null
      }
      val providerIdSet = source.sourceId != null
      if (providerIdSet && !Pattern.compile("^https?://", Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE).matcher(source.url).find()) {
        return GuideSupport.errorResult("fetchError", "A guide URL must start with http:// or https://")
      }
      var watchdog: StallWatchdog? = null
      // With no idle timeout, the watchdog's second limit is Long.MAX_VALUE.
      if (source.stallMs != null) {
        watchdog = StallWatchdog(
          source.stallMs!!.toLong(),
          (source.idleTimeoutMs ?: Long.MAX_VALUE),
          module.executor.value,
          StatusSender(module, source, 0),
          FetchCallback(state, 1),
        )
      }
      try {
        return module.streamGuide(source, state, providerIdSet, watchdog, filesDir, db, reporter)
      } finally {
        // Whether streamGuide returns or throws, the deadline is cleared and the watchdog's task
        // is cancelled.
        watchdog?.let { w ->
          w.deadline = -1L
          w.task.cancel(false)
        }
      }
    }
  }
}
