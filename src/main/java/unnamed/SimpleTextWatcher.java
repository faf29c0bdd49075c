/*
 * TextWatcher base that supplies empty callbacks. onTextChanged is final, beforeTextChanged can be
 * overridden, and afterTextChanged is left to subclasses.
 */
package unnamed;

import android.text.TextWatcher;

public abstract class SimpleTextWatcher implements TextWatcher {
    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
