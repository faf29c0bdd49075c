/*
 * A Function0 whose invoke runs one SQL statement on GuideStore, chosen by kind, against the
 * provider row store.providerRowId. Any kind other than 0 or 1 takes the title_epoch path.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs in GuideStore's transaction. Kind 1 claims the provider's next guide run and kind 0 reads
 * it back; kind 2 moves title_epoch on, so readers know the titles and airings changed.
 */
public final class StoreTask implements Function0 {
    public final GuideStore store;
    public final int kind;

    public StoreTask(GuideStore store, int kind) {
        this.store = store;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                // Run after kind 1 in the same transaction, this reads back the claimed value: a
                // guide_run of 4 becomes 5, and 5 is returned.
                return store.queryLong("SELECT guide_run FROM providers WHERE pid = ?", store.providerRowId);
            case 1:
                return store.executeUpdate("UPDATE providers SET guide_run = guide_run + 1 WHERE pid = ?", store.providerRowId);
            default:
                store.executeUpdate("UPDATE search_state SET title_epoch = title_epoch + 1");
                // Returns Unit so that invoke always returns a value.
                return Unit.INSTANCE;
        }
    }
}
