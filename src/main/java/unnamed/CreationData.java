/*
 * Holds an id and a date with value equality, built through a presence-mask constructor that
 * rejects input missing either field.
 */
package unnamed;

import java.util.Date;
import java.util.UUID;

public final class CreationData {

    public static final CreationDataCompanion Companion = new CreationDataCompanion();

    public final UUID id;

    public final Date date;

    public CreationData(int i, UUID uuid, Date date) {
        // Bit 0 marks the id and bit 1 the date, and both must be set, so a mask of 1 or 2 goes to
        // throwMissingFields.
        if (3 != (i & 3)) {
            CloseableUtils.throwMissingFields(i, 3, CreationDataSerializer.DESCRIPTOR);
            throw null;
        }
        this.id = uuid;
        this.date = date;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CreationData)) {
            return false;
        }
        CreationData creationData = (CreationData) obj;
        return HashUtils.areEqual(this.id, creationData.id) && HashUtils.areEqual(this.date, creationData.date);
    }

    public final int hashCode() {
        // Equals 31 * id hash + date hash; both fields must be non-null here.
        return this.date.hashCode() + (this.id.hashCode() * 31);
    }

    public final String toString() {
        return "CreationData(id=" + this.id + ", date=" + this.date + ')';
    }
}
