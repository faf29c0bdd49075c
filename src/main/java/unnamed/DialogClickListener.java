/*
 * Reports the outcome of a dialog to a React Native callback at most once: a button click sends
 * "buttonClicked" with the button index, a dismissal sends "dismissed", and once resultSent is set
 * every later event is ignored, so a click followed by a dismissal gives one report.
 */
package unnamed;

import android.content.DialogInterface;

import com.facebook.react.bridge.Callback;
import com.facebook.react.modules.dialog.DialogModule;

public final class DialogClickListener implements DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener {

    public final DialogModule module;
    public final Callback callback;
    public boolean resultSent;

    public DialogClickListener(DialogModule dialogModule, Callback callback) {
        this.module = dialogModule;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // With no active React instance nothing is sent and the flag stays false, so a later click
        // or dismissal can still report.
        if (!this.resultSent) {
            if (this.module.getReactApplicationContext().hasActiveReactInstance()) {
                this.callback.invoke("buttonClicked", which);
                this.resultSent = true;
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (!this.resultSent) {
            if (this.module.getReactApplicationContext().hasActiveReactInstance()) {
                this.callback.invoke("dismissed");
                this.resultSent = true;
            }
        }
    }
}
