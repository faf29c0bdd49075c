/*
 * run resolves the promise on whatever thread runs the task, and calls getRecentCrashExits for
 * either kind.
 */
package unnamed;

import android.content.Context;

import expo.modules.kotlin.Promise;

/**
 * The LegatoCrash calls run off the JavaScript thread: kind 0 takes the new exits, kind 1
 * discards them.
 */
public final class ContextTask implements Runnable {
    public final Context context;
    public final LegatoCrashModule owner;
    public final Promise promise;
    public final int kind;

    public ContextTask(Context context, LegatoCrashModule owner, Promise promise, int kind) {
        this.context = context;
        this.owner = owner;
        this.promise = promise;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            promise.resolve(owner.getRecentCrashExits(context));
        } else {
            // Any kind other than 0 lands here: the exits are read and dropped, and the promise
            // resolves with null.
            owner.getRecentCrashExits(context);
            promise.resolve(null);
        }
    }
}
