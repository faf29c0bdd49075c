/*
 * Broadcast receiver that drives caption styling from intent extras. A positive cycle extra
 * schedules that many StyleCycleTask runs on SubsLab's handler; otherwise the extras describe one
 * caption style, or a null style when system is set, which is logged and passed to
 * CaptionStyleStore.apply.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public final class StyleDebugReceiver extends BroadcastReceiver {
   @Override
   public final void onReceive(Context context, Intent intent) {
      int cycles = intent.getIntExtra("cycle", 0);
      if (cycles > 0) {
         // Touches SubsLab so that it is initialised before posting
         boolean enabled = SubsLab.enabled;
         // Spacing defaults to 500 ms and is raised to at least 16 ms; e.g. cycle 3 with everyMs
         // 10 posts tasks at 0, 16 and 32 ms.
         long every = (long)intent.getIntExtra("everyMs", 500);
         if (every < 16L) {
            every = 16L;
         }

         Log.i("LegatoSubsLab", "cycle of " + cycles + " every " + every + " ms t=" + SystemClock.elapsedRealtime());

         for(int i = 0; i < cycles; ++i) {
            // Each task receives its own index and the total count.
            SubsLab.handler.postDelayed(new StyleCycleTask(i, cycles), (long)i * every);
         }

      } else {
         CaptionStyle style;
         // system=true passes a null style to CaptionStyleStore: the system's caption settings.
         if (intent.getBooleanExtra("system", false)) {
            style = null;
         } else {
            // Touches CaptionStyle so that it is initialised
            CaptionStyle.Companion companion = CaptionStyle.Companion;
            // Missing extras fall back to size 1.0, a white colour, a black edge, a shadow
            // background, opacity 0.75, margin 0.05 and override false.
            float size = intent.getFloatExtra("size", 1.0F);
            String colour = intent.getStringExtra("colour");
            if (colour == null) {
               colour = "#FFFFFF";
            }

            String edge = intent.getStringExtra("edge");
            if (edge == null) {
               edge = "#000000";
            }

            String background = intent.getStringExtra("bg");
            if (background == null) {
               background = "shadow";
            }

            float opacity = intent.getFloatExtra("opacity", 0.75F);
            float margin = intent.getFloatExtra("margin", 0.05F);
            style = CaptionStyle.parse(new CaptionStyleSpec(size, colour, edge, background, opacity, margin, intent.getBooleanExtra("override", false)));
         }

         Log.i("LegatoSubsLab", "style from adb t=" + SystemClock.elapsedRealtime() + ": " + style);
         CaptionStyleStore.apply(style);
      }
   }
}
