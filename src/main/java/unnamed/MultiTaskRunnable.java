/*
 * Runnable holding three untyped slots and a kind that selects the work in run; only kind 2 has a
 * branch, so other kinds do nothing. For kind 2, first is the source config, second the module and
 * third the fetch state. The thread priority is set, the guide is fetched, the result is logged
 * through Redactor, and a done event with the result or error message is sent. Every outcome then
 * removes the run from the module's pending map and hands its group entry to the shared callback.
 */
package unnamed;

import android.os.Process;
import android.util.Log;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;

public final class MultiTaskRunnable implements Runnable {
    public final int kind;
    public Object first;
    public Object second;
    public Object third;

    /**
     * The trailing boolean is ignored; this constructor takes the slots in first, second, third
     * order, while the four-argument one below takes third first.
     */
    public MultiTaskRunnable(int kind, Object first, Object second, Object third, boolean ignored) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Leaves all three slots null with kind 3, which run treats as a no-op.
     */
    public MultiTaskRunnable() {
        this.kind = 3;
    }

    public MultiTaskRunnable(Object third, Object first, Object second, int kind) {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 2: {
                Function2 callback = Callbacks.callback;
                GuideModule module = (GuideModule) this.second;
                ConcurrentHashMap groups = module.groups;
                ConcurrentHashMap pending = module.pending;
                SourceConfig options = (SourceConfig) this.first;
                List secrets = options.secrets;
                String group = options.group;
                int id = options.id;
                try {
                    Integer priority = options.priority;
                    // A config without a priority falls back to the background priority, so the
                    // fetch runs on this thread at lowered priority.
                    int p = priority != null ? priority : Process.THREAD_PRIORITY_BACKGROUND;
                    Process.setThreadPriority(p);
                    Log.i("LegatoGuide", "run " + id + ": start");
                    FetchState request = (FetchState) this.third;
                    Map result = GuideModule.fetchGuide(module, options, request);
                    AbstractMap filtered = new LinkedHashMap();
                    // Copies every entry except the error key, keeping insertion order, so the log
                    // line shows the result fields followed by the error or nothing.
                    for (Map.Entry entry : (Set<Map.Entry>) result.entrySet()) {
                        if (!"error".equals(entry.getKey())) {
                            filtered.put(entry.getKey(), entry.getValue());
                        }
                    }
                    Object err = result.get("error");
                    if (err == null) err = "";
                    // The config's secrets are passed to Redactor together with the text before it
                    // is logged.
                    String logErr = Redactor.redact(filtered + " " + err, secrets);
                    Log.i("LegatoGuide", "run " + id + ": " + logErr);
                    module.sendGuideEvent(id, MapsKt.mapOf(new Pair("type", "done"), new Pair("result", result)));
                } catch (Throwable t) {
                    Pair[] pairArr = new Pair[2];
                    // The error event carries the exception's simple class name and message after
                    // redaction, not the throwable itself.
                    String message = Redactor.redact(t.getClass().getSimpleName() + ": " + t.getMessage(), secrets);
                    Log.w("LegatoGuide", "run " + id + ": " + message);
                    pairArr[0] = new Pair("type", "done");
                    pairArr[1] = new Pair("error", message);
                    module.sendGuideEvent(id, MapsKt.mapOf(pairArr));
                } finally {
                    // Runs on every outcome. The run's entry is removed from pending, and the
                    // group's cache entry is passed to the callback. If the callback returns null,
                    // computeIfPresent removes that entry.
                    pending.remove(id);
                    if (group != null) {
                        groups.computeIfPresent(group, (k, v) -> callback.invoke(k,v));
                    }
                }
                break;
            }
        }
    }
}
