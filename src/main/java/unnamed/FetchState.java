/*
 * Shared record of one import that several threads touch: the call and the cancelled flag are set
 * from outside the fetch, and GuideGroup reads and rewrites plan, channels, order and settled to
 * hand the plan along the group.
 */
package unnamed;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;

/**
 * One running import as the module sees it: its HTTP call, whether it was cancelled, its channel
 * plan and the guide's channels, and where it stands in its group.
 */
public final class FetchState {
    public volatile Call call;
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public volatile List<String> plan;
    public volatile Set<String> channels;
    public int order;
    public volatile boolean settled;
}
