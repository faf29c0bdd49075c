package unnamed;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ExecutorService;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One function object serving three actions chosen by the action code. Each call receives an
 * Object array whose first element is the payload.
 */
public final class CallbackDispatcher implements Function1 {

    public final int action;

    public final NativeModuleHost owner;

    public CallbackDispatcher(NativeModuleHost host, int i) {
        this.action = i;
        this.owner = host;
    }

    @Override
    public final Object invoke(Object o) {
        FileEntryWriter createdWriter = null;
        switch (this.action) {
            case 0: {
                Object[] args = (Object[]) o;
                args.getClass();
                JsPromise pr = (JsPromise) args[0];
                NativeModuleHost host = this.owner;
                Context appContext = NativeModuleHost.getAppContext(host);
                // Without an app context, the promise resolves at once with an empty JSON array
                // and no task runs.
                if (appContext == null) {
                    pr.resolve("[]");
                } else {
                    ((ExecutorService) host.executor.getValue()).execute(new ContextTask(appContext, host, pr, 0));
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Object[] args = (Object[]) o;
                args.getClass();
                JsPromise pr2 = (JsPromise) args[0];
                NativeModuleHost host2 = this.owner;
                Context appContext2 = NativeModuleHost.getAppContext(host2);
                if (appContext2 == null) {
                    // Action 1 resolves with null when there is no app context.
                    pr2.resolve((Object) null);
                } else {
                    ((ExecutorService) host2.executor.getValue()).execute(new ContextTask(appContext2, host2, pr2, 1));
                }
                return Unit.INSTANCE;
            }
            default: {
                Object[] args = (Object[]) o;
                args.getClass();
                String message = (String) args[0];
                FileEntryWriter crashLog = CrashLogHolder.writer;
                // The crash-log writer is created on demand in the files directory. With no writer
                // and no context, the message is dropped.
                if (crashLog == null) {
                    Context appContext3 = NativeModuleHost.getAppContext(this.owner);
                    if (appContext3 != null) {
                        createdWriter = new FileEntryWriter(12, new File(appContext3.getFilesDir(), "legato-crash"));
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
