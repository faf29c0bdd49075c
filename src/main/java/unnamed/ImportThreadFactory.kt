/*
 * Each new thread first sets its own priority from the source, falling back to background
 * priority, and then runs the task; every thread is named after the source id.
 */
package unnamed

import android.os.Process
import java.util.concurrent.ThreadFactory

// kind 17: the import's reader and writer threads, at the source's priority (background when it
// gives none).
class ImportThreadFactory(val kind: Int, val source: SourceConfig) : ThreadFactory {
  override fun newThread(r: Runnable): Thread = Thread({
    // setThreadPriority with no thread id acts on the calling thread, so it has to run inside the
    // new thread's body.
    Process.setThreadPriority(source.priority ?: Process.THREAD_PRIORITY_BACKGROUND)
    r.run()
  }, "LegatoGuide ${source.id}")
}
