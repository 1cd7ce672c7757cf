/*
 * Thin wrappers over the platform permission calls. Every request uses request code 0, so a result
 * handler cannot tell separate requests apart by code.
 */
package permission;

import android.app.Activity;
import android.content.Context;

public final class PermissionHelper {

    /** 0 when granted. */
    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 0);
    }
}
