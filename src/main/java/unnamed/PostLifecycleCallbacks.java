/*
 * Adds post-resume and post-start hooks for one f64 owner. After a start, owner.a is counted up,
 * and when it reaches 1 while owner.d is set, ON_START is sent through owner.f and owner.d is
 * cleared.
 */
package unnamed;

import android.app.Activity;

public final class PostLifecycleCallbacks extends xe1 {

  final f64 owner;

  public PostLifecycleCallbacks(f64 owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void onActivityPostResumed(Activity activity) {
    activity.getClass();
    owner.b();
  }

  @Override
  public void onActivityPostStarted(Activity activity) {
    activity.getClass();
    owner.a++;
    if (owner.a == 1 && owner.d) {
      owner.f.d(s13.ON_START);
      owner.d = false;
    }
  }
}
