/*
 * Runs one of two caption updates across every LegatoVideoView in SurfaceSwitcher.listeners. Kind
 * 7 calls showCues and kind 8 calls restyleSubs on each view, and both return Unit. Any other kind
 * touches nothing and returns null.
 */
package unnamed;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import uk.co.pelraria.legato.exoplayer.LegatoVideoView;

/**
 * The caption hooks (LazyModuleProvider's kinds 7 and 8, moved here): kind 7 shows the cues again
 * on every video view, kind 8 restyles their subtitles.
 */
public final class HookAction implements Function0 {
   public final int kind;

   public HookAction(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 7: {
            // Each element is cast to LegatoVideoView, so a listener of any other type would throw
            // ClassCastException partway through the loop.
            final Iterator iterator = SurfaceSwitcher.listeners.iterator();
            while (iterator.hasNext()) {
               ((LegatoVideoView)iterator.next()).showCues$legato_exoplayer_release();
            }
            return Unit.INSTANCE;
         }
         case 8: {
            final Iterator iterator2 = SurfaceSwitcher.listeners.iterator();
            while (iterator2.hasNext()) {
               ((LegatoVideoView)iterator2.next()).restyleSubs$legato_exoplayer_release();
            }
            return Unit.INSTANCE;
         }
      }
      return null;
   }
}
