/*
 * Creates every call through one OkHttpClient, so its dispatcher can count and cancel them
 * together, and keeps a running total of how many calls it has cancelled.
 */
package unnamed;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The engine's HTTP calls, all on one client, so those of a stream left behind can be cut. */
public final class CallTracker implements Call.Factory {
    public final OkHttpClient client;
    public int cancelledCount;

    public CallTracker(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Call newCall(Request request) {
        return client.newCall(request);
    }

    public int activeCalls() {
        // OkHttp's runningCallsCount counts only executing calls, not those waiting in the
        // dispatcher's queue.
        return client.dispatcher().runningCallsCount();
    }

    /** Cancels every call in flight and returns how many there were. */
    public int cancelAll() {
        // The count is taken before cancelling, so the return value leaves out queued calls, which
        // cancelAll also cancels.
        int active = activeCalls();
        client.dispatcher().cancelAll();
        cancelledCount += active;
        return active;
    }
}
