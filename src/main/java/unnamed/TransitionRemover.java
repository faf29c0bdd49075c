package unnamed;

import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * When c is called with a transition, it removes that transition from the list transitionMap holds
 * for the container's b view, then passes itself to the transition's C method.
 */
public final class TransitionRemover extends d66 {
  public final f66 container;
  public final sh transitionMap;

  public TransitionRemover(f66 container, sh transitionMap) {
    this.container = container;
    this.transitionMap = transitionMap;
  }

  @Override
  public final void c(c66 transition) {
    // If transitionMap holds no list for this root, the call below throws NullPointerException.
    ViewGroup root = this.container.b;
    ((ArrayList) this.transitionMap.get(root)).remove(transition);
    transition.C(this);
  }
}
