/*
 * Every lifecycle method is empty, so registering this object changes no lifecycle behaviour. Its
 * only state is the public token field.
 */
package app.compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Lifecycle callbacks registered while an activity is recreated; the token names that activity (ActionTask 1, 2). */
public final class RecreationCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Public and mutable; no method here reads or clears it, so it keeps whatever value was last
     * assigned.
     */
    public Object recreatingToken;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
