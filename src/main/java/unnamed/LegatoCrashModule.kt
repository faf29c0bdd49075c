package unnamed

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// Reports process exits recorded by the OS (Android 11+ / API 30+).
// `ActivityManager.getHistoricalProcessExitReasons()` keeps a list of
// recent process exits for the package. `take` returns the crash, native
// crash and ANR exits newer than a watermark kept in SharedPreferences,
// then advances the watermark.
//
// Below API 30 `take` returns an empty list.
class LegatoCrashModule : Module() {
    val executor: Lazy<ExecutorService> = lazy { Executors.newSingleThreadExecutor() }

    override fun definition() = ModuleDefinition {
        Name("LegatoCrash")

        OnCreate {
        }

        Function("recordFatal") { marker: String ->
            CallbackDispatcher(this@LegatoCrashModule, 2).invoke(arrayOf<Any>(marker))
        }

        AsyncFunction("take") { p: Promise ->
            val ctx = getAppContext()
            // Without a context the watermark is left unchanged.
            p.resolve(if (ctx == null) emptyList() else getRecentCrashExits(ctx))
        }

        AsyncFunction("discard") { p: Promise ->
            getAppContext()?.let { ctx -> getRecentCrashExits(ctx) }
            p.resolve()
        }
    }

    fun getAppContext(): android.content.Context? = appContext.reactContext?.applicationContext

    fun getRecentCrashExits(ctx: Context): List<ExitRecord> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return emptyList()
        val prefs = ctx.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
        // -1 marks "never taken", so exits from before the first call are never reported.
        val seenAt = prefs.getLong(KEY_EXITS_SEEN, -1L)

        // First call: store the watermark and report nothing.
        if (seenAt < 0L) {
            prefs.edit().putLong(KEY_EXITS_SEEN, System.currentTimeMillis()).apply()
            return emptyList()
        }

        val am = ctx.getSystemService(android.content.Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return emptyList()

        val recent = PlatformCompat.historicalExitReasons(am).map { info ->
            ExitRecord(
                timestampMs = info.timestamp,
                kind = when (info.reason) {
                    ApplicationExitInfo.REASON_CRASH -> "crash"
                    ApplicationExitInfo.REASON_CRASH_NATIVE -> "crash_native"
                    ApplicationExitInfo.REASON_ANR -> "anr"
                    else -> "other"
                },
                // Raw exit status as reported by the OS.
                exitCode = info.status,
                reason = info.description,
                isMainProcess = info.processName == ctx.packageName,
            )
        }

        // Strictly newer only. With watermark 1000 and exits at 900, 1000 and 1200, only 1200
        // passes.
        val fresh = recent.filter { it.timestampMs > seenAt }
        // Only the 10 newest are returned. Older fresh exits are lost, since the watermark still
        // moves past them.
        val capped = fresh.filter { it.kind in setOf("crash", "crash_native", "anr") }
            .sortedByDescending { it.timestampMs }
            .take(MAX_ENTRIES_PER_TAKE)

        // Advance the watermark to the newest exit seen, including
        // exits that were filtered out above.
        val candidateMax = (recent.maxOfOrNull { it.timestampMs } ?: seenAt)
        // Skips the write when nothing newer was seen, so repeated calls leave the stored value
        // alone.
        if (candidateMax > seenAt) {
            prefs.edit().putLong(KEY_EXITS_SEEN, candidateMax).apply()
        }

        return capped
    }

    companion object {
        private const val PREFS_NAME = "legato.crash"
        private const val KEY_EXITS_SEEN = "exitsSeen"
        private const val MAX_ENTRIES_PER_TAKE = 10
    }
}
