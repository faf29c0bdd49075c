/*
 * Parcelable value object for a count of a PeriodUnit together with its ISO 8601 text, compared by
 * all three fields.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class Period implements Parcelable {
    /**
     * Parcelable.Creator used to rebuild instances from a Parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<Period> CREATOR = new ParcelCreator(25);

    public final PeriodUnit unit;

    public final String iso8601;

    public final int value;

    public Period(int value, PeriodUnit unit, String iso8601) {
        // Both references are null-checked through getClass, so a null unit or text fails here
        // rather than later in hashCode or writeToParcel.
        unit.getClass();
        iso8601.getClass();
        this.value = value;
        this.unit = unit;
        this.iso8601 = iso8601;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Period)) {
            return false;
        }
        Period period = (Period) obj;
        return this.value == period.value && this.unit == period.unit
                && HashUtils.areEqual(this.iso8601, period.iso8601);
    }

    public final int hashCode() {
        // Combines the fields as (value * 31 + unit hash) * 31 + text hash; value 1 alone
        // contributes 961.
        return this.iso8601.hashCode() + ((this.unit.hashCode() + (this.value * 31)) * 31);
    }

    public final String toString() {
        int i = this.value;
        PeriodUnit periodUnit = this.unit;
        String str = this.iso8601;
        StringBuilder sb3 = new StringBuilder();
        sb3.append("Period(value=");
        sb3.append(i);
        sb3.append(", unit=");
        sb3.append(periodUnit);
        sb3.append(", iso8601=");
        sb3.append(str);
        sb3.append(')');
        return sb3.toString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.getClass();
        dest.writeInt(this.value);
        // The unit is written as its enum name string, between the int value and the ISO text; any
        // reader must take the three in this order.
        dest.writeString(this.unit.name());
        dest.writeString(this.iso8601);
    }
}
