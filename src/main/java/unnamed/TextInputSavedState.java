/*
 * Saved state for a text input layout's error text and error-enabled flag, written after the
 * parent state and read back in the same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class TextInputSavedState extends SavedStateBase {
    public static final Parcelable.Creator<TextInputSavedState> CREATOR = new ParcelCreators(12);
    public CharSequence error;
    public boolean errorEnabled;

    @Override
    public final String toString() {
        CharSequence errorDescription = this.error;
        String hash = Integer.toHexString(System.identityHashCode(this));
        return "TextInputLayout.SavedState{" + hash + " error=" + errorDescription + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The flag is written as an int: 1 for enabled, 0 otherwise.
        byte enabledFlag = 1;
        super.writeToParcel(dest, flags);
        // Order matters: parent state, then error text, then flag, matching the Parcel
        // constructor.
        TextUtils.writeToParcel(this.error, dest, flags);
        if (!this.errorEnabled) {
            enabledFlag = 0;
        }

        dest.writeInt(enabledFlag);

    }

    public TextInputSavedState(Parcel source, ClassLoader loader) {

        super(source, loader);
        this.error = (CharSequence) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source);
        boolean enabled;

        err:
        {
            // Only a stored 1 enables the error; any other int leaves it disabled.
            if (source.readInt() == 1) {
                enabled = true;

                this.errorEnabled = enabled;

                return;
            }
        }

        enabled = false;
        this.errorEnabled = enabled;

    }

    public TextInputSavedState(Parcelable superState) {

        super(superState);
    }
}
