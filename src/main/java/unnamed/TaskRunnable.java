/*
 * A single Runnable that chooses one of many unrelated posted jobs by kind and casts target to the
 * type that kind expects. Most kinds forward to one method on the target. Others do small jobs
 * inline: setting up a React activity delegate and loading the app, recreating a context in the
 * background, creating eager modules, clearing a surface view, settling a side sheet, starting a
 * billing connection, or releasing a surface texture. A target whose type does not match its kind
 * fails with ClassCastException when run.
 */
package unnamed;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.view.Surface;
import android.view.View;
import android.view.Window;

import com.facebook.react.fabric.ViewTransitionSnapshotManager;
import com.facebook.react.fabric.mounting.SurfaceMountingManager;
import com.facebook.react.internal.turbomodule.core.TurboModuleManager;
import com.facebook.react.runtime.ReactInstance;
import com.facebook.react.views.view.WindowUtilKt;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.swmansion.reanimated.Utils;
import com.swmansion.rnscreens.ScreenFragment;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TaskRunnable
implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                ((ThunkTask) target).invoke();
                return;
            }
            case 1: {
                ((MountTask) target).execute();
                return;
            }
            case 2: {
                // Launch options and the main component name are read before the delegate is
                // built. The window features are applied first, only when an activity with a
                // window exists.
                ReactActivityDelegate delegate = (ReactActivityDelegate) target;
                String mainComponentName = delegate.getMainComponentName();
                Bundle launchOptions = delegate.composeLaunchOptions();
                Activity activity = delegate.activity;
                if (activity != null) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        WindowUtilKt.updateEdgeToEdgeFeatureFlag(activity);
                        // Wide color gamut is set only on API 26 and above and only when the
                        // delegate asks for it.
                        if (Build.VERSION.SDK_INT >= 26 && delegate.isWideColorGamutEnabled()) {
                            WindowColorUtil.setWideColorGamut(window);
                        }
                    }
                }
                // The bridgeless setting decides which delegate type is created. Either way, the
                // delegate is in place before loadApp runs.
                if (Settings.def.enableBridgelessArchitecture()) {
                    Activity plainActivity = delegate.getPlainActivity();
                    ReactHost reactHost = delegate.getReactHost();
                    delegate.reactDelegate = new BridgelessReactDelegate(plainActivity, reactHost, launchOptions);
                } else {
                    Activity plainActivity = delegate.getPlainActivity();
                    ReactNativeHostWrapper reactNativeHost = delegate.getReactNativeHost();
                    delegate.isFabricEnabled();
                    delegate.reactDelegate = new LegacyReactDelegate(delegate, plainActivity, reactNativeHost, launchOptions);
                }
                if (mainComponentName != null) {
                    // A null plain activity throws NullPointerException here before the app loads.
                    // A null component name skips loading altogether.
                    Objects.requireNonNull(delegate.getPlainActivity());
                    delegate.loadApp(mainComponentName);
                }
                return;
            }
            case 3: {
                BridgelessReactDelegate bridgelessDelegate = (BridgelessReactDelegate) target;
                ReactNativeHostWrapper host = bridgelessDelegate.reactNativeHost;
                // The context is recreated only when the host exists, has an instance and returns
                // an instance manager.
                if (host != null && host.hasInstance()) {
                    ReactNativeHostWrapper currentHost = bridgelessDelegate.reactNativeHost;
                    if ((currentHost != null ? currentHost.getInstanceManager() : null) != null) {
                        ReactNativeHostWrapper latestHost = bridgelessDelegate.reactNativeHost;
                        if (latestHost != null) {
                            InstanceManager instanceManager = latestHost.getInstanceManager();
                            // The check fails with the message when the initial context creation
                            // has not yet started.
                            Checks.check(instanceManager.startedCreatingContext,
                                    "recreateReactContextInBackground should only be called after the initial createReactContextInBackground call.");
                            instanceManager.recreateContextInBackground();
                        }
                    }
                }
                return;
            }
            case 4: {
                ReactInstance instance = (ReactInstance) target;
                int tag = ReactInstance.h;
                // Every module named as eager-init is created by fetching it, inside a trace
                // section that closes afterwards.
                Trace.beginSection(TraceUtil.sectionName("initializeEagerTurboModules"));
                TurboModuleManager turboModuleManager = instance.b;
                for (String moduleName : turboModuleManager.getEagerInitModuleNames()) {
                    turboModuleManager.getModule(moduleName);
                }
                Trace.endSection();
                return;
            }
            case 5: {
                ReactSurfaceView view = (ReactSurfaceView) ((ViewRef) target).viewReference.get();
                // A view that has already been collected is skipped; otherwise its children are
                // removed and its id is set to -1.
                if (view != null) {
                    view.removeAllViews();
                    view.setId(-1);
                }
                return;
            }
            case 6: {
                ((FrameCallback) target).onFrame();
                return;
            }
            case 7: {
                Fragment fragment = (Fragment) target;
                // A null fragment is skipped.
                if (fragment != null) {
                    ((ScreenFragment) fragment).e0().bringToFront();
                }
                return;
            }
            case 9: {
                BinaryWriter settler = (BinaryWriter) target;
                // posted is cleared before anything else.
                settler.posted = false;
                SideSheetBehavior behavior = (SideSheetBehavior) settler.behavior;
                DragHelper dragHelper = behavior.i;
                // While the drag helper keeps settling, this settles toward targetState again;
                // otherwise targetState goes to x only when h is 2.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    settler.settle(settler.targetState);
                } else if (behavior.h == 2) {
                    behavior.x(settler.targetState);
                }
                return;
            }
            case 10: {
                BillingBase billing = (SimulatedStoreBilling) target;
                LogLevel level = LogLevel.DEBUG;
                LogIntent intent = LogInstance.defaultIntent;
                // The debug line is logged only when the minimum level is DEBUG or lower.
                if (LogConfig.minLevel.compareTo(level) <= 0) {
                    PurchasesSettingsHelper.log(level, new StringBuilder("[Purchases] - "), intent,
                            "SimulatedStoreBillingAbstract: Starting connection");
                }
                StoreClient client;
                // client is read under the billing object's lock, but connect runs after the lock
                // is released.
                synchronized (billing) {
                    client = billing.client;
                }
                if (client != null) {
                    client.connect();
                }
                return;
            }
            case 11: {
                SurfaceTextureHolder holder = (SurfaceTextureHolder) target;
                Surface surface = holder.surface;
                if (surface != null) {
                    // Every listener's player has its surface removed before the texture and the
                    // surface are released. The copy-on-write list lets listeners change during
                    // this loop.
                    for (PlaybackHolder listener : (CopyOnWriteArrayList<PlaybackHolder>) holder.listeners) {
                        listener.player.setSurface(null);
                    }
                }
                SurfaceTexture surfaceTexture = holder.surfaceTexture;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                // Both fields are cleared so the released objects are not used again.
                holder.surfaceTexture = null;
                holder.surface = null;
                return;
            }
            case 12: {
                ((ViewRefresher) target).refresh();
                return;
            }
            case 13: {
                SelfMeasuringView view = (SelfMeasuringView) target;
                // layoutPending is cleared first. The view is then measured at its current width
                // and height and laid out at its current bounds.
                view.layoutPending = false;
                view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), 1073741824), View.MeasureSpec.makeMeasureSpec(view.getHeight(), 1073741824));
                view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                return;
            }
            case 14: {
                SurfaceMountingManager.b((SurfaceMountingManager) target);
                return;
            }
            case 15: {
                DelayedAction action = (DelayedAction) target;
                // scheduled is already false while the callback runs.
                action.scheduled = false;
                ((ActionCallback) action.callback).invoke();
                return;
            }
            case 16: {
                ((MarkerTask) target).execute();
                return;
            }
            case 17: {
                ((TextInputLayout) target).e.requestLayout();
                return;
            }
            case 18: {
                Utils.a((Runnable[]) target);
                return;
            }
            case 19: {
                VsyncCallback callback = (VsyncCallback) target;
                // The callback object is posted to its own choreographer rather than this
                // runnable.
                callback.choreographer.postVsyncCallback(callback);
                return;
            }
            case 20: {
                ((PendingTask) target).invoke();
                return;
            }
            case 21: {
                ((PendingTask) target).invoke();
                return;
            }
            case 22: {
                ((QueuedTask) target).invoke();
                return;
            }
            case 23: {
                ViewTransitionSnapshotManager.b((ViewTransitionSnapshotManager) target);
                return;
            }
            case 24: {
                ((DeferredTask) target).invoke();
                return;
            }
            default: {
                // Every kind without its own case, 8 included, reaches this branch, so its target
                // must be a ModuleCall. The call is wrapped in a ScheduledCall and handed to its
                // scheduler.
                ModuleCall call = (ModuleCall) target;
                ((TaskScheduler) call.scheduler).schedule(new ScheduledCall(call));
                return;
            }
        }
    }
}
