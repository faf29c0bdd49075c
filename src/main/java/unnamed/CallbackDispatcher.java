/*
 * Runs one of three callbacks for a host module, picked by the action number given at
 * construction; each reads its arguments from an Object[]. Actions 0 and 1 take a Promise and hand
 * it, with the host's Context, to a ContextTask on the host's executor. With no Context available,
 * they resolve the promise at once instead. Any other action writes a message string to a crash
 * log file, stamped with the current time.
 */
package unnamed;

import android.content.Context;

import expo.modules.kotlin.Promise;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CallbackDispatcher implements Function1 {

    /**
     * 0 and 1 select the promise-based tasks; every other value means a crash-log write.
     */
    public final int action;

    public final LegatoCrashModule owner;

    public CallbackDispatcher(LegatoCrashModule host, int action) {
        this.action = action;
        this.owner = host;
    }

    @Override
    public final Object invoke(Object input) {
        FileEntryWriter createdWriter = null;
        switch (this.action) {
            case 0: {
                Object[] args = (Object[]) input;
                args.getClass();
                Promise promise = (Promise) args[0];
                LegatoCrashModule host = this.owner;
                Context appContext = host.getAppContext();
                if (appContext == null) {
                    // With no Context the task cannot run, so the promise resolves to an empty
                    // JSON array string instead of staying pending.
                    promise.resolve("[]");
                } else {
                    host.getExecutor().getValue().execute(new ContextTask(appContext, host, promise, 0));
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Object[] args = (Object[]) input;
                args.getClass();
                Promise promise = (Promise) args[0];
                LegatoCrashModule host = this.owner;
                Context appContext = host.getAppContext();
                if (appContext == null) {
                    // Action 1 resolves null in the same case.
                    promise.resolve((Object) null);
                } else {
                    host.getExecutor().getValue().execute(new ContextTask(appContext, host, promise, 1));
                }
                return Unit.INSTANCE;
            }
            default: {
                Object[] args = (Object[]) input;
                args.getClass();
                String message = (String) args[0];
                // A writer already held in CrashLogHolder is reused. Otherwise a new
                // FileEntryWriter over a file in the app files directory takes this entry, and
                // with no Context the message is dropped.
                FileEntryWriter crashLog = CrashLogHolder.writer;
                if (crashLog == null) {
                    Context appContext = this.owner.getAppContext();
                    if (appContext != null) {
                        createdWriter = new FileEntryWriter(12, new File(appContext.getFilesDir(), "legato-crash"));
                    }
                    if (createdWriter != null) {
                        crashLog = createdWriter;
                        crashLog.writeEntry(System.currentTimeMillis(), message);
                    }
                } else {
                    crashLog.writeEntry(System.currentTimeMillis(), message);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
