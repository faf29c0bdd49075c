/*
 * Listens for new SurfaceTexture frames and on each one calls set(true) on the owner's field a,
 * keeping no state of its own.
 */
package unnamed;

import android.graphics.SurfaceTexture;

public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    public final TextureOwner owner;

    public FrameAvailableListener(TextureOwner owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture texture) {
        owner.a.set(true);
    }
}
