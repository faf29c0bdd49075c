/*
 * Tracks activity lifecycle events for a shared f64 owner. Pausing counts owner.b down and, at 0,
 * posts owner.g after 700 ms. Stopping counts owner.a down and, at 0 with owner.c set, sends
 * ON_STOP and sets owner.d, which lets PostLifecycleCallbacks send ON_START on the next start.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

public final class ProcessLifecycleCallbacks extends xe1 {

  final f64 owner;

  public ProcessLifecycleCallbacks(f64 owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void onActivityCreated(Activity activity, final Bundle bundle) {
    activity.getClass();
    // Below API 29, the fragment found by that tag receives owner.h, and a missing fragment throws
    // NullPointerException.
    if (Build.VERSION.SDK_INT < 29) {
      int fragmentState = ey4.b;
      Fragment fragment =
          activity
              .getFragmentManager()
              .findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag");

      fragment.getClass();
      ((ey4) fragment).a = owner.h;
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    activity.getClass();
    owner.b--;
    if (owner.b == 0) {
      Handler handler = owner.e;
      handler.getClass();
      handler.postDelayed(owner.g, 700L);
    }
  }

  @Override
  public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
    activity.getClass();
    // Each activity gets its own PostLifecycleCallbacks before it is created, all sharing this
    // owner.
    d64.a(activity, new PostLifecycleCallbacks(owner));
  }

  @Override
  public void onActivityStopped(Activity activity) {
    activity.getClass();
    owner.a--;
    if (owner.a == 0 && owner.c) {
      owner.f.d(s13.ON_STOP);
      owner.d = true;
    }
  }
}
