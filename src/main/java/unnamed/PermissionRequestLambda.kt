/*
 * Defers calls to the host's delegate so they run only after the host signals that its delegate is
 * ready. Each class awaits delegateReady first and then forwards its captured arguments. The
 * destroy path also holds the host's destroyLock for the whole sequence, so it runs one at a time.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class PermissionRequestLambda(private val host: HostProvider, private val requestCode: Int, private val label: Array<String>, private val caseIndex: IntArray) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until delegateReady completes, so the forwarded call never runs before that
        // signal.
        host.delegateReady.await()
        host.delegate.onRequestPermissionsResult(requestCode, label, caseIndex)
    }
}


class PermissionRequestLambdaSecond(private val host: HostProvider, private val label: Array<String>, private val requestCode: Int, private val argument: PermissionsCallback) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        host.delegateReady.await()
        host.delegate.requestPermissions(label, requestCode, argument)
    }
}


class DestroyLambda(private val host: HostProvider) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The lock is taken before awaiting readiness, so a second destroy waits until this whole
        // sequence finishes.
        val lock = host.destroyLock
        lock.lock()
        try {
            host.delegateReady.await()
            for (listener in host.listeners) {
                // Listeners take no action on destroy.
            }
            // The host's own cleanup runs before the delegate's onDestroy.
            host.cleanUp()
            host.delegate.onDestroy()
        } finally {
            // Unlocking in finally releases the lock even when the await, cleanup or delegate call
            // throws.
            lock.unlock(null)
        }
    }
}
