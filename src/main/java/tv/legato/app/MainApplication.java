/*
 * Supplies React Native's host for the application and builds it lazily, so nothing is constructed
 * until React first calls getReactHost. The host gets a single package, Expo's module adapter over
 * MODULES, so the classes in that list are the Expo modules registered here.
 */
package tv.legato.app;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.runtime.ReactHostImpl;

import expo.modules.adapters.react.ExpoModulesPackage;

import java.util.Arrays;
import java.util.Collections;

import kotlin.Lazy;
import kotlin.LazyKt;

import unnamed.GuideModule;
import unnamed.InputDevicesModule;
import unnamed.LegatoCrashModule;
import unnamed.LegatoModule;
import unnamed.LegatoExoPlayerModule;
import unnamed.PipModule;
import unnamed.ScryptModule;
import unnamed.ShareIntentHost;
import unnamed.SpeechModule;
import unnamed.UpdateModuleDefinition;

public class MainApplication extends Application implements ReactApplication {
    /** The app's Expo modules, as Expo's generated package list names them. */
    public static final java.util.List<Class<? extends expo.modules.kotlin.modules.Module>> MODULES = Arrays.asList(
            LegatoCrashModule.class,
            InputDevicesModule.class,
            PipModule.class,
            LegatoModule.class,
            SpeechModule.class,
            ScryptModule.class,
            ShareIntentHost.class,
            GuideModule.class,
            UpdateModuleDefinition.class,
            LegatoExoPlayerModule.class);

    /**
     * Kotlin's lazy defaults to synchronized initialisation, so concurrent first calls still
     * create only one ReactHostImpl, and later calls return that same instance.
     */
    public final Lazy<ReactHost> reactHost = LazyKt.lazy(() ->
            new ReactHostImpl(this, Collections.singletonList(new ExpoModulesPackage(MODULES))));

    @Override
    public ReactHost getReactHost() {
        return reactHost.getValue();
    }
}
