/*
 * Passes each animated frame's float to either the target view's vertical translation or the
 * target's applyValue, picked by a fixed mode.
 */
package unnamed;

import android.animation.ValueAnimator;

public final class AnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
	public final int mode;
	public final AnimationTarget target;

	public AnimatorUpdater(AnimationTarget target, int mode) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animation) {
		// Modes 0 and 1 both set translationY; 2 and any other value, such as -1, call applyValue;
		// a non-Float animated value makes the cast throw.
		switch (mode) {
			case 0: {
				target.getView().setTranslationY((Float) animation.getAnimatedValue());
				break;
			}
			case 1: {
				target.getView().setTranslationY((Float) animation.getAnimatedValue());
				break;
			}
			case 2: {
				target.applyValue((Float) animation.getAnimatedValue());
				break;
			}
			default: {
				target.applyValue((Float) animation.getAnimatedValue());
			}
		}
	}
}
