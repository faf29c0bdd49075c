/*
 * When the final image is set, starts the animatable passed with it; a null animatable is skipped.
 */
package unnamed;

import android.graphics.drawable.Animatable;

public final class AnimatableStartListener extends AbstractImageListener {
    @Override // unnamed.AbstractImageListener
    public final void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        if (animatable != null) {
            animatable.start();
        }
    }
}
