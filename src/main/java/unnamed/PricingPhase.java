/*
 * Immutable, parcelable value of one pricing phase: a billing period, a recurrence mode, an
 * optional billing cycle count and a price. equals, hashCode and toString cover the four fields,
 * and writeToParcel flattens them in declaration order, a layout CREATOR has to read back in the
 * same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class PricingPhase implements Parcelable {
    public static final Parcelable.Creator<PricingPhase> CREATOR = new d5(29);
    public final f04 billingPeriod;
    public final ss4 recurrenceMode;
    public final Integer billingCycleCount;
    public final k54 price;

    public PricingPhase(f04 billingPeriod, ss4 recurrenceMode, Integer billingCycleCount, k54 price) {
        super();
        this.billingPeriod = billingPeriod;
        this.recurrenceMode = recurrenceMode;
        this.billingCycleCount = billingCycleCount;
        this.price = price;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof PricingPhase)) {
            return false;
        } else {
            PricingPhase that = (PricingPhase) other;
            if (!mj2.e(this.billingPeriod, that.billingPeriod)) {
                return false;
            } else if (this.recurrenceMode != that.recurrenceMode) {
                return false;
            } else if (!mj2.e(this.billingCycleCount, that.billingCycleCount)) {
                return false;
            } else if (!mj2.e(this.price, that.price)) {
                return false;
            }

        }
        return true;
    }

    @Override
    public int hashCode() {
        // billingPeriod, recurrenceMode and price are dereferenced directly and must be non-null;
        // a null billingCycleCount adds 0.
        int result = this.billingPeriod.hashCode();
        result = result * 31 + this.recurrenceMode.hashCode();
        result = result * 31 + (this.billingCycleCount == null ? 0 : this.billingCycleCount.hashCode());
        result = result * 31 + this.price.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PricingPhase(billingPeriod=" + this.billingPeriod + ", recurrenceMode=" + this.recurrenceMode + ", billingCycleCount=" + this.billingCycleCount + ", price=" + this.price + ")";
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // billingPeriod and price write themselves, and recurrenceMode is stored as its name()
        // string.
        this.billingPeriod.writeToParcel(parcel, flags);
        parcel.writeString(this.recurrenceMode.name());
        Integer count = this.billingCycleCount;
        int value;
        // A null count becomes a single int 0, while a present count is a 1 marker followed by the
        // value: 3 writes 1 then 3, and 0 writes 1 then 0.
        if (count == null) {
            value = 0;
        } else {
            parcel.writeInt(1);
            value = count;
        }
        parcel.writeInt(value);
        this.price.writeToParcel(parcel, flags);
    }
}
