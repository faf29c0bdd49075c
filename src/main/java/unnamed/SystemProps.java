/*
 * Reads Android system properties by looking up the hidden android.os.SystemProperties class
 * through reflection.
 */
package unnamed;

import java.lang.reflect.Method;

/** The system properties (adb shell setprop) that switch the engine's lab behaviour. */
public final class SystemProps {
    private SystemProps() {
    }

    /** The property's value, or null when it isn't set or can't be read. */
    public static String get(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            // An unset property reads back as empty, so empty and null both become null.
            return value == null || value.isEmpty() ? null : value;
        } catch (ReflectiveOperationException e) {
            // Off Android, or when the method can't be found or called, the lookup fails and null
            // is returned instead of throwing.
            return null;
        }
    }
}
