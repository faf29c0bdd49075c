/*
 * Coordinator layout hosting a screen stack fragment; every animation started on it gets a
 * fragment-driven companion animation, and callbacks go to one listener. Two flags track
 * transition finalization: clearAnimation resets both, and startAnimation sets the block flag when
 * the fragment requests it. Layout passes and the pressed-state check defer to the fragment's e0
 * object when JobLogger reports it active.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.swmansion.rnscreens.ScreenStackFragment;

public final class ScreenStackLayout extends CoordinatorLayout implements PointerEventsProvider {
    public boolean needsTransitionFinalization;
    public boolean blockFrameworkTransitionFinalization;
    public final ScreenStackFragment fragment;
    public final TransitionListener animationListener;
    public final PointerState pointerState = new PointerState();

    public ScreenStackLayout(Context context, ScreenStackFragment fragment) {
        super(context, null);
        this.fragment = fragment;
        this.animationListener = new TransitionListener(this, 0);
    }

    @Override
    public void startAnimation(Animation animation) {
        // The companion animation copies the incoming duration so both parts finish together.
        Animation fragmentAnimation = new FragmentAnimation(this.fragment);
        fragmentAnimation.setDuration(animation.getDuration());
        // Once set here, the block flag stays true until clearAnimation or the setter resets it;
        // startAnimation never clears it.
        boolean blockFinalization = this.fragment.l;
        if (blockFinalization) this.blockFrameworkTransitionFinalization = true;

        // An incoming AnimationSet is extended in place only when finalization is not blocked;
        // otherwise, or for a single animation, both are wrapped in a new set sharing one
        // interpolator, leaving the original untouched.
        if (animation instanceof AnimationSet && !blockFinalization) {
            AnimationSet set = (AnimationSet) animation;
            set.addAnimation(fragmentAnimation);
            set.setAnimationListener(this.animationListener);
            super.startAnimation(set);
        } else {
            AnimationSet animationSetWrapper = new AnimationSet(true);
            animationSetWrapper.addAnimation(animation);
            animationSetWrapper.addAnimation(fragmentAnimation);
            animationSetWrapper.setAnimationListener(this.animationListener);
            super.startAnimation(animationSetWrapper);
        }

    }

    @Override
    public PointerEventsMode getPointerEvents() {
        // Casts whatever is stored in the pointer state; a value of another type throws
        // ClassCastException.
        return (PointerEventsMode) this.pointerState.value;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return JobLogger.isActive(this.fragment.e0());
    }

    @Override
    public void clearAnimation() {
        this.blockFrameworkTransitionFinalization = false;
        this.needsTransitionFinalization = false;
        super.clearAnimation();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public void clearFocus() {
        // Focus is left alone while the view is INVISIBLE; GONE or VISIBLE still clear it.
        if (this.getVisibility() != View.INVISIBLE) {
            super.clearFocus();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (JobLogger.isActive(this.fragment.e0())) {
            this.fragment.e0().c(changed);
        }
    }

    public final ScreenStackFragment getFragment$react_native_screens_release() {
        return this.fragment;
    }

    public final boolean getBlockFrameworkTransitionFinalization$react_native_screens_release() {
        return this.blockFrameworkTransitionFinalization;
    }

    public final void setBlockFrameworkTransitionFinalization$react_native_screens_release(boolean value) {
        this.blockFrameworkTransitionFinalization = value;
    }

    public final boolean getNeedsTransitionFinalization$react_native_screens_release() {
        return this.needsTransitionFinalization;
    }

    public final void setNeedsTransitionFinalization$react_native_screens_release(boolean value) {
        this.needsTransitionFinalization = value;
    }
}
