/*
 * Three-argument callback that wraps another consumer. For an entry in state
 * SHOULD_BE_MARKED_SYNCED, it optionally records the sync key as synced. It then uploads the JSON
 * entry, converted to a list, to the captured table with the captured headers. Every call,
 * whatever the state, ends by forwarding the original three arguments to the wrapped consumer.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.json.JSONObject;

public final class MarkSyncedAction extends ArityLambda implements TriFunction {
    public final boolean $markSynced;
    public final SyncContext $this_sync;
    public final String $syncKey;
    public final String $tableName;
    public final Map $headers;
    public final TriFunction $consumer;

    public MarkSyncedAction(boolean markSynced, SyncContext sync, String syncKey, String tableName, Map headers, TriFunction consumer) {
        // 3 is passed to ArityLambda, matching the three arguments apply takes.
        super(3);
        this.$markSynced = markSynced;
        this.$this_sync = sync;
        this.$syncKey = syncKey;
        this.$tableName = tableName;
        this.$headers = headers;
        this.$consumer = consumer;
    }

    @Override
    public final Object apply(Object obj, Object obj2, Object obj3) {
        BillingError lid = (BillingError) obj;
        SyncState payload = (SyncState) obj2;
        JSONObject entry = (JSONObject) obj3;
        // getClass throws NullPointerException for a null first or second argument; the JSON entry
        // gets no such check.
        lid.getClass();
        payload.getClass();
        // Any other state goes straight to the forwarding call.
        if (payload == SyncState.SHOULD_BE_MARKED_SYNCED) {
            if (this.$markSynced) {
                ((SyncedIdStore) this.$this_sync.syncedIds).addAll(CollectionUtils.listOf(this.$syncKey));
            }
            SyncUploader uploader = (SyncUploader) this.$this_sync.uploader;
            List list = ReflectionCache.jsonToList(entry);
            uploader.upload(this.$tableName, this.$headers, list);
        }
        // Runs after any upload, so the wrapped consumer sees the entry only once the upload call
        // has returned.
        this.$consumer.apply(lid, payload, entry);
        return Unit.INSTANCE;
    }
}
