/*
 * Runs one scrypt key derivation for a task id and settles an Expo promise with the key or an
 * error code. Cancellation goes through the owner's shared key set, which is checked before the
 * work starts, and a CancelCheck built from the id and owner goes with the derivation.
 */
package unnamed;

import expo.modules.kotlin.Promise;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public final class ScryptKeyTask implements Runnable {
    public final ScryptModule owner;
    public final int taskId;
    public final byte[] passwordBytes;
    public final byte[] salt;
    public final int cost;
    public final int blockSize;
    public final int parallelism;
    public final int keyLength;
    public final Promise promise;

    public ScryptKeyTask(ScryptModule owner, int taskId, byte[] passwordBytes, byte[] salt, int cost, int blockSize, int parallelism, int keyLength, Promise promise) {
        this.owner = owner;
        this.taskId = taskId;
        this.passwordBytes = passwordBytes;
        this.salt = salt;
        this.cost = cost;
        this.blockSize = blockSize;
        this.parallelism = parallelism;
        this.keyLength = keyLength;
        this.promise = promise;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Promise promise = this.promise;
        int taskId = this.taskId;
        ScryptModule owner = this.owner;
        ConcurrentHashMap.KeySetView keys = owner.keys;
        try {
            // An id already present in the set marks a cancelled task.
            if (keys.remove(taskId)) {
                throw new CancelledException();
            }
            // Passes the cost, block size, parallelism and key length to Scrypt.scrypt unchanged.
            byte[] key = Scrypt.scrypt(this.passwordBytes, this.salt, this.cost, this.blockSize, this.parallelism, this.keyLength, new CancelCheck(taskId, 1, owner), ProgressListeners.NONE);
            // Overwrites the password array with zeros once the key is derived.
            Arrays.fill(this.passwordBytes, (byte) 0);
            promise.resolve(key);
        } catch (CancelledException cancelled) {
            promise.reject("ERR_KDF_CANCELLED", "cancelled", null);
        } catch (OutOfMemoryError outOfMemory) {
            promise.reject("ERR_KDF_MEMORY", "not enough memory for the passcode's key", null);
        } catch (Throwable th) {
            String message = th.getMessage();
            // A failure with no message falls back to fixed text.
            promise.reject("ERR_KDF", message == null ? "scrypt failed" : message, null);
        } finally {
            // Removing the id again clears any cancellation entry added while this task ran, so no
            // stale entry remains.
            keys.remove(taskId);
        }
    }
}
