/*
 * Thunk that returns the list it was constructed with on every invoke, as the same reference and
 * without building a new list.
 */
package unnamed;

import java.util.ArrayList;

public final class ListSupplier implements ThunkSupplier {
    public final int index;
    public final ArrayList items;

    public ListSupplier(int i, ArrayList arrayList) {
        this.index = i;
        this.items = arrayList;
    }

    @Override
    public final Object invoke() {
        int i = this.index;
        ArrayList arrayList = this.items;
        return arrayList;
    }
}
