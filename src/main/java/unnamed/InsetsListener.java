package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;
import java.util.WeakHashMap;

/**
 * Handles window-insets callbacks by an integer kind fixed at construction, casting the target
 * object to a different host type for each kind. Kinds 0 and 4 keep the insets only while the host
 * fits system windows and request layout when that stored value changes. Kind 1 sets a sheet
 * view's margins, manages a status-bar strip view and can zero the top inset before dispatching
 * the insets to the view. Kind 2 replaces a bottom-sheet inset callback, kind 3 passes the insets
 * to every callback in a list, and any other kind updates a CoordinatorLayout and offers the
 * insets to child behaviors until one consumes them.
 */
public final class InsetsListener implements InsetsCallback {
    public final Object target;
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        if (kind == 0) {
                    InsetsContainer container = (InsetsContainer) target;
                    // When the container does not fit system windows, the stored value becomes
                    // null, so switching that flag also counts as a change.
                    WindowInsetsCompat newInsets = container.getFitsSystemWindows() ? insets : null;
                    if (!Objects.equals(container.lastInsets, newInsets)) {
                        container.lastInsets = newInsets;
                        // Drawing is turned on only when a status-bar background exists and the
                        // top inset is positive; with a top inset of 0, willNotDraw stays true.
                        container.setWillNotDraw(!(container.statusBarBackground != null && container.getTopInset() > 0));
                        container.requestLayout();
                    }
                    // The incoming insets are returned unchanged whether or not anything was
                    // stored.
                    return insets;
        } else if (kind == 1) {
                    // Kept so the end of this branch can tell whether statusBarHeight was zeroed
                    // and the insets need rebuilding.
                    int statusBarHeightOld = insets.getTop();
                    SheetHost sheetHost = (SheetHost) target;
                    final Context context = sheetHost.context;
                    int statusBarHeight = insets.getTop();

                    boolean drawStatusBar;
                    View sheetView = sheetHost.sheetView;
                    // Without margin layout params nothing is adjusted, and the strip, if one
                    // exists, is hidden below.
                    if (sheetView != null && sheetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sheetHost.sheetView.getLayoutParams();
                        boolean needsUpdate;
                        if (sheetHost.sheetView.isShown()) {
                            // Both rects are allocated on the first visible pass and reused on
                            // every later pass.
                            if (sheetHost.sheetRect == null) {
                                sheetHost.sheetRect = new Rect();
                                sheetHost.computedRect = new Rect();
                            }
                            Rect rect = sheetHost.sheetRect;
                            Rect localFitRect = sheetHost.computedRect;
                            // rect starts with the raw inset values and is handed to the fit
                            // computation, which can adjust it in place; its top, left and right
                            // afterwards become the sheet's margins.
                            rect.set(insets.getLeft(), insets.getTop(), insets.getRight(), insets.getBottom());
                            ViewGroup container = sheetHost.container;

                            // From API 29 the fit computation goes through the helper; older
                            // releases look the View method up by reflection.
                            if (Build.VERSION.SDK_INT >= 29) {
                                // reading the flag makes sure ViewUtils is initialized
                                boolean initialized = ViewUtils.computeFitInitialized;
                                ViewUtilsApi20.computeFit(container, rect, localFitRect);
                            } else {
                                // The lookup is tried at most once: the flag is set before the
                                // attempt, so a failed lookup leaves the method null and later
                                // calls skip the invoke.
                                if (!ViewUtils.computeFitInitialized) {
                                    ViewUtils.computeFitInitialized = true;
                                    try {
                                        ViewUtils.computeFitMethod = View.class
                                                .getDeclaredMethod("computeFitSystemWindows", Rect.class, Rect.class);
                                        if (!ViewUtils.computeFitMethod.isAccessible()) {
                                            ViewUtils.computeFitMethod.setAccessible(true);
                                        }
                                    } catch (NoSuchMethodException e) {
                                        Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.");
                                    }
                                }
                                Method computeFitMethod = ViewUtils.computeFitMethod;
                                if (computeFitMethod != null) {
                                    try {
                                        // A failed invoke is only logged, and the margins then
                                        // come from whatever rect holds.
                                        computeFitMethod.invoke(container, rect, localFitRect);
                                    } catch (Exception e) {
                                        Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e);
                                    }
                                }
                            }

                            int newTopMargin = rect.top;
                            int newLeftMargin = rect.left;
                            int newRightMargin = rect.right;

                            WeakHashMap viewMap = ViewCompat.TAGS;
                            WindowInsetsCompat rootInsets = ViewCompatApi23.getRootWindowInsets(sheetHost.container);
                            // Null root insets give side insets of 0 for the strip.
                            int leftContainerInset = rootInsets == null ? 0 : rootInsets.getLeft();
                            int rightContainerInset = rootInsets == null ? 0 : rootInsets.getRight();

                            needsUpdate = false;

                            // Margins are written only when one of them differs, so an unchanged
                            // pass leaves needsUpdate false and skips setLayoutParams.
                            if (params.topMargin != newTopMargin
                                || params.leftMargin != newLeftMargin
                                || params.rightMargin != newRightMargin) {
                                needsUpdate = true;
                                params.topMargin = newTopMargin;
                                params.leftMargin = newLeftMargin;
                                params.rightMargin = newRightMargin;
                            }

                            // The strip is created once, hidden, when a positive top margin first
                            // appears; its height equals the top margin and its side margins match
                            // the root side insets.
                            if (newTopMargin > 0 && sheetHost.statusBarView == null) {
                                sheetHost.statusBarView = new View(context);
                                sheetHost.statusBarView.setVisibility(View.GONE);
                                final FrameLayout.LayoutParams lp =
                                        new FrameLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                params.topMargin,
                                                Gravity.LEFT | Gravity.TOP);

                                lp.leftMargin = leftContainerInset;
                                lp.rightMargin = rightContainerInset;
                                sheetHost.container.addView(sheetHost.statusBarView, -1, lp);
                            } else if (sheetHost.statusBarView != null) {
                                final ViewGroup.MarginLayoutParams lp =
                                        (ViewGroup.MarginLayoutParams) sheetHost.statusBarView.getLayoutParams();

                                // An existing strip gets new layout params only when its height or
                                // side margins differ from the current values.
                                if (lp.height != params.topMargin
                                    || lp.leftMargin != leftContainerInset
                                    || lp.rightMargin != rightContainerInset) {
                                    lp.height = params.topMargin;
                                    lp.leftMargin = leftContainerInset;
                                    lp.rightMargin = rightContainerInset;
                                    sheetHost.statusBarView.setLayoutParams(lp);
                                }
                            }

                            // Once created, the strip counts as drawn on every visible pass, even
                            // if the top margin later drops to 0.
                            drawStatusBar = sheetHost.statusBarView != null;
                            // The color is chosen only while the strip is not yet visible; whether
                            // bit 0x2000 is set in the window's system UI visibility picks one of
                            // two color resources.
                            if (drawStatusBar && sheetHost.statusBarView.getVisibility() != View.VISIBLE) {
                                View decorView = sheetHost.statusBarView;
                                decorView.setBackgroundColor(
                                        (decorView.getWindowSystemUiVisibility() & 0x2000) != 0
                                                ? context.getColor(2131099654)
                                                : context.getColor(2131099653));
                            }

                            // When the sheet does not extend behind the bars and a strip is drawn,
                            // the top inset passed on becomes 0.
                            if (!sheetHost.extendBehindBars && drawStatusBar) {
                                statusBarHeight = 0;
                            }
                        } else if (params.topMargin != 0) {
                            params.topMargin = 0;
                            drawStatusBar = false;
                            needsUpdate = true;
                        } else {
                            drawStatusBar = false;
                            needsUpdate = false;
                        }

                        if (needsUpdate) {
                            sheetHost.sheetView.setLayoutParams(params);
                        }
                    } else {
                        drawStatusBar = false;
                    }

                    // Strip visibility follows drawStatusBar on every call, including the
                    // hidden-sheet and no-margin-params paths.
                    View statusBarView = sheetHost.statusBarView;
                    if (statusBarView != null) {
                        statusBarView.setVisibility(drawStatusBar ? View.VISIBLE : View.GONE);
                    }

                    // Insets are rebuilt only when the top was zeroed; for example a top of 63
                    // becomes 0 while left, right and bottom are copied unchanged.
                    if (statusBarHeightOld != statusBarHeight) {
                        WindowInsetsBuilderImpl builder;
                        int left = insets.getLeft();
                        int right = insets.getRight();
                        int bottom = insets.getBottom();

                        // The builder implementation is chosen by API level, checking the highest
                        // level first.
                        if (Build.VERSION.SDK_INT >= 36) {
                            builder = new WindowInsetsBuilderImpl36(insets);
                        } else if (Build.VERSION.SDK_INT >= 35) {
                            builder = new WindowInsetsBuilderImpl35(insets);
                        } else if (Build.VERSION.SDK_INT >= 34) {
                            builder = new WindowInsetsBuilderImpl34(insets);
                        } else if (Build.VERSION.SDK_INT >= 31) {
                            builder = new WindowInsetsBuilderImpl31(insets);
                        } else if (Build.VERSION.SDK_INT >= 30) {
                            builder = new WindowInsetsBuilderImpl30(insets);
                        } else if (Build.VERSION.SDK_INT >= 29) {
                            builder = new WindowInsetsBuilderImpl29(insets);
                        } else {
                            builder = new WindowInsetsBuilderImpl20(insets);
                        }

                        // replace only the top inset
                        builder.setInsets(Insets.of(left, statusBarHeight, right, bottom));
                        insets = builder.build();
                    }

                    // The original or rebuilt insets are then dispatched to the view.
                    return ViewCompat.dispatchInsets(view, insets);
        } else if (kind == 2) {
                    SheetDialog sheetDialog = (SheetDialog) target;
                    // Removing the previous callback first means each call leaves exactly one
                    // inset callback from this dialog on the behavior.
                    BottomSheetInsetCallback oldCallback = sheetDialog.insetCallback;
                    if (oldCallback != null) {
                        sheetDialog.behavior.removeCallback(oldCallback);
                    }

                    // The new callback is built from the latest insets and then given the dialog's
                    // window.
                    sheetDialog.insetCallback = new BottomSheetInsetCallback(sheetDialog.context, insets);
                    sheetDialog.insetCallback.setWindow(sheetDialog.getWindow());

                    sheetDialog.behavior.addCallback(sheetDialog.insetCallback);

                    return insets;
        } else if (kind == 3) {
                    // Every listener gets the same incoming insets; their results are ignored and
                    // the original insets are returned.
                    for (InsetsCallback listener : (ArrayList<InsetsCallback>) target) {
                        listener.onApplyWindowInsets(view, insets);
                    }

                    return insets;
        } else if (kind == 4) {
                    // kind 4: uses the same fits-system-windows filter as kind 0, but leaves
                    // drawing alone.
                    ContentInsetsHost contentInsetView = (ContentInsetsHost) target;
                    WindowInsetsCompat newInsets = contentInsetView.getFitsSystemWindows() ? insets : null;
                    // Unlike kind 0, only layout is requested on a change; willNotDraw is never
                    // touched.
                    if (!Objects.equals(contentInsetView.lastInsets, newInsets)) {
                        contentInsetView.lastInsets = newInsets;
                        contentInsetView.requestLayout();
                    }

                    return insets;
        } else {
                    // The consumed state is read from the incoming insets, before any child
                    // behavior can return replacements.
                    InsetsState insetsState = insets.state;
                    CoordinatorLayout coordinatorLayout = (CoordinatorLayout) target;
                    if (!Objects.equals(coordinatorLayout.m, insets)) {
                        coordinatorLayout.m = insets;
                        coordinatorLayout.n = insets.getTop() > 0;
                        // willNotDraw becomes true only when the top inset is not positive and the
                        // layout has no background.
                        coordinatorLayout.setWillNotDraw(!coordinatorLayout.n && coordinatorLayout.getBackground() == null);

                        // Children are offered the insets only when the incoming insets were not
                        // already consumed.
                        if (!insetsState.isConsumed()) {
                            int childCount = coordinatorLayout.getChildCount();
                            for (int i = 0; i < childCount; ++i) {
                                View child = coordinatorLayout.getChildAt(i);
                                WeakHashMap viewMap = ViewCompat.TAGS;
                                // Only children that fit system windows and have a behavior take
                                // part; each behavior's result is passed to the next such child,
                                // and the loop stops once a result is consumed.
                                if (child.getFitsSystemWindows()
                                        && ((CoordinatorLayoutParams) child.getLayoutParams()).behavior != null) {
                                    insets = ((CoordinatorLayoutParams) child.getLayoutParams()).behavior.onApplyWindowInsets(coordinatorLayout, child, insets);
                                    if (insets.state.isConsumed()) {
                                        break;
                                    }
                                }
                            }
                        }

                        // Layout is requested after any change, whether or not a child consumed
                        // the insets.
                        coordinatorLayout.requestLayout();
                    }

                    // Returns the last insets a behavior produced, or the incoming ones when none
                    // ran or nothing changed.
                    return insets;
        }
    }

    /**
     * kind selects the branch in onApplyWindowInsets, and target must be of the type that branch
     * casts to, or a ClassCastException is thrown there.
     */
    public InsetsListener(int kind, Object target) { this.kind = kind; this.target = target; }
    public final int kind;
    /**
     * The list starts empty, so until callbacks are added to it this listener just returns the
     * insets unchanged.
     */
    public InsetsListener() {
            // kind 3 forwards the insets to every listener in the list
            kind = 3;
            target = new ArrayList<InsetsCallback>();
    }
}
