/*
 * Passes the platform splash-screen exit to an androidx listener, wrapping the view with the
 * holding activity in a SplashScreenViewProvider. On API 33 and up the view is handed over as is.
 * Below that, the activity theme's status bar colour, navigation bar colour, bar-background flag
 * and bar appearance are applied to the window first, then the decor's hierarchy listener is
 * cleared and it is set to fit system windows.
 */
package unnamed;

import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.window.SplashScreen;
import android.window.SplashScreenView;

import androidx.core.splashscreen.SplashScreenViewProvider;
import androidx.core.splashscreen.ThemeUtils;

import tv.legato.app.MainActivity;

public final class SplashExitListener implements SplashScreen.OnExitAnimationListener {
    public final MainActivity holder;
    public final androidx.core.splashscreen.SplashScreen.OnExitAnimationListener listener;

    public SplashExitListener(MainActivity holder, androidx.core.splashscreen.SplashScreen.OnExitAnimationListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override // android.window.SplashScreen.OnExitAnimationListener
    public final void onSplashScreenExit(SplashScreenView splashScreenView) {
        MainActivity activity = this.holder;
        splashScreenView.getClass();
        // API 33+ needs no window restoring here.
        if (Build.VERSION.SDK_INT >= 33) {
            SplashScreenViewProvider provider = new SplashScreenViewProvider(splashScreenView, activity);
            listener.onSplashScreenExit(provider);
            return;
        }
        // One TypedValue is reused for each resolveAttribute call; each branch reads data right
        // after its own successful resolve.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        Window window = activity.getWindow();
        // A colour absent from the theme leaves the window's current colour untouched.
        if (theme.resolveAttribute(android.R.attr.statusBarColor, typedValue, true)) {
            window.setStatusBarColor(typedValue.data);
        }
        if (theme.resolveAttribute(android.R.attr.navigationBarColor, typedValue, true)) {
            window.setNavigationBarColor(typedValue.data);
        }
        if (theme.resolveAttribute(android.R.attr.windowDrawsSystemBarBackgrounds, typedValue, true)) {
            // Nonzero data means the attribute is true; Integer.MIN_VALUE is
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS (0x80000000).
            if (typedValue.data != 0) {
                window.addFlags(Integer.MIN_VALUE);
            } else {
                window.clearFlags(Integer.MIN_VALUE);
            }
        }
        View decorView = window.getDecorView();
        decorView.getClass();
        // The cast assumes the decor view is a ViewGroup, as applyThemesSystemBarAppearance and
        // setOnHierarchyChangeListener need.
        ViewGroup viewGroup = (ViewGroup) decorView;
        ThemeUtils.Api31.applyThemesSystemBarAppearance(theme, viewGroup, typedValue);
        // Drops whatever hierarchy listener was installed on the decor.
        viewGroup.setOnHierarchyChangeListener(null);
        // The window's default: only the splash screen's own hierarchy listener, which
        // installSplashScreen sets, records another value.
        window.setDecorFitsSystemWindows(true);
        SplashScreenViewProvider provider = new SplashScreenViewProvider(splashScreenView, activity);
        listener.onSplashScreenExit(provider);
    }
}
