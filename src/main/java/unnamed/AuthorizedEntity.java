/*
 * Immutable parcelable value pairing a required key handle with a label and a version number;
 * equality compares all three, and writeToParcel emits them as tagged fields 1 to 3.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class AuthorizedEntity extends AbstractParcelableData {
    public static final Parcelable.Creator<AuthorizedEntity> CREATOR = new MultiCreator(28);
    public final KeyHandle key;
    public final String label;
    public final int version;

    public AuthorizedEntity(KeyHandle key, String label, int version) {
        // Rejects a null key at construction; label is stored without any check.
        ErrorReporter.checkNotNull(key);
        this.key = key;
        this.label = label;
        this.version = version;
    }

    public final boolean equals(Object obj) {
        if (!(obj instanceof AuthorizedEntity)) {
            return false;
        }
        AuthorizedEntity authorizedEntity = (AuthorizedEntity) obj;
        return EqualityUtils.equal(this.key, authorizedEntity.key) && EqualityUtils.equal(this.label, authorizedEntity.label) && this.version == authorizedEntity.version;
    }

    public final int hashCode() {
        // Version is left out of the hash, which still agrees with equals because equal entities
        // always share key and label.
        return Arrays.hashCode(new Object[]{this.key, this.label});
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        // The position returned here must be passed to finishObjectHeader once all fields are
        // written, so field writes must stay between the two calls.
        int headerPosition = HashUtils.beginObjectHeader(parcel, 20293);
        HashUtils.writeParcelable(parcel, 1, this.key, flags);
        HashUtils.writeString(parcel, 2, this.label);
        // The int field has no helper, so a header declaring 4 bytes is written by hand before the
        // raw writeInt.
        HashUtils.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.version);
        HashUtils.finishObjectHeader(parcel, headerPosition);
    }
}
