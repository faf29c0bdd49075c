/*
 * Binder endpoint for the IFido2AppCallbacks interface that turns one incoming transaction into a
 * call on a Fido2ResultSink. The constructor registers the descriptor. onTransact validates the
 * caller and accepts only transaction code 1. It unpacks an optional Status and an optional
 * PendingIntent in that order and passes both to Fido2Results.deliver. Any other code is declined
 * by returning false.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public final class Fido2CallbackStub extends Binder implements IInterface {
    public final Fido2ResultSink callback;

    public Fido2CallbackStub(Fido2ResultSink callback) {
        this.callback = callback;
        // attachInterface lets queryLocalInterface return this object for that descriptor, and
        // getInterfaceDescriptor later reports the same string.
        attachInterface(this, "com.google.android.gms.fido.fido2.internal.regular.IFido2AppCallbacks");
    }

    @Override // android.os.Binder, android.os.IBinder
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes above 0xFFFFFF are outside the user-call range and go to Binder's own handling
        // first. Codes in the user range must start with a matching interface token, or
        // enforceInterface throws.
        if (i > 16777215) {
            if (super.onTransact(i, parcel, parcel2, i2)) {
                return true;
            }
        } else {
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        if (i != 1) {
            return false;
        }
        Parcelable.Creator creator = Status.CREATOR;
        int marker = ParcelSupport.marker;
        // Each Parcelable is preceded by an int flag, and 0 means null. The Status must be read
        // before the PendingIntent, because the parcel is read in write order.
        Status status = parcel.readInt() == 0 ? null : (Status) ((Parcelable.Creator)creator).createFromParcel(parcel);
        Parcelable.Creator creator2 = PendingIntent.CREATOR;
        PendingIntent pendingIntent = parcel.readInt() != 0 ? (PendingIntent) ((Parcelable.Creator)creator2).createFromParcel(parcel) : null;
        int dataAvail = parcel.dataAvail();
        // Any bytes left after both reads mean the sender's layout differs from this one. The
        // transaction then fails with the unread size instead of delivering partial data.
        if (dataAvail <= 0) {
            Fido2Results.deliver(status, pendingIntent, this.callback);
            return true;
        }
        throw new BadParcelableException(Logger2.suffixed(dataAvail, "Parcel data not fully consumed, unread size: "));
    }
}
