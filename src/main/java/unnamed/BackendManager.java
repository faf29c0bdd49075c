/*
 * Keeps, under one lock, the failover position for two kinds of endpoint, API and BLOB. Each kind
 * has a BucketStore holding a cursor over the current source's endpoints plus a version number.
 * Callers take an EndpointSelection from currentEndpoint and report it back through
 * onEndpointFailed, which advances the cursor only while the selection's version still matches.
 * Each public entry first calls refreshSourceIfChanged, which rebuilds both stores when the source
 * id differs. It then calls resetApiIfExpired, which rewinds the API cursor once it has stayed off
 * its first endpoint for cacheDuration.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class BackendManager {

    public final SourceStore sourceStore;

    public final EndpointDispatcher dispatcher;

    public final TimestampProvider cache;

    /**
     * Monitor held by currentEndpoint, onEndpointFailed and resetIfExhausted while they read or
     * move either store.
     */
    public final Object lock;

    /**
     * Replaced whole by resetStates; its version is what selections handed to callers are compared
     * against.
     */
    public BucketStore apiState;

    /**
     * Same as the API store but for the BLOB kind; it shares the version number chosen by each
     * reset.
     */
    public BucketStore blobState;

    /**
     * Id of the source the stores were last built from; null after construction, which builds them
     * for a null source.
     */
    public String currentSourceId;

    // When the API first moved past its primary endpoint; null while on the primary.
    public Long lastApiFetchTime;

    public final BucketStore stateFor(EndpointKind kind) {
        switch (kind) {
            case API:
                return this.apiState;
            case BLOB:
                return this.blobState;
            default:
                Logs.noBranchMatched();
                return null;
        }
    }

    public final void resetStates(SourceConfig source) {
        // The new version is one above the larger old one, so no selection of either kind handed
        // out before the reset can match; versions 3 and 5 give 6 for both stores.
        int i = Math.max(this.apiState.version, this.blobState.version) + 1;
        EndpointKind kind = EndpointKind.API;
        this.apiState = new BucketStore(kind, ReactAssertions.toCursor(ReactAssertions.endpointsFor(source, kind)),
                this.dispatcher, i);
        EndpointKind kind2 = EndpointKind.BLOB;
        this.blobState = new BucketStore(kind2, ReactAssertions.toCursor(ReactAssertions.endpointsFor(source, kind2)),
                this.dispatcher, i);
        // Recording the id here lets the next refreshSourceIfChanged with the same source return
        // false.
        this.currentSourceId = source != null ? (String) source.lazyId.getValue() : null;
        this.lastApiFetchTime = null;
    }

    public final boolean refreshSourceIfChanged() {
        SourceConfig source = this.sourceStore.get(SourceKey.Sources);
        String id = source != null ? (String) source.lazyId.getValue() : null;
        // A matching id leaves both stores, their cursors and versions untouched.
        if (HashUtils.areEqual(id, this.currentSourceId)) {
            return false;
        }
        // Returning true tells callers the stores were just rebuilt, so an older selection no
        // longer applies.
        resetStates(source);
        return true;
    }

    // Returns the API to its first endpoint once the fallback interval has passed.
    public final void resetApiIfExpired() {
        Long then = this.lastApiFetchTime;
        if (then == null) {
            return;
        }
        long thenMs = then;
        this.cache.getClass();
        long now = new Date().getTime();
        // Elapsed time below the cacheDuration limit keeps the API on its current fallback
        // endpoint.
        long elapsed = now - thenMs;
        if (elapsed < DurationUtils.toMillis(cacheDuration)) {
            return;
        }
        BucketStore list = this.apiState;
        EndpointCursor holder = (EndpointCursor) list.value;
        // Rewinding gives a fresh iterator over the same items and takes its first element as
        // current. Bumping the version makes selections from the fallback stale, and clearing the
        // time lets a later failure start a new interval.
        holder.iterator = ((ArrayList) holder.items).iterator();
        holder.current = holder.advance();
        list.version++;
        this.lastApiFetchTime = null;
    }

    public final EndpointSelection currentEndpoint(EndpointKind endpointKind) {
        EndpointSelection selection;
        endpointKind.getClass();
        synchronized (this.lock) {
            refreshSourceIfChanged();
            resetApiIfExpired();
            BucketStore list = stateFor(endpointKind);
            // A null current means the cursor has run past its last endpoint; the caller then gets
            // null until resetIfExhausted rewinds it.
            Endpoint firstEndpoint = (Endpoint) ((EndpointCursor) list.value).current;
            if (firstEndpoint != null) {
                EndpointKind kind = (EndpointKind) list.key;
                // The selection carries the store's version so a later failure report can be
                // matched against it.
                selection = new EndpointSelection(kind, firstEndpoint, list.version);
            } else {
                selection = null;
            }
        }
        return selection;
    }

    public final void onEndpointFailed(EndpointSelection endpointIndex) {
        int i;
        synchronized (this.lock) {
            // After a source change the report refers to a store that was just replaced, so it is
            // dropped.
            boolean sourceChanged = refreshSourceIfChanged();
            if (!sourceChanged) {
                resetApiIfExpired();
                BucketStore list = stateFor(endpointIndex.kind);
                list.getClass();
                // Only the first report for a version moves the cursor. If two callers both hold
                // version 3 and both fail, the first advances and sets 4, and the second finds 3
                // != 4 and does nothing.
                if (endpointIndex.version == list.version) {
                    EndpointCursor holder = (EndpointCursor) list.value;
                    holder.current = holder.advance();
                    i = list.version + 1;
                    list.version = i;
                    EndpointKind kind = endpointIndex.kind;
                    // The time is set only on the first move off the primary, so further API
                    // failures do not extend the interval resetApiIfExpired measures.
                    if (kind == EndpointKind.API && this.lastApiFetchTime == null) {
                        this.cache.getClass();
                        Date date = new Date();
                        this.lastApiFetchTime = date.getTime();
                    }
                }
            }
        }
    }

    public final boolean resetIfExhausted(EndpointKind endpointKind) {
        endpointKind.getClass();
        synchronized (this.lock) {
            boolean sourceChanged = refreshSourceIfChanged();
            if (sourceChanged) {
                return true;
            }
            resetApiIfExpired();
            BucketStore list = stateFor(endpointKind);
            Endpoint firstEndpoint = (Endpoint) ((EndpointCursor) list.value).current;
            // Returns false while the store still has a current endpoint; the selection is built
            // only for this null test.
            if ((firstEndpoint != null
                    ? new EndpointSelection((EndpointKind) list.key, firstEndpoint, list.version)
                    : null) != null) {
                return false;
            }
            // An exhausted cursor is rewound to its first endpoint and its version bumped; for the
            // API the fallback time is also cleared, since it is back on its primary.
            EndpointCursor holder = (EndpointCursor) list.value;
            holder.iterator = ((ArrayList) holder.items).iterator();
            holder.current = holder.advance();
            list.version++;
            if (endpointKind == EndpointKind.API) {
                this.lastApiFetchTime = null;
            }
            // True tells the caller it may retry from a fresh start, whether from this rewind or
            // from a source change.
            return true;
        }
    }

    /**
     * Limit used by resetApiIfExpired, built from the count 2 and the HOURS unit.
     */
    public static final long cacheDuration;

    /**
     * Fixed list of two Endpoint values, each given an address, a number and the value 1.
     */
    public static final List apiEndpoints;

    static {
        TimeUnitKind hours = TimeUnitKind.HOURS;
        cacheDuration = SerialDescriptors.durationOf(2, hours);
        Endpoint proxyEndpoint = new Endpoint("https://api.revenuecat.com/", 100000, 1);
        Endpoint proxyEndpoint2 = new Endpoint("https://api.rc-backup.com/", 100001, 1);
        apiEndpoints = ThrowHelper.listOf(new Endpoint[]{proxyEndpoint, proxyEndpoint2});
    }

    public BackendManager(SourceStore sourceStore) {
        DefaultEndpointDispatcher defaultDispatcher = EndpointDispatcher.INSTANCE;
        TimestampProvider timestamps = new TimestampProvider(20);
        this.sourceStore = sourceStore;
        this.dispatcher = defaultDispatcher;
        this.cache = timestamps;
        this.lock = new Object();
        EndpointKind kind = EndpointKind.API;
        // Both stores start at version 0 with endpoints for a null source while currentSourceId
        // stays null, so a first call that finds a null source id keeps them.
        this.apiState = new BucketStore(kind, ReactAssertions.toCursor(ReactAssertions.endpointsFor(null, kind)),
                this.dispatcher, 0);
        EndpointKind kind2 = EndpointKind.BLOB;
        this.blobState = new BucketStore(kind2, ReactAssertions.toCursor(ReactAssertions.endpointsFor(null, kind2)),
                this.dispatcher, 0);
    }
}
