/*
 * Binder that receives CallbackInterface calls and returns itself from asBinder. onTransact first
 * checks the interface token, then for codes 2 to 8 reads each call's arguments off the parcel in
 * order and discards them; codes 4, 5 and 7 also write a no-exception reply, and 7 adds an int 0
 * after it. Any other code falls through to Binder's default handling.
 */
package unnamed;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CallbackBinderStub extends Binder implements CallbackInterface {
   @Override
   public final IBinder asBinder() {
      return this;
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      String descriptor = CallbackInterface.DESCRIPTOR;
      // Codes from 1 to 16777215 must begin with the interface token; enforceInterface throws if
      // it does not match the descriptor.
      if (code >= 1 && code <= 16777215) {
         data.enforceInterface(descriptor);
      }

      // This code lies above that range, so it is answered with the descriptor and no token check.
      if (code == 1598968902) {
         reply.writeString(descriptor);
         return true;
      }

      switch (code) {
         case 2:
            data.readInt();
            // Reads must follow the order and types the caller wrote, or later values are taken
            // from the wrong bytes.
            ConverterFactory.readTypedObject(data, Bundle.CREATOR);
            break;
         case 3:
            data.readString();
            ConverterFactory.readTypedObject(data, Bundle.CREATOR);
            break;
         case 4:
            ConverterFactory.readTypedObject(data, Bundle.CREATOR);
            reply.writeNoException();
            break;
         case 5:
            data.readString();
            ConverterFactory.readTypedObject(data, Bundle.CREATOR);
            reply.writeNoException();
            break;
         case 6:
            data.readInt();
            ConverterFactory.readTypedObject(data, Uri.CREATOR);
            data.readInt();
            ConverterFactory.readTypedObject(data, Bundle.CREATOR);
            break;
         case 7:
            data.readString();
            ConverterFactory.readTypedObject(data, Bundle.CREATOR);
            reply.writeNoException();
            reply.writeInt(0);
            break;
         case 8:
            data.readInt();
            data.readInt();
            ConverterFactory.readTypedObject(data, Bundle.CREATOR);
            break;
         default:
            return super.onTransact(code, data, reply, flags);
      }

      return true;
   }
}
