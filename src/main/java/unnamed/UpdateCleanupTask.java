/*
 * Runs on the update module's executor. It deletes each entry found directly in the cache's
 * updates folder, then abandons every installer session that getMySessions reports for this app.
 * The context is kept in an Object field and cast back when the task runs.
 */
package unnamed;

import android.content.pm.PackageInstaller;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;

/**
 * The update module's cleanup at start (TaggedRunnable's tag 18, moved here): the updates
 * folder is emptied and this app's installer sessions are abandoned.
 */
public final class UpdateCleanupTask implements Runnable {
    public final Object target;

    /**
     * This constructor always builds the update cleanup action (tag 18) for the given context.
     */
    public UpdateCleanupTask(ReactApplicationContext target, UpdateModuleDefinition module) {
        this.target = target;
    }

    @Override
    public final void run() {
        ReactApplicationContext reactContext = (ReactApplicationContext) this.target;
        // Cleans up update leftovers: files in the updates cache directory, and installer
        // sessions owned by this app.
        File updatesDir = new File(reactContext.getCacheDir(), "updates");
        File[] files = updatesDir.listFiles();
        // listFiles gives null when the folder is missing or can't be listed, and then no deletes
        // run.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        // The outer catch covers getting the installer and listing its sessions; a failure there
        // quietly ends the cleanup.
        try {
            PackageInstaller installer = reactContext.getPackageManager().getPackageInstaller();
            for (PackageInstaller.SessionInfo session : installer.getMySessions()) {
                // Each session is abandoned separately, so one failure does not stop the
                // rest. All errors here are ignored.
                try {
                    installer.abandonSession(session.getSessionId());
                } catch (Throwable e) {
                }
            }
        } catch (Throwable e) {
        }
    }
}
