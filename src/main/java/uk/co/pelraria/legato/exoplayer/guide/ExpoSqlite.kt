/*
 * Exposes a native SQLite library through JNI. A lazily computed flag loads the library once and
 * reports whether it works. Companion wrappers pass raw connection and statement handles to
 * private external functions, and each instance owns one connection handle. Calls follow SQLite's
 * usual order: open, prepare, bind, step and read columns, then reset or finalize, and close last.
 * Handles are plain Long values, so nothing on the Kotlin side ties a statement to its connection
 * or checks that the connection is still open.
 */
package uk.co.pelraria.legato.exoplayer.guide

import java.io.Closeable
import unnamed.SqlStatement

/**
 * Thin JNI bridge to the native SQLite library used for guide data.
 */
class ExpoSqlite(@JvmField val handle: Long) : Closeable {
    /**
     * Becomes true on the first close and stays true, so close releases the native connection at
     * most once.
     */
    @JvmField
    var closed = false

    companion object {
        /**
         * Whether the native library, the JNI glue on expo-sqlite's SQLite, loads; read before
         * the first open.
         */
        @JvmField
        val available = lazy {
            try {
                System.loadLibrary("expo-sqlite")
                nativeAvailable()
            } catch (e: UnsatisfiedLinkError) {
                // A missing or unloadable library gives false instead of an exception; any other
                // throwable from loading or the check still propagates.
                false
            }
        }

        @JvmStatic
        fun insertProgrammes(
            handle: Long,
            count: Int,
            ids: LongArray,
            startTimes: LongArray,
            endTimes: LongArray,
            titles: Array<String?>,
            subtitles: Array<String?>,
            descriptions: Array<String?>,
            categories: Array<String?>,
            seasons: IntArray,
            episodes: LongArray,
            updatedAt: Long,
        ) {
            // Hands every parallel per-programme array and the single shared updatedAt value to
            // native code in one JNI call.
            nativeInsertProgrammes(
                handle,
                count,
                ids,
                startTimes,
                endTimes,
                titles,
                subtitles,
                descriptions,
                categories,
                seasons,
                episodes,
                updatedAt,
            )
        }

        /**
         * Returns the raw native connection value; wrap it in ExpoSqlite so that close can release
         * it.
         */
        @JvmStatic
        fun open(path: String): Long = nativeOpen(path)

        @JvmStatic
        fun reset(statement: Long) {
            nativeReset(statement)
        }

        @JvmStatic
        fun step(statement: Long): Boolean = nativeStep(statement)

        /**
         * Calls the native check directly, without the load and catch that available performs, so
         * the library must already be loaded.
         */
        @JvmStatic
        fun isAvailable(): Boolean = nativeAvailable()

        @JvmStatic
        fun bindLong(statement: Long, idx: Int, value: Long) {
            nativeBindLong(statement, idx, value)
        }

        /**
         * Takes the index before the statement, the reverse of bindLong and bindText; the wrapper
         * swaps them back for the native call.
         */
        @JvmStatic
        fun bindNull(idx: Int, statement: Long) {
            nativeBindNull(statement, idx)
        }

        @JvmStatic
        fun bindText(statement: Long, idx: Int, value: String) {
            nativeBindText(statement, idx, value)
        }

        @JvmStatic
        fun changes(handle: Long): Int = nativeChanges(handle)

        /**
         * The index also comes first here, and the wrapper reverses the order again for the native
         * call.
         */
        @JvmStatic
        fun columnLong(index: Int, statement: Long): Long = nativeColumnLong(statement, index)

        @JvmStatic
        fun exec(handle: Long, sql: String) {
            nativeExec(handle, sql)
        }

        @JvmStatic
        fun finalizeStatement(statement: Long) {
            nativeFinalize(statement)
        }

        @JvmStatic
        private external fun nativeInsertProgrammes(
            handle: Long,
            count: Int,
            ids: LongArray,
            startTimes: LongArray,
            endTimes: LongArray,
            titles: Array<String?>,
            subtitles: Array<String?>,
            descriptions: Array<String?>,
            categories: Array<String?>,
            seasons: IntArray,
            episodes: LongArray,
            updatedAt: Long,
        )

        @JvmStatic
        private external fun nativeOpen(path: String): Long

        @JvmStatic
        private external fun nativeExec(handle: Long, sql: String)

        @JvmStatic
        private external fun nativePrepare(handle: Long, sql: String): Long

        @JvmStatic
        private external fun nativeReset(statement: Long)

        @JvmStatic
        private external fun nativeFinalize(statement: Long)

        @JvmStatic
        private external fun nativeBindLong(statement: Long, idx: Int, value: Long)

        @JvmStatic
        private external fun nativeBindText(statement: Long, idx: Int, value: String)

        @JvmStatic
        private external fun nativeBindNull(statement: Long, idx: Int)

        @JvmStatic
        private external fun nativeBindDouble(statement: Long, idx: Int, value: Double)

        @JvmStatic
        private external fun nativeStep(handle: Long): Boolean

        @JvmStatic
        private external fun nativeColumnLong(handle: Long, index: Int): Long

        @JvmStatic
        private external fun nativeColumnText(handle: Long, index: Int): String?

        @JvmStatic
        private external fun nativeChanges(handle: Long): Int

        @JvmStatic
        private external fun nativeClose(handle: Long)

        @JvmStatic
        private external fun nativeAvailable(): Boolean
    }

    fun prepare(sql: String): SqlStatement =
        SqlStatement(nativePrepare(handle, sql))

    override fun close() {
        // Closing twice must not release the native handle again.
        if (closed) {
            return
        }
        // Set before the native call, so a later close returns early even if nativeClose throws.
        closed = true
        nativeClose(handle)
    }
}
