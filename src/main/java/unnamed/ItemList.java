/*
 * Parcelable that holds a sequence number and a list and writes them through HashUtils field
 * helpers; CREATOR comes from be4.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class ItemList extends i2 {
    public static final Parcelable.Creator<ItemList> CREATOR = new be4(11);
    public final int sequence;
    public List items;

    public ItemList(int sequence, List items) {
        this.sequence = sequence;
        this.items = items;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel dest, int flags) {
        // Fields 1 and 2 are written between j0 and the closing k0, which receives the start
        // position that j0 returned.
        int headerStart = HashUtils.j0(dest, 20293);
        HashUtils.i0(dest, 1, 4);
        dest.writeInt(this.sequence);
        HashUtils.g0(dest, 2, this.items);
        HashUtils.k0(dest, headerStart);
    }
}
