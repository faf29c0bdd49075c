package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public final class FragmentAnimatorListener extends AnimatorListenerAdapter {
  public final ViewGroup container;
  
  public final View view;
  
  public final boolean forceApply;
  
  public final FragmentState operation;
  
  public final AnimatorEffect effect;
  
  public FragmentAnimatorListener(ViewGroup container, View view, boolean forceApply, FragmentState operation, AnimatorEffect effect) {
    this.container = container;
    this.view = view;
    this.forceApply = forceApply;
    this.operation = operation;
    this.effect = effect;
  }
  
  /**
   * Ends the view transition first. Then, when forced or when the operation state is 3, applies
   * that state to the view. Then marks this effect complete on its operation.
   */
  @Override
  public final void onAnimationEnd(Animator animator) {
    if (animator == null)
      throw new NullPointerException(); 
    ViewGroup container = this.container;
    View view = this.view;
    container.endViewTransition(view);
    FragmentState operation = this.operation;
    if (this.forceApply || operation.state == 3) {
      int state = operation.state;
      if (view == null)
        throw new NullPointerException(); 
      ViewTransitions.applyState(state, view, container);
    } 
    AnimatorEffect effect = this.effect;
    ((FragmentState)effect.info.operation).completeEffect(effect);
    // The verbose log is built only when level 2 logging is enabled.
    if (FragmentLogging.isLoggingEnabled(2)) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append("Animator from operation ");
      stringBuilder.append(operation);
      stringBuilder.append(" has ended.");
      Log.v("FragmentManager", stringBuilder.toString());
    } 
  }
}
