package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReactApplicationContext;

import expo.modules.kotlin.Promise;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Locale;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

/**
 * Hands one verified, downloaded apk to the system installer through a
 * package installer session and returns once the session is committed.
 * The installer's answer comes back through the status broadcast that is
 * registered here before the commit.
 *
 * The promise resolves with the session id once the commit is handed over,
 * or rejects with "ERR_UPDATE_PACKAGE", "ERR_UPDATE_NOT_ALLOWED",
 * "ERR_UPDATE_HASH", "ERR_UPDATE_SPACE" or "ERR_UPDATE_INSTALLER".
 */
public final class InstallTask implements Runnable {

    public final UpdateModuleDefinition state;
    public final ReactApplicationContext context;
    public final String apkPath;
    public final String sha256;
    public final Promise promise;

    public InstallTask(UpdateModuleDefinition state, ReactApplicationContext context,
                       String apkPath, String sha256, Promise promise) {
        this.state = state;
        this.context = context;
        this.apkPath = apkPath;
        this.sha256 = sha256;
        this.promise = promise;
    }

    @Override
    public final void run() {
        UpdateModuleDefinition state = this.state;
        ReactApplicationContext context = this.context;
        String apkPath = this.apkPath;
        String sha256 = this.sha256;
        Promise promise = this.promise;
        File file = new File(apkPath);


        // a session that was created but not handed over must be abandoned
        // on failure, so its staging files do not leak.
        int session = -1;
        try {
            // only files inside the app's own update cache are accepted.
            File downloads = new File(context.getCacheDir(), "updates");
            downloads.mkdirs();

            // This runs before the file is hashed or read, so nothing outside the update cache is
            // ever opened.
            if (!UpdatePackageHelper.isApkInDirectory(file, downloads)) {
                throw new InstallException("ERR_UPDATE_PACKAGE", "not a downloaded update");
            }


            // the user can revoke the permission at any moment, so it is
            // checked at every use rather than trusted from an earlier grant.
            if (Build.VERSION.SDK_INT >= 26
                    && !context.getPackageManager().canRequestPackageInstalls()) {
                throw new InstallException("ERR_UPDATE_NOT_ALLOWED", "not allowed to install apps");
            }

            String actual = UpdatePackageHelper.sha256Hex(file);
            // The expected hash is lowered with Locale.ROOT so that locale case rules cannot
            // change hex letters. A mismatching file is deleted so the same bytes are not offered
            // again.
            if (!actual.equals(sha256.toLowerCase(Locale.ROOT))) {
                file.delete();
                throw new InstallException("ERR_UPDATE_HASH", "SHA-256 differs");
            }

            PackageInstaller installer = context.getPackageManager().getPackageInstaller();

            // A value of -1 means no session is recorded, and any value of 0 or more is a live
            // session id.
            if (state.lastInstallState >= 0) {
                // a previous session is still recorded: drop its receiver and
                // abandon it before starting over with a fresh one.
                InstallStatusReceiver old = state.installScope;
                if (old != null) {
                    try {
                        context.unregisterReceiver(old);
                    } catch (Throwable t) {
                        // already gone.
                    }
                }
                state.installScope = null;
                try {
                    installer.abandonSession(state.lastInstallState);
                } catch (Throwable t) {
                    // already gone by itself.
                }
                state.lastInstallState = -1;
            }

            // a full install of the whole apk.
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setAppPackageName(context.getPackageName());
            // The declared size is the apk's full length, which matches the single write below.
            params.setSize(file.length());

            // From this point a failure reaches a catch block with session at 0 or more, so the
            // new session gets abandoned.
            session = installer.createSession(params);
            PackageInstaller.Session open = installer.openSession(session);
            try {
                FileInputStream input = new FileInputStream(file);
                try {
                    OutputStream out = open.openWrite("legato.apk", 0, file.length());
                    try {
                        ByteStreamsKt.copyTo(input, out, 65536);
                        // The bytes are synced to the session before the commit, so the installer
                        // never reads a partly written apk.
                        open.fsync(out);
                    } catch (Throwable t) {
                        CloseableKt.closeFinally(out, t);
                        // The original failure is rethrown after the stream is closed, so its code
                        // still reaches the promise.
                        throw t;
                    }
                    out.close();
                } catch (Throwable t) {
                    CloseableKt.closeFinally(input, t);
                    throw t;
                }
                input.close();

                // retire the previous receiver first, so there is never more
                // than one standing by, then start listening for this
                // attempt's outcome before handing it over.

                InstallStatusReceiver previous = state.installScope;
                if (previous != null) {
                    try {
                        context.unregisterReceiver(previous);
                    } catch (Throwable t) {
                        // already gone.
                    }
                }

                // The receiver is registered before the commit, so a result that arrives quickly
                // is not lost.
                InstallStatusReceiver receiver = new InstallStatusReceiver(session, state);
                state.installScope = receiver;
                ContextCompat.registerReceiver(context, receiver,
                        new IntentFilter("com.example.legato.UPDATE_STATUS." + session), ContextCompat.RECEIVER_NOT_EXPORTED);

                // The action carries the session id, so each attempt's broadcast matches only its
                // own receiver's filter. Using the id as the request code also keeps the
                // PendingIntents apart.
                String action = "com.example.legato.UPDATE_STATUS." + session;
                // From Android 12 on, a mutability flag is required, and it must be mutable
                // because the installer adds the status extras to this intent.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
                PendingIntent intent = PendingIntent.getBroadcast(
                        context, session, new Intent(action).setPackage(context.getPackageName()), flags);
                open.commit(intent.getIntentSender());
            } catch (Throwable t) {
                CloseableKt.closeFinally(open, t);
                throw t;
            }
            // The session handle is closed only after the commit has succeeded.
            open.close();

            // the session is handed over now, so a failure from here on must
            // not abandon it.
            int committed = session;
            session = -1;

            // recorded before the promise resolves, so a later cancel() can
            // always see and abandon this exact session.
            state.lastInstallState = committed;
            Log.i("LegatoUpdate", "handed build to the installer (session " + committed + ")");
            promise.resolve(committed);
        } catch (InstallException e) {
            if (session >= 0) {
                try {
                    context.getPackageManager().getPackageInstaller().abandonSession(session);
                } catch (Throwable t) {
                    // already gone by itself, nothing to do.
                }
            }
            Log.w("LegatoUpdate", "install: " + e.code + " (" + e.getMessage() + ")");
            // A null message falls back to the code, so the reject text is never null.
            promise.reject(e.code, e.getMessage() != null ? e.getMessage() : e.code, null);
        } catch (Throwable e) {
            if (session >= 0) {
                try {
                    context.getPackageManager().getPackageInstaller().abandonSession(session);
                } catch (Throwable t) {
                    // already gone by itself, nothing to do.
                }
            }

            // a full disk is reported as its own reason, found anywhere in the cause chain.
            String k = "ERR_UPDATE_INSTALLER";
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                String message = cause.getMessage();
                // A null message counts as empty, so the search never sees null.
                if (message == null) message = "";
                if (StringsKt.contains(message, "ENOSPC", false)
                        || StringsKt.contains(message, "No space left", true)) {
                    k = "ERR_UPDATE_SPACE";
                    break;
                }
            }
            Log.w("LegatoUpdate", "install: " + k + " (" + e.getClass().getSimpleName() + ")");
            // Only the exception's class name is passed on as the message, not its text.
            promise.reject(k, e.getClass().getSimpleName(), null);
        }
    }
}
