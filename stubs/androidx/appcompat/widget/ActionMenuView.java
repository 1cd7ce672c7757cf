/*
 * Stand-in for appcompat's ActionMenuView with the two public fields this app reads, which no
 * served artifact has. Only what this app reads is here.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * This class extends LinearLayout, while appcompat's ActionMenuView extends LinearLayoutCompat.
 * Appcompat keeps its menu callback and item-click listener private, set through setMenuCallbacks
 * and setOnMenuItemClickListener.
 */
public class ActionMenuView extends LinearLayout {

    /** The callback told of menu mode changes. */
    public menu.MenuCallback menuCallback;
    /** The item-click listener. */
    public app.task.MenuModel itemClickListener;

    public ActionMenuView(Context context) {
        super(context);
    }
}
