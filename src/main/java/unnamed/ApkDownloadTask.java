/*
 * Runs one update download on a worker thread. It checks the URL and hash format, empties the
 * cache's updates folder and checks free space, then streams the body through a hashing helper
 * into a .part file and renames it to .apk. The shared UpdateModuleDefinition supplies the client
 * and is linked to cancellation: downloadCall is published while the call runs and cleared at the
 * end, and a cancelledGeneration equal to this task's generation means cancelled. The kept file's
 * package name, version code and signers then go to validateUpdatePackage. The promise resolves
 * with the file's absolute path, or rejects with an ERR_UPDATE code after both files are deleted.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;

import expo.modules.kotlin.Promise;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

// Downloads an update APK into the cache, checks it against the installed app and hands its path to the callback.
public final class ApkDownloadTask implements Runnable {
    public final UpdateModuleDefinition state;
    public final ReactApplicationContext context;
    /**
     * Token for this download; when the shared cancelledGeneration equals it, the task reports
     * ERR_UPDATE_CANCELLED.
     */
    public final int generation;
    public final String url;
    /**
     * Must be exactly 64 lowercase hex characters; uppercase digests are rejected before any
     * network work.
     */
    public final String sha256;
    /**
     * Expected byte count, used for the free-space check and passed to the streaming helper and
     * the progress reporter.
     */
    public final long size;
    /**
     * Names both files in the updates folder and is passed to the validator as the expected build.
     */
    public final long buildNumber;
    public final Promise callback;

    public ApkDownloadTask(UpdateModuleDefinition state, ReactApplicationContext context, int generation, String url, String sha256, long size, long buildNumber, Promise callback) {
        this.state = state;
        this.context = context;
        this.generation = generation;
        this.url = url;
        this.sha256 = sha256;
        this.size = size;
        this.buildNumber = buildNumber;
        this.callback = callback;
    }

    @Override
    public final void run() {
        UpdateModuleDefinition updateModuleDefinition = this.state;
        ReactApplicationContext reactApplicationContext = this.context;
        int generation = this.generation;
        String url = this.url;
        String sha256 = this.sha256;
        long size = this.size;
        long buildNumber = this.buildNumber;
        Promise callback = this.callback;
        File updatesDir = new File(reactApplicationContext.getCacheDir(), "updates");
        updatesDir.mkdirs();
        // The body is written to the .part file and only renamed to .apk once writing has
        // finished.
        File partFile = new File(updatesDir, "legato-" + buildNumber + ".apk.part");
        File apkFile = new File(updatesDir, "legato-" + buildNumber + ".apk");
        try {
            try {
                if (!(StringsKt.startsWith(url, "https://", false) || StringsKt.startsWith(url, "http://", false))) {
                    throw new InstallException("ERR_UPDATE_PACKAGE", "not an http(s) URL");
                }
                Pattern pattern = Pattern.compile("^[0-9a-f]{64}$");
                if (!pattern.matcher(sha256).matches()) {
                    throw new InstallException("ERR_UPDATE_PACKAGE", "no hash");
                }
                // Remove earlier downloads before starting a new one.
                File[] listFiles = updatesDir.listFiles();
                // listFiles gives null when the folder can't be listed, and then nothing is
                // deleted; otherwise every file in it goes, including an earlier build's .apk.
                if (listFiles != null) {
                    for (File oldFile : listFiles) {
                        oldFile.delete();
                    }
                }
                // Example: a 50,000,000-byte package needs at least 83,554,432 usable bytes
                // (50,000,000 + 33,554,432).
                long usableSpace = updatesDir.getUsableSpace();
                // Require 32 MiB of headroom on top of the package size.
                if (usableSpace < size + 33554432L) {
                    throw new InstallException("ERR_UPDATE_SPACE", "no space");
                }
                OkHttpClient httpClient = updateModuleDefinition.httpClient.getValue();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                // Asks the server to send the body uncompressed.
                requestBuilder.header("Accept-Encoding", "identity");
                Call downloadCall = httpClient.newCall(requestBuilder.build());
                // The call is published before the generation check so a canceller can abort it;
                // the check then catches a cancel that came before the call was visible.
                updateModuleDefinition.downloadCall = downloadCall;
                // A matching generation means this download has been cancelled.
                if (updateModuleDefinition.cancelledGeneration == generation) {
                    throw new InstallException("ERR_UPDATE_CANCELLED", "cancelled");
                }
                Response response;
                try {
                    response = downloadCall.execute();
                } catch (IOException e) {
                    // An IOException from a cancelled call is reported as cancelled; any other
                    // becomes a network error whose message is only the exception's simple class
                    // name.
                    throw new InstallException(downloadCall.isCanceled() ? "ERR_UPDATE_CANCELLED" : "ERR_UPDATE_NETWORK", e.getClass().getSimpleName());
                }
                try {
                    int responseCode = response.code();
                    // Only 200 is accepted; any other status, such as 206 or 404, gives a message
                    // like "HTTP 404".
                    if (responseCode != 200) {
                        throw new InstallException("ERR_UPDATE_NETWORK", "HTTP " + responseCode);
                    }
                    ResponseBody body = response.body();
                    if (body == null) {
                        throw new InstallException("ERR_UPDATE_NETWORK", "no body");
                    }
                    // Holds the last reported percent across progress callbacks; the reporter and
                    // the cancellation check both get this task's generation.
                    Ref.LongRef lastPercent = new Ref.LongRef();
                    FileOutputStream fileOutputStream = new FileOutputStream(partFile);
                    try {
                        UpdatePackageHelper.streamToFileWithHash(body.byteStream(), fileOutputStream, size, sha256, new DownloadProgressReporter(lastPercent, size, updateModuleDefinition, generation), new DownloadCancellationCheck(updateModuleDefinition, generation, downloadCall));
                    } catch (Throwable th) {
                        // closeFinally closes the stream, adding any close failure to th as
                        // suppressed, before th is rethrown; the success path closes it below.
                        CloseableKt.closeFinally(fileOutputStream, th);
                        throw th;
                    }
                    fileOutputStream.close();
                } catch (Throwable th) {
                    // The same pattern closes the response whether or not the write succeeds.
                    CloseableKt.closeFinally(response, th);
                    throw th;
                }
                response.close();
                // The rename comes after both streams are closed, so the .apk name only appears
                // for a finished write.
                if (!partFile.renameTo(apkFile)) {
                    throw new InstallException("ERR_UPDATE_INSTALLER", "couldn't keep the download");
                }
                PackageManager packageManager = reactApplicationContext.getPackageManager();
                // The same lookup runs twice: with the file's path for the download, and with null
                // for the side it is compared against.
                PackageInfo updatePackageInfo = updateModuleDefinition.getUpdatePackageInfo(packageManager, apkFile.getAbsolutePath());
                PackageManager installedPackageManager = reactApplicationContext.getPackageManager();
                PackageInfo installedPackageInfo = updateModuleDefinition.getUpdatePackageInfo(installedPackageManager, null);
                // selectSetPair takes the signer sets of both packages; the first set returned is
                // used as the download's signers and the second as the installed signers.
                Pair pair = UpdatePackageHelper.selectSetPair(UpdateModuleDefinition.getSignatureSets(updatePackageInfo), UpdateModuleDefinition.getSignatureSets(installedPackageInfo));
                Set updateSigners = (Set) pair.getFirst();
                Set installedSigners = (Set) pair.getSecond();
                // signerSource only labels the log line.
                String signerSource = UpdateModuleDefinition.getSignatureSets(updatePackageInfo).signingInfo == null ? "signatures (no signingInfo for the file)" : "signingInfo";
                int updateSignerCount = updateSigners.size();
                int installedSignerCount = installedSigners.size();
                Log.i("LegatoUpdate", "signers read by " + signerSource + ": " + updateSignerCount + " vs " + installedSignerCount);
                String updatePackageName = updatePackageInfo.packageName;
                String packageName = reactApplicationContext.getPackageName();
                int sdkInt = Build.VERSION.SDK_INT;
                // Below API 28 the int versionCode is widened to long.
                long updateVersionCode = sdkInt >= 28 ? updatePackageInfo.getLongVersionCode() : updatePackageInfo.versionCode;
                long installedVersionCode = sdkInt >= 28 ? installedPackageInfo.getLongVersionCode() : installedPackageInfo.versionCode;
                // A null result means the package passed; otherwise the returned string becomes
                // the rejection code.
                String validationError = UpdatePackageHelper.validateUpdatePackage(updatePackageName, packageName, updateVersionCode, buildNumber, installedVersionCode, updateSigners, installedSigners);
                if (validationError != null) {
                    throw new InstallException(validationError, "not this app's next build");
                }
                long length = apkFile.length();
                Log.i("LegatoUpdate", "downloaded and checked build " + buildNumber + " (" + length + " bytes)");
                String absolutePath = apkFile.getAbsolutePath();
                callback.resolve(absolutePath);
            } catch (InstallException e) {
                // Both files are removed so no partial or rejected package stays in the cache.
                partFile.delete();
                apkFile.delete();
                String errorCode = e.code;
                String reportedCode = errorCode;
                // A network error is relabelled as cancelled when this generation was cancelled or
                // the shared call reports being cancelled.
                if (Intrinsics.areEqual(errorCode, "ERR_UPDATE_NETWORK")) {
                    Call currentCall = updateModuleDefinition.downloadCall;
                    if (updateModuleDefinition.cancelledGeneration == generation || (currentCall != null && currentCall.isCanceled())) {
                        reportedCode = "ERR_UPDATE_CANCELLED";
                    }
                }
                Log.w("LegatoUpdate", "download of build " + buildNumber + ": " + reportedCode + " (" + e.getMessage() + ")");
                String message = e.getMessage();
                // The message falls back to the code when the exception has none.
                callback.reject(reportedCode, message == null ? reportedCode : message, null);
            } catch (Throwable th) {
                partFile.delete();
                apkFile.delete();
                Throwable cause = th;
                // Walks the cause chain; the first message containing "ENOSPC" (exact case) or "No
                // space left" (any case) gives ERR_UPDATE_SPACE. Example: an exception wrapping
                // one whose message reads "write failed: ENOSPC" gives ERR_UPDATE_SPACE; otherwise
                // the code stays ERR_UPDATE_INSTALLER.
                String errorCode = "ERR_UPDATE_INSTALLER";
                while (true) {
                    if (cause == null) {
                        break;
                    }
                    String message = cause.getMessage();
                    if (message == null) {
                        message = "";
                    }
                    if (StringsKt.contains(message, "ENOSPC", false) || StringsKt.contains(message, "No space left", true)) {
                        errorCode = "ERR_UPDATE_SPACE";
                        break;
                    }
                    cause = cause.getCause();
                }
                Log.w("LegatoUpdate", "download of build " + buildNumber + ": " + errorCode + " (" + th.getClass().getSimpleName() + ")");
                // The rejection message is only the exception's class name, not its text.
                callback.reject(errorCode, th.getClass().getSimpleName(), null);
            }
        } finally {
            // Runs on every exit so the shared downloadCall no longer refers to this finished
            // call.
            updateModuleDefinition.downloadCall = null;
        }
    }
}
