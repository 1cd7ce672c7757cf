/*
 * Tests of ActionTask, a Runnable whose job is chosen by the int passed with a target and an
 * argument. Code 0 opens an overflow popup for a presenter, codes 1 to 3 are activity recreation
 * steps, 4 delivers registry entries to a listener and 5 releases a tracked request. A
 * one-argument constructor instead hands out result items. The stop step invokes a reflective
 * Method kept in static fields of ActivityRecreation. The test points those fields at its own
 * static stop overloads, reads their arguments from stopped, and puts the originals back after
 * each test.
 */
package app.task;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.TypedSelector;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.compat.ActivityRecreation;
import app.compat.RecreationCallbacks;
import app.events.Registry;
import app.menu.MenuModel;
import app.queue.Request;
import app.queue.RequestTracker;
import app.result.ResultItem;

@RunWith(RobolectricTestRunner.class)
public class ActionTaskTest {

    /**
     * Holds the last arguments passed to either stop overload; static because the overloads are
     * invoked reflectively as static methods.
     */
    private static List<Object> stopped;
    /**
     * Captured when JUnit creates the test instance, before any test body replaces the fields, so
     * restoreStopMethods can put the real methods back.
     */
    private final Method stop3 = ActivityRecreation.performStop3Method, stop2 = ActivityRecreation.performStop2Method;

    public static void stop(IBinder token, boolean saveState, String reason) {
        // A null token throws, so the test can check that a failing stop is logged and not thrown
        // from run.
        if (token == null) {
            throw new RuntimeException("stop failed");
        }
        stopped = List.of(token, saveState, reason);
    }

    public static void stop(IBinder token, boolean saveState) {
        stopped = List.of(token, saveState);
    }

    @After
    public void restoreStopMethods() {
        ActivityRecreation.performStop3Method = stop3;
        ActivityRecreation.performStop2Method = stop2;
    }

    @Test
    public void overflowPopupOpens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        View anchor = activity.findViewById(android.R.id.content);
        OverflowPresenter presenter = new OverflowPresenter();
        presenter.menu = new MenuModel();
        List<MenuModel> changed = new ArrayList<>();
        presenter.menu.callback = changed::add;
        presenter.menuView = anchor;
        // A non-null pending runnable is set, so its clearing by the task can be observed.
        presenter.pendingOpenRunnable = () -> { };
        OverflowPopup popup = new OverflowPopup(new PopupWindow(new View(activity), 10, 10), anchor);
        // Code 0 shows the popup at the anchor, stores it in the presenter, clears the pending
        // runnable and reports the menu once through its callback.
        new ActionTask(presenter, 0, popup).run();
        assertTrue(popup.window.isShowing());
        assertSame(popup, presenter.overflowPopup);
        assertNull(presenter.pendingOpenRunnable);
        assertEquals(List.of(presenter.menu), changed);

        // Now the popup is already showing and has no anchor; the task still stores it in the
        // presenter.
        presenter.overflowPopup = null;
        popup.anchorView = null;
        new ActionTask(presenter, 0, popup).run(); // showing already
        assertSame(popup, presenter.overflowPopup);

        // A popup with neither an anchor nor a showing window is run only to see that nothing
        // throws.
        presenter.overflowPopup = null;
        new ActionTask(presenter, 0, new OverflowPopup(new PopupWindow(activity), null)).run();
        // The menu view is now a fresh view that is not in the activity's layout; the task then
        // stores no popup, yet it still clears the pending runnable.
        presenter.menuView = new View(activity);
        presenter.pendingOpenRunnable = () -> { };
        new ActionTask(presenter, 0, new OverflowPopup(new PopupWindow(activity), anchor)).run();
        assertNull(presenter.overflowPopup);
        assertNull(presenter.pendingOpenRunnable);
    }

    @Test
    public void recreationSteps() throws Exception {
        IBinder token = new Binder();
        RecreationCallbacks callbacks = new RecreationCallbacks();
        // Code 1 records the token on the callbacks object.
        new ActionTask(token, 1, callbacks).run();
        assertSame(token, callbacks.recreatingToken);

        List<Object> unregistered = new ArrayList<>();
        // Code 2 unregisters the given callbacks from the application passed as argument.
        new ActionTask(callbacks, 2, new Application() {
            @Override
            public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks c) {
                unregistered.add(c);
            }
        }).run();
        assertEquals(List.of(callbacks), unregistered);

        // Code 3 calls the three-argument stop when it is set, with saveState false and the reason
        // shown below.
        ActivityRecreation.performStop3Method = getClass().getMethod("stop", IBinder.class, boolean.class, String.class);
        new ActionTask(token, 3, "thread").run();
        assertEquals(List.of(token, false, ""), stopped);
        // With a null token the stop throws; run catches it and logs it instead of letting it
        // escape.
        new ActionTask(null, 3, "thread").run();
        // With the three-argument method cleared, code 3 falls back to the two-argument stop.
        ActivityRecreation.performStop3Method = null;
        ActivityRecreation.performStop2Method = getClass().getMethod("stop", IBinder.class, boolean.class);
        new ActionTask(token, 3, "thread").run();
        assertEquals(List.of(token, false), stopped);
        ShadowLog.LogItem log = ShadowLog.getLogsForTag("").get(0); // a failure is logged
        // The logged throwable is the reflective wrapper, so the stop's own message sits in its
        // cause.
        assertEquals(List.of(Log.ERROR, "stop failed"), List.of(log.type, log.throwable.getCause().getMessage()));
    }

    @Test
    public void registryDelivery() {
        Registry registry = new Registry(0);
        TypedSelector listener = new TypedSelector(0);
        // With no entries, nothing is delivered.
        new ActionTask(registry, 4, listener).run();
        assertTrue(listener.received.isEmpty());
        // Entries under a key are handed to the listener in list order.
        registry.entries.put("", new LinkedList<>(List.of("first", "second")));
        new ActionTask(registry, 4, listener).run();
        assertEquals(List.of("first", "second"), listener.received);
        // A null listener is refused with IllegalArgumentException instead of being skipped.
        assertThrows(IllegalArgumentException.class, () -> new ActionTask(registry, 4, null).run());
    }

    @Test
    public void requestRelease() {
        List<Request> released = new ArrayList<>();
        RequestTracker tracker = new RequestTracker(new RequestTracker.Owner(released::add));
        // Two ids are pending; releasing the request with id 7 must remove only 7 and pass the
        // request to the owner's callback.
        tracker.pending.addAll(List.of(7, 8));
        Request request = new Request(7);
        new ActionTask(tracker, 5, request).run();
        assertEquals(List.of(request), released);
        assertEquals(new HashSet<>(List.of(8)), tracker.pending);
    }

    @Test
    public void resultHandOff() {
        List<ResultItem> accepted = new ArrayList<>();
        ActionTask task = new ActionTask(accepted::add);
        // Ten runs must hand off ten items that are distinct by equals.
        for (int i = 0; i < 10; i++) {
            task.run();
        }
        assertEquals(10, new HashSet<>(accepted).size());
        // An eleventh run throws, so one task gives out at most ten items.
        assertThrows(IllegalStateException.class, task::run);
    }
}
