/*
 * Base for saved view state that carries the parent's state through a Parcel. On reading, a
 * missing parent is stored as the shared emptyState, and the Parcelable constructor turns
 * emptyState back into null.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class SavedStateBase implements Parcelable {

    public static final EmptyState emptyState = new EmptyState();

    public static final Parcelable.Creator<SavedStateBase> CREATOR =
            new ParcelCreators(0);


    public final Parcelable superState;


    public final int describeContents() {
        return 0;
    }

    public SavedStateBase() {
        this.superState = null;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call this first and then append their own fields, in the order their Parcel
        // constructor reads them.
        dest.writeParcelable(this.superState, flags);
    }

    public SavedStateBase(Parcel source, ClassLoader loader) {
        // A missing parent state is replaced by the shared empty state.
        Parcelable superState = source.readParcelable(loader);
        this.superState = (Parcelable) (superState == null ? this.emptyState : superState);
    }

    public SavedStateBase(Parcelable superState) {

        // Null is rejected: after ErrorReporter.raise is called, throw null raises a
        // NullPointerException.
        if (superState == null) {

            ErrorReporter.raise("superState must not be null");
            throw null;
        }



        this.superState = superState != this.emptyState ?
                superState :
                null;


    }
}
