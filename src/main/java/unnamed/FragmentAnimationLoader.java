/*
 * Resolves, once per operation, the view Animation or Animator to run for a fragment that is
 * entering or leaving, and caches it, null included. An operation whose final state is 2 counts as
 * entering, and together with isPop this picks one of four animation resources from the fragment's
 * animationInfo. A non-null animator from the fragment itself wins. Otherwise the chosen resource,
 * or one derived from the transition code, is loaded either as an Animation or as an Animator. A
 * container with a LayoutTransition gets no animation at all.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public final class FragmentAnimationLoader extends OperationInfo {

    public boolean loaded;

    public AnimationHolder cachedAnimation;

    /**
     * Selects the pop pair of resources instead of the enter and exit pair.
     */
    public final boolean isPop;

    public FragmentAnimationLoader(FragmentState state, boolean isPop) {
        super(state);
        this.isPop = isPop;
    }

    // Resolves the fragment's enter or exit animation once and caches the result.
    public final AnimationHolder loadAnimation(Context context) {

        // The cache holds even a null result, so later calls never reload or rerun the steps
        // below.
        if (this.loaded) {
            return this.cachedAnimation;
        }

        FragmentState state =(FragmentState) this.operation;
        FragmentHost fragment = state.fragment;
        boolean isEnteringOrReenter = state.finalState == 2;
        AnimationConfig animStyle = fragment.animationInfo;
        int nextTransition = animStyle == null ? 0 : animStyle.transition;
        // Pop and entering takes popEnterAnim, pop and leaving popExitAnim, otherwise enterAnim or
        // exitAnim; with no animationInfo the value is 0.
        int popAnimationFlag = this.isPop ? isEnteringOrReenter ? animStyle != null ? animStyle.popEnterAnim : 0 : animStyle != null ? animStyle.popExitAnim : 0 : isEnteringOrReenter ? animStyle != null ? animStyle.enterAnim : 0 : animStyle != null ? animStyle.exitAnim : 0;


        fragment.setAnimations(0, 0, 0, 0);
        View view = fragment.container;
        AnimationHolder result = null;
        if (view != null && view.getTag(2131362437) != null) {
            fragment.container.setTag(2131362437, null);
        }

        ViewGroup container = fragment.container;
        label83: {
            // When the container animates its own children through a LayoutTransition, the result
            // stays null and is cached as such.
            if (container == null || container.getLayoutTransition() == null) {
                Animator animationOrAnimator = fragment.createAnimator(isEnteringOrReenter);
                if (animationOrAnimator != null) {
                    result = new AnimationHolder(animationOrAnimator);
                } else {
                    // A transition code applies only when no explicit resource was set; five codes
                    // map to an entering and leaving pair of resources or theme attributes, and
                    // any other code gives -1.
                    if (popAnimationFlag == 0 && nextTransition != 0) {

                        switch(nextTransition) {
                            case 4097:
                                popAnimationFlag = isEnteringOrReenter ? 2130837513 : 2130837514;
                                break;
                            case 4099:
                                popAnimationFlag = isEnteringOrReenter ? 2130837511 : 2130837512;
                                break;
                            case 4100:
                                popAnimationFlag = isEnteringOrReenter ? JobLogger.resolveAnimationAttribute(context, android.R.attr.activityOpenEnterAnimation) : JobLogger.resolveAnimationAttribute(context, android.R.attr.activityOpenExitAnimation);

                                break;
                            case 8194:
                                popAnimationFlag = isEnteringOrReenter ? 2130837509 : 2130837510;
                                break;
                            case 8197:
                                popAnimationFlag = isEnteringOrReenter ? JobLogger.resolveAnimationAttribute(context, android.R.attr.activityCloseEnterAnimation) : JobLogger.resolveAnimationAttribute(context, android.R.attr.activityCloseExitAnimation);

                                break;
                            default:
                                popAnimationFlag = -1;
                        }

                    }

                    // Resources of type anim load as an Animation first; a NotFoundException
                    // propagates, and any other RuntimeException falls through to the Animator
                    // attempt.
                    if (popAnimationFlag != 0) {
                        boolean isAnim = "anim".equals(context.getResources().getResourceTypeName(popAnimationFlag));

                        if (isAnim) {
                            try {
                                Animation it = AnimationUtils.loadAnimation(context, popAnimationFlag);
                                if (it != null) {
                                    result = new AnimationHolder(it);
                                }

                                // Leaves the label even when loadAnimation returned null, so the
                                // Animator attempt is skipped.
                                break label83;
                            } catch (Resources.NotFoundException notFound) {
                                throw notFound;
                            } catch (RuntimeException ignored) {
                            }
                        }

                        try {
                            Animator animationx = AnimatorInflater.loadAnimator(context, popAnimationFlag);
                            if (animationx != null) {
                                result = new AnimationHolder(animationx);
                            }
                        } catch (RuntimeException failure) {
                            // An anim resource that already failed as an Animation is not retried,
                            // so the Animator error propagates; any other resource type gets one
                            // retry as an Animation.
                            if (isAnim) {
                                throw failure;
                            }

                            Animation it = AnimationUtils.loadAnimation(context, popAnimationFlag);
                            if (it != null) {
                                result = new AnimationHolder(it);
                            }
                        }
                    }
                }
            }
        }

        this.cachedAnimation = result;
        this.loaded = true;
        return result;
    }
}
