package unnamed;

import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.window.SplashScreen;
import android.window.SplashScreenView;

import tv.legato.app.MainActivity;

/**
 * On API 33 and later this only stores the splash view and passes it on. Below 33 it first
 * re-applies the theme's system bar settings to the window.
 */
public final class SplashExitListener implements SplashScreen.OnExitAnimationListener {
    public final cj5 holder;

    public SplashExitListener(cj5 holder, Preconditions2 preconditions) {
        this.holder = holder;
    }

    @Override // android.window.SplashScreen.OnExitAnimationListener
    public final void onSplashScreenExit(SplashScreenView splashScreenView) {
        cj5 cj5Var = this.holder;
        MainActivity activity = (MainActivity) cj5Var.b;
        splashScreenView.getClass();
        if (Build.VERSION.SDK_INT >= 33) {
            lz2 lz2Var = new lz2(activity);
            LifecycleHolder lifecycleHolder = (LifecycleHolder) lz2Var.b;
            lifecycleHolder.getClass();
            ((jj5) lifecycleHolder).d = splashScreenView;
            Preconditions2.s(lz2Var);
            return;
        }
        // One TypedValue is reused for every lookup, so each resolveAttribute call overwrites the
        // previous result.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        Window window = activity.getWindow();
        // resolveAttribute returns false when the theme lacks the attribute, and the window then
        // keeps its current color.
        if (theme.resolveAttribute(android.R.attr.statusBarColor, typedValue, true)) {
            window.setStatusBarColor(typedValue.data);
        }
        if (theme.resolveAttribute(android.R.attr.navigationBarColor, typedValue, true)) {
            window.setNavigationBarColor(typedValue.data);
        }
        if (theme.resolveAttribute(android.R.attr.windowDrawsSystemBarBackgrounds, typedValue, true)) {
            if (typedValue.data != 0) {
                // Integer.MIN_VALUE is 0x80000000, the value of
                // WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
                window.addFlags(Integer.MIN_VALUE);
            } else {
                window.clearFlags(Integer.MIN_VALUE);
            }
        }
        View decorView = window.getDecorView();
        decorView.getClass();
        ViewGroup viewGroup = (ViewGroup) decorView;
        k06.a(theme, viewGroup, typedValue);
        viewGroup.setOnHierarchyChangeListener(null);
        window.setDecorFitsSystemWindows(cj5Var.g);
        lz2 lz2Var2 = new lz2(activity);
        LifecycleHolder lifecycleHolder2 = (LifecycleHolder) lz2Var2.b;
        lifecycleHolder2.getClass();
        ((jj5) lifecycleHolder2).d = splashScreenView;
        Preconditions2.s(lz2Var2);
    }
}
