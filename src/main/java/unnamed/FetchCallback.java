/*
 * One callback class serves two roles, chosen by kind. Kind 1 cancels the state's current HTTP
 * call if there is one and returns Unit. Every other kind returns the state's cancelled flag as a
 * boxed Boolean.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import okhttp3.Call;

/**
 * Kinds 0 and 2: whether the import was cancelled (the ingestor's and the store's check). Kind 1:
 * the stall watchdog's abort, which cancels the HTTP call.
 */
public final class FetchCallback implements Function0 {
    public final FetchState state;
    public final int kind;

    public FetchCallback(FetchState state, int kind) {
        this.state = state;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        if (kind == 1) {
            // The volatile call is read once into a local, so another thread can't null it between
            // the check and cancel.
            Call call = state.call;
            if (call != null) {
                call.cancel();
            }
            return Unit.INSTANCE;
        }
        return state.cancelled.get();
    }
}
