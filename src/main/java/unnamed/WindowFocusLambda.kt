/*
 * Forwards a window-focus change to the host's delegate after suspending until delegateReady
 * completes.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class WindowFocusLambda(private val host: HostProvider, private val hasFocus: Boolean) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        host.delegateReady.await()
        host.delegate.onWindowFocusChanged(hasFocus)
    }
}
