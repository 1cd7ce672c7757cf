/*
 * Stand-in for appcompat's ActionMenuView as an optimised build names its fields: no served
 * artifact has the public fields v and E. Only what this app reads is here.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class ActionMenuView extends LinearLayout {

    /** The callback told of menu mode changes. */
    public menu.MenuCallback v;
    /** The item-click listener. */
    public app.task.MenuModel E;

    public ActionMenuView(Context context) {
        super(context);
    }
}
