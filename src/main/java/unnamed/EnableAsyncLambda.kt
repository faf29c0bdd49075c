/*
 * Defers a call that passes the stored options and enabled flag to the async enabler when invoked.
 */
package unnamed

class EnableAsyncLambda(
    private val options: AsyncOptions,
    private val asyncEnabler: AsyncEnabler,
    private val enabled: Boolean
) : suspend () -> Unit {

    override suspend fun invoke() {
        asyncEnabler.enableAsync(options, enabled)
    }
}
