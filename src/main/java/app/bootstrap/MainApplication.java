/*
 * Stores the application context in a static field when the application is created, and holds two
 * process-wide flags set and read by other classes.
 */
package app.bootstrap;

import android.app.Application;
import android.content.Context;

public final class MainApplication extends Application {

    public static Context appContext;
    public static boolean enabled;
    public static boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }
}
