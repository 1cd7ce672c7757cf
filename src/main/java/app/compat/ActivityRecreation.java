/*
 * Looks up ActivityThread.performStopActivity by reflection once, when the class loads, in a
 * three-argument and a two-argument signature. Each field stays null if its signature is missing.
 */
package app.compat;

import android.os.IBinder;

import java.lang.reflect.Method;

/** The ActivityThread stop methods that recreation invokes (ActionTask 3); null where the platform lacks one. */
public final class ActivityRecreation {

    public static Method performStop3Method = find(IBinder.class, boolean.class, String.class);
    public static Method performStop2Method = find(IBinder.class, boolean.class);

    /**
     * Any reflective or runtime failure returns null instead of breaking class initialisation.
     */
    private static Method find(Class<?>... parameters) {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", parameters);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
