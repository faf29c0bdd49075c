/*
 * Exposes the module to JavaScript under its name, with two events. Downloads, installs and the
 * cleanup all run on one single-thread executor, so they run one at a time in the order they were
 * submitted; the cleanup is queued when the module is created. The module holds the state that
 * those tasks and cancel share: the download call, the generation counters, the install receiver
 * and the last session id.
 */
package unnamed

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Build
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import okhttp3.Call
import okhttp3.OkHttpClient
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// The app's self-update: download(url, sha256, size, buildNumber) fetches and checks an update APK
// (ApkDownloadTask), install(path, sha256) hands it to the package installer (InstallTask), and
// cancel() stops either. Leftovers of earlier runs are cleared when the module starts.
class UpdateModuleDefinition : Module() {
  @JvmField val httpClient: Lazy<OkHttpClient> = lazy { OkHttpClient() }

  /**
   * One worker thread, made on first use; each task waits until the one before it has finished.
   */
  val executor: Lazy<ExecutorService> = lazy { Executors.newSingleThreadExecutor() }

  // The call of the download in flight.
  @Volatile @JvmField var downloadCall: Call? = null

  // The generation of the last cancelled download.
  @Volatile @JvmField var cancelledGeneration = 0

  /**
   * It is raised before each download task is built, so the first download gets 1; cancel copies
   * it into cancelledGeneration.
   */
  @Volatile var generation = 0

  @Volatile @JvmField var installScope: InstallStatusReceiver? = null

  // The installer session handed over last, or -1.
  @Volatile @JvmField var lastInstallState = -1

  val context: ReactApplicationContext
    get() = appContext.reactContext as ReactApplicationContext

  override fun definition() = ModuleDefinition {
    Name("LegatoUpdate")

    Events("onUpdateProgress", "onUpdateStatus")

    OnCreate {
      executor.value.execute(UpdateCleanupTask(context, this@UpdateModuleDefinition))
    }

    AsyncFunction("download") { url: String, sha256: String, size: Long, buildNumber: Long, promise: Promise ->
      executor.value.execute(ApkDownloadTask(this@UpdateModuleDefinition, context, ++generation, url, sha256, size, buildNumber, promise))
    }

    AsyncFunction("install") { path: String, sha256: String, promise: Promise ->
      executor.value.execute(InstallTask(this@UpdateModuleDefinition, context, path, sha256, promise))
    }

    Function("cancel") {
      // cancel works directly rather than through the executor, so it can act while a download or
      // install task is running or still queued.
      cancelledGeneration = generation
      downloadCall?.cancel()
      // Unregistering a receiver that is no longer registered throws, hence runCatching; the field
      // is cleared either way.
      installScope?.let { runCatching { context.unregisterReceiver(it) } }
      installScope = null
      // -1 means that no session is held; after abandoning, the id is reset, so a second cancel
      // does nothing here.
      if (lastInstallState >= 0) {
        runCatching { context.packageManager.packageInstaller.abandonSession(lastInstallState) }
        lastInstallState = -1
      }
    }
  }

  // The downloaded file's package info, or with a null path the installed app's, with signers.
  fun getUpdatePackageInfo(pm: PackageManager, path: String?): PackageInfo {
    // GET_SIGNATURES fills signatures on every version; GET_SIGNING_CERTIFICATES, available from
    // API 28, fills signingInfo there.
    val flags = PackageManager.GET_SIGNATURES or (if (Build.VERSION.SDK_INT >= 28) PackageManager.GET_SIGNING_CERTIFICATES else 0)
    if (path == null) return pm.getPackageInfo(context.packageName, flags)
    // getPackageArchiveInfo returns null for a file it can't parse as a package, and that null
    // becomes ERR_UPDATE_PACKAGE.
    return pm.getPackageArchiveInfo(path, flags) ?: throw InstallException("ERR_UPDATE_PACKAGE", "not a package")
  }

  companion object {
    /**
     * Below API 28, signingInfo is passed as null, so selectSetPair falls back to the older
     * signatures for both packages.
     */
    @JvmStatic
    fun getSignatureSets(info: PackageInfo) =
      SignatureSets(if (Build.VERSION.SDK_INT >= 28) info.signingInfo else null, info.signatures)
  }
}

// A package's signers: signingInfo from API 28 when the system gives it, and the older signatures.
class SignatureSets(@JvmField val signingInfo: SigningInfo?, @JvmField val signatures: Array<Signature>?)
