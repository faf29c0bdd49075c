/*
 * Keeps the status bar icons readable while a bottom sheet is dragged under the status bar. The
 * constructor works out once whether the sheet's background is light, and setWindow records the
 * window's own light-status-bar setting whenever a different window is attached. Every layout,
 * slide and state callback then reruns updateStatusBarAppearance. While the sheet overlaps the top
 * inset, that method switches the status bar to the sheet's brightness and pads the sheet's top;
 * once the sheet moves lower, it restores the recorded setting and zero top padding. The status
 * bar itself is left untouched until setWindow has supplied a non-null window.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetInsetCallback extends SheetCallback {

    public final WindowInsetsInfo insetsListener;
    /**
     * Null when no background color can be found; updates then fall back to lightStatusBars.
     */
    public final Boolean isLightBackground;

    /**
     * The window's setting as read in setWindow, restored once the sheet leaves the status bar
     * area.
     */
    public boolean lightStatusBars;

    public Window window;

    public BottomSheetInsetCallback(View bottomSheet, WindowInsetsInfo InsetsListener) {
        this.insetsListener = InsetsListener;

        // Color sources are tried in order: the fill color of the drawable read through
        // BottomSheetBehavior, then the view's background tint, then the color LogMessages
        // extracts from the background drawable.
        MaterialBackgroundDrawable shapeAppearanceModel = BottomSheetBehavior.D(bottomSheet).i;
        ColorStateList backgroundTint;
        if (shapeAppearanceModel != null) {
            backgroundTint = shapeAppearanceModel.state.fillColor;
        } else {
            backgroundTint = bottomSheet.getBackgroundTintList();
        }

        if (backgroundTint != null) {
            this.isLightBackground = ColorLuminance.isLight(backgroundTint.getDefaultColor());
            return;
        }

        ColorStateList colorStateList = LogMessages.backgroundColorOf(bottomSheet.getBackground());
        Integer defaultColor;
        if (colorStateList != null) {
            defaultColor = colorStateList.getDefaultColor();
        } else {
            defaultColor = null;
        }

        if (defaultColor != null) {
            this.isLightBackground = ColorLuminance.isLight(defaultColor);
            return;
        }

        this.isLightBackground = null;
    }

    public final void setWindow(Window value) {
        // A repeated call with the same window returns early, so lightStatusBars is not read again
        // from a window whose setting this callback may already have changed.
        if (this.window != value) {
            this.window = value;
            if (value != null) {
                Window window = value;
                View decorView = value.getDecorView();
                ProxyDispatcher dispatcher = new ProxyDispatcher(window, decorView);
                this.lightStatusBars = ((InsetsControllerImpl) dispatcher.impl).isLightStatusBars();
            }
        }

    }

    @Override
    public void onLayout(View bottomSheet) {
        this.updateStatusBarAppearance(bottomSheet);
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
        this.updateStatusBarAppearance(bottomSheet);
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        this.updateStatusBarAppearance(bottomSheet);
    }

    // Uses the sheet's own brightness for the status bar while the sheet is under it.
    public final void updateStatusBarAppearance(View bottomSheet) {
        int top = bottomSheet.getTop();
        WindowInsetsInfo insets = this.insetsListener;
        if (top < insets.getTopInset()) {
            Window w = this.window;
            if (w != null) {
                Boolean background = this.isLightBackground;
                boolean light = background == null ? this.lightStatusBars : background.booleanValue();
                View decorView = w.getDecorView();
                ImeController controller = new ImeController(decorView);
                // The insets controller is chosen by SDK level: 35, 30, 26, 23, or older.
                int sdk = Build.VERSION.SDK_INT;
                (sdk >= 35 ? new InsetsControllerImpl35(w, controller)
                        : sdk >= 30 ? new InsetsControllerImpl30(w, controller)
                        : sdk >= 26 ? new InsetsControllerImpl26(w, controller)
                        : sdk >= 23 ? new InsetsControllerImpl23(w, controller)
                        : new InsetsControllerImpl20(w, controller)).setLightStatusBars(light);
            }

            // Pads the sheet by the part of the inset it covers: an inset of 80 and a top of 30
            // give a top padding of 50.
            bottomSheet.setPadding(bottomSheet.getPaddingLeft(), insets.getTopInset() - bottomSheet.getTop(), bottomSheet.getPaddingRight(), bottomSheet.getPaddingBottom());
            return;
        }

        // Reached when the top is at or below the inset; a top of 0 here means the inset is 0 or
        // less, and then nothing is changed.
        if (bottomSheet.getTop() != 0) {
            Window w = this.window;
            if (w != null) {
                boolean light = this.lightStatusBars;
                View decorView = w.getDecorView();
                ImeController controller = new ImeController(decorView);
                int sdk = Build.VERSION.SDK_INT;
                (sdk >= 35 ? new InsetsControllerImpl35(w, controller)
                        : sdk >= 30 ? new InsetsControllerImpl30(w, controller)
                        : sdk >= 26 ? new InsetsControllerImpl26(w, controller)
                        : sdk >= 23 ? new InsetsControllerImpl23(w, controller)
                        : new InsetsControllerImpl20(w, controller)).setLightStatusBars(light);
            }

            bottomSheet.setPadding(bottomSheet.getPaddingLeft(), 0, bottomSheet.getPaddingRight(), bottomSheet.getPaddingBottom());
        }

    }
}
