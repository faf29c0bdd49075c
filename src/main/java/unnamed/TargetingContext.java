/*
 * Holds a revision number and a non-null rule id. Equality and hashing use both values, and
 * writeToParcel writes the revision before the rule id, so CREATOR, a ParcelCreator made with 27,
 * has to read them back in that order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class TargetingContext implements Parcelable {
  public final int revision;
  public final String ruleId;

  public TargetingContext(int revision, String ruleId) {
    String ruleId1 = ruleId;
    // A null rule id throws NullPointerException here.
    ruleId1.getClass();
    this.revision = revision;
    this.ruleId = ruleId1;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof TargetingContext)) {
      return false;
    }
    TargetingContext context = (TargetingContext) other;
    if (revision != context.revision) {
      return false;
    }
    return mj2.e(this.ruleId, context.ruleId);
  }

  @Override
  public int hashCode() {
    // For example, revision 2 and a rule id hash of 100 give 100 + 2 * 31 = 162.
    return this.ruleId.hashCode() + (this.revision * 31);
  }

  @Override
  public String toString() {
    return "TargetingContext(revision=" + this.revision + ", ruleId=" + this.ruleId + ")";
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.getClass();
    out.writeInt(this.revision);
    out.writeString(this.ruleId);
  }

  public static final Parcelable.Creator<TargetingContext> CREATOR = new ParcelCreator(27);

}
