/*
 * Supplies one of several unrelated values, picked by the kind fixed at construction: a view
 * manager spec map for the gesture handler views, a coroutine scope on the main dispatcher, new
 * module or holder objects, a reflected StaticLayout method, fixed values and messages, or whether
 * a native library call succeeded. Each invoke computes its value again; nothing is cached here.
 */
package unnamed;

import android.text.StaticLayout;

import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.soloader.SoLoader;
import com.swmansion.rnscreens.utils.ScreenDummyLayoutHelper;

import java.lang.reflect.Method;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.Unit;

import uk.co.pelraria.legato.exoplayer.LegatoVideoView;

public final class LazyModuleProvider implements ThunkSupplier {
   public final int kind;

   public LazyModuleProvider(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0: {
            return EmptyDefault.INSTANCE;
         }
         case 1: {
            final ModuleSpec.Companion companion = ModuleSpec.Companion;
            // Each view name maps to a spec wrapping its own IndexedProvider index, so the three
            // names resolve to separate providers.
            final Pair to = new Pair<>("RNGestureHandlerRootView", companion.viewManagerSpec(new IndexedProvider(26)));
            final Pair to2 = new Pair<>("RNGestureHandlerButton", companion.viewManagerSpec(new IndexedProvider(27)));
            return MapFactory.mapOf(new Pair[] { to, to2, new Pair<>("RNGestureHandlerDetector", companion.viewManagerSpec(new IndexedProvider(28))) });
         }
         case 2: {
            final DefaultDispatcher defaultDispatcher = CoroutineDispatchers.DEFAULT;
            return Scopes.createScope(MainDispatcherHolder.MAIN);
         }
         case 3: {
            return new com.facebook.react.modules.core.a();
         }
         case 4: {
            return new DeferredValue();
         }
         case 5: {
            return 0L;
         }
         case 6: {
            final DummyLayoutHelperCompanion companion = ScreenDummyLayoutHelper.j;
            return "[RNScreens] ReactContext missing in onHostResume! This should not happen.";
         }
         case 9: {
            Method declaredMethod = null;
            try {
               // When the platform lacks setUseBoundsForWidth(boolean), getMethod throws a
               // ReflectiveOperationException and null is returned, so callers must null-check the
               // Method.
               declaredMethod = StaticLayout.Builder.class.getMethod("setUseBoundsForWidth", new Class[] { Boolean.TYPE });
               return declaredMethod;
            }
            catch (final ReflectiveOperationException ex) {
               return null;
            }
         }
         case 10: {
            // This kind always throws.
            throw new IllegalStateException("Star projection doesn't have type");
         }
         case 11: {
            return UiThreadUtil.a();
         }
         default: {
            // Whether the worklets native library could be loaded
            Object m;
            // Any Throwable from SoLoader.m is wrapped in a ResultFailure, so the result is false
            // when that call throws.
            try {
               m = SoLoader.m("expo-modules-worklets");
            }
            catch (final Throwable ex) {
               m = new ResultFailure(ex);
            }
            return !(m instanceof ResultFailure);
         }
      }
   }
}
