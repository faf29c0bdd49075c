/*
 * Forwards a list item click to the dialog's click listener with the clicked position, then
 * dismisses the dialog unless the list is single-choice, in which case it stays open after a
 * selection.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {

    public final DialogParams controller;
    public final DialogController dialogHolder;

    public ListItemClickListener(DialogParams controller, DialogController dialogHolder) {
        this.controller = controller;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        DialogParams controller = this.controller;
        controller.onClickListener.onClick(this.dialogHolder.dialog, position);
        if (!controller.isSingleChoice) {
            this.dialogHolder.dialog.dismiss();
        }
    }
}
