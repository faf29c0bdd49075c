/*
 * Wraps a list of items as a Parcelable whose equality ignores order and repeats: two instances
 * are equal when each list contains every element of the other, and the hash is built from a set
 * of the items.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public final class ItemListParcelable extends ParcelableBase {
    public static final Parcelable.Creator<ItemListParcelable> CREATOR = new ItemListCreator(22);

    public final List items;

    public ItemListParcelable(ArrayList arrayList) {
        DrawableResolver.checkNotNull(arrayList);
        this.items = arrayList;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ItemListParcelable)) {
            return false;
        }
        List list = ((ItemListParcelable) obj).items;
        List list2 = this.items;
        return list2.containsAll(list) && list.containsAll(list2);
    }

    @Override
    public final int hashCode() {
        // Hashing a HashSet keeps the hash consistent with equals, since lists differing only in
        // order or duplicates give the same set.
        return Arrays.hashCode(new Object[]{new HashSet(this.items)});
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int i2 = HashUtils.beginObjectHeader(parcel, 20293);
        HashUtils.writeTypedList(parcel, 1, this.items);
        HashUtils.finishObjectHeader(parcel, i2);
    }
}
