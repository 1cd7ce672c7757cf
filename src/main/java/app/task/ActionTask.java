/*
 * Bundles thirteen numbered jobs, plus a default, into one Runnable: the integer mode picks the
 * branch in run, and two untyped slots, target and argument, carry the objects that branch casts
 * and uses. The branches show an overflow popup, track or unregister activity recreation
 * callbacks, make a reflective stop call, look up and deliver registry entries, release a queued
 * request, load or open links, grant or deny web permission requests, announce a saved file with a
 * dialog, or show a toast. Each branch's casts set the types its creator must supply, and a
 * mismatch only fails with ClassCastException once run executes. decodeString turns stored Base64
 * payloads into the text the branches compare, log or display.
 */
package app.task;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.browser.R;

import app.bootstrap.BrowserActivity;
import app.bootstrap.StringDecoder;
import app.browser.DownloadHandler;
import app.compat.ActivityRecreation;
import permission.PermissionHelper;
import app.compat.RecreationCallbacks;
import app.dialog.DialogClickListener;
import app.events.Registry;
import app.menu.MenuCallback;
import app.menu.MenuModel;
import app.queue.Request;
import app.queue.RequestSink;
import app.queue.RequestTracker;
import app.result.ResultConsumer;
import app.result.ResultItem;
import app.webview2.WebUtils;
import app.webview.ChromeClient;
import app.webview.HostChromeClient;
import app.wrapper.DialogBuilder;
import app.wrapper.DialogParams;
import app.wrapper.TypedHolder;

/**
 * Runnable whose work is selected by {@link #mode}.
 */
public final class ActionTask implements Runnable {
    /**
     * Branch selector for run: values 0 to 12 pick a dedicated case, and any other value falls
     * through to the toast in the default branch.
     */
    public final int mode;
    /**
     * Primary object of the branch, cast to a different type in each mode; in the default branch
     * it is the toast text.
     */
    public final Object target;
    /**
     * Secondary object, also cast per mode; in the default branch it is the Context the toast is
     * shown with.
     */
    public final Object argument;

    /**
     * Fixes mode 6 and pairs the consumer with a fresh Registry built with 10, so each run hands
     * that registry's next item to the consumer.
     */
    public ActionTask(ResultConsumer webView) {
        this.mode = 6;
        this.target = webView;
        this.argument = new Registry(10);
        blank();
    }

    /**
     * Takes target first, then mode, then argument; the next constructor stores the same fields
     * with argument first and mode last, so callers must match the argument order to the overload
     * they call.
     */
    public ActionTask(Object target, int mode, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
        blank();
    }

    public ActionTask(Object argument, Object target, int mode) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
        blank();
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // The menu's callback hears of the mode change before any attempt to show the
                // popup, and only when both the menu and its callback exist.
                OverflowPresenter presenter = (OverflowPresenter) this.target;
                MenuModel menu = presenter.menu;
                if (menu != null) {
                    MenuCallback callback = menu.callback;
                    if (callback != null) {
                        callback.onMenuModeChange(menu);
                    }
                }
                View view = presenter.menuView;
                // The popup is shown only when the menu view exists and is attached to a window,
                // because getWindowToken returns null for a detached view.
                if (!(view == null || view.getWindowToken() == null)) {
                    OverflowPopup popup = (OverflowPopup) this.argument;
                    boolean shown = popup.tryShow();
                    // If tryShow fails, a second attempt shows the popup at offset 0,0, but only
                    // when an anchor view is set; without one it stays unshown and is not
                    // recorded.
                    if (!shown) {
                        if (popup.anchorView == null) {
                            shown = false;
                        } else {
                            popup.show(0, 0, false, false);
                            shown = true;
                        }
                    }
                    if (shown) {
                        presenter.overflowPopup = popup;
                    }
                }
                // Cleared whether or not the popup appeared, so the presenter no longer holds this
                // task as its pending open action.
                presenter.pendingOpenRunnable = null;
                blank();
                return;
            }
            case 1: {
                ((RecreationCallbacks) this.argument).recreatingToken = this.target;
                blank();
                return;
            }
            case 2: {
                Application application = (Application) this.argument;
                RecreationCallbacks callbacks = (RecreationCallbacks) this.target;
                SystemClock.elapsedRealtime();
                // Removes the callbacks from the application so they receive no further lifecycle
                // events after this run.
                application.unregisterActivityLifecycleCallbacks(callbacks);
                blank();
                return;
            }
            case 3: {
                try {
                    Method method = ActivityRecreation.performStop3Method;
                    Object token = this.target;
                    Object thread = this.argument;
                    // Prefers the three-argument stop method, passing the token, false and a
                    // decoded string; when that method was not found, the two-argument variant
                    // gets only the token and false.
                    if (method != null) {
                        Object[] args = new Object[3];
                        args[0] = token;
                        args[1] = Boolean.FALSE;
                        blank();
                        Looper.getMainLooper();
                        args[2] = StringDecoder.decodeUrl(decodeString(""));
                        Resources.getSystem();
                        method.invoke(thread, args);
                    } else {
                        Method fallback = ActivityRecreation.performStop2Method;
                        Object[] args = {token, Boolean.FALSE};
                        Collections.emptyList();
                        fallback.invoke(thread, args);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException with the expected message prefix is passed on
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        // Subclasses such as NullPointerException fail the exact-class test and
                        // are swallowed here, as are plain RuntimeExceptions whose message lacks
                        // the decoded prefix.
                        String message = e.getMessage();
                        blank();
                        Thread.currentThread();
                        if (message.startsWith(StringDecoder.decodeUrl(decodeString("")))) {
                            throw e;
                        }
                    }
                } catch (Throwable e) {
                    // Checked throwables land here, including InvocationTargetException, which
                    // Method.invoke uses to wrap anything the invoked method throws; they are
                    // logged with a decoded tag and message rather than rethrown.
                    blank();
                    noop("",
                            "");
                    String tag = StringDecoder.decodeUrl(decodeString(""));
                    blank();
                    noop("",
                            "");
                    Log.e(tag,
                            StringDecoder.decodeUrl(decodeString("")),
                            e);
                }
                blank();
                return;
            }
            case 4: {
                // Looks up the list stored under a decoded key and hands it to the listener; a
                // null listener is rejected with IllegalArgumentException before any lookup
                // happens.
                Registry registry = (Registry) this.target;
                androidx.fragment.app.TypedSelector listener = (androidx.fragment.app.TypedSelector) this.argument;
                if (listener != null) {
                    blank();
                    Locale.getDefault();
                    String key = StringDecoder.decodeUrl(decodeString(""));
                    LinkedList linkedList = registry.entries.get(key);
                    // A miss is read once more while holding the monitor of the interned key;
                    // interning makes every equal key string share a single lock object.
                    if (linkedList == null) {
                        synchronized (key.intern()) {
                            linkedList = registry.entries.get(key);
                        }
                    }
                    // If both reads miss, nothing is delivered and the branch still returns
                    // normally.
                    if (linkedList != null) {
                        Registry.deliver(linkedList, listener);
                    }
                    blank();
                    return;
                }
                blank();
                Looper.getMainLooper();
                throw new IllegalArgumentException(StringDecoder.decodeUrl(decodeString("")));
            }
            case 5: {
                // Gives the request back to the owner's sink first, then drops its id from the
                // tracker's pending collection.
                RequestTracker tracker = (RequestTracker) this.target;
                RequestSink sink = tracker.owner.sink;
                Request request = (Request) this.argument;
                sink.release(request);
                tracker.pending.remove(Integer.valueOf(request.id));
                blank();
                return;
            }
            case 6: {
                // Takes the registry's next item; a null item raises IllegalStateException instead
                // of reaching the consumer.
                ResultItem item = ((Registry) this.argument).next();
                if (item == null) {
                    blank();
                    SystemClock.uptimeMillis();
                    throw new IllegalStateException(StringDecoder.decodeUrl(decodeString("")));
                }
                ((ResultConsumer) this.target).accept(item);
                blank();
                return;
            }
            case 7: {
                ((BrowserActivity) this.target).loadUrl((String) this.argument);
                blank();
                return;
            }
            case 8: {
                TypedHolder wrapper = (TypedHolder) this.target;
                BrowserActivity browser = (BrowserActivity) wrapper.value;
                // When openLink returns false for the URL in the activity's web view, a
                // NoAppMessage tagged 10 and carrying this task is posted to the activity's
                // message handler.
                if (!browser.openLink(browser.webView, (String) this.argument)) {
                    ((BrowserActivity) wrapper.value).messageHandler.post(new androidx.activity.NoAppMessage(10, this));
                }
                blank();
                return;
            }
            case 9: {
                DownloadHandler download = (DownloadHandler) this.target;
                BrowserActivity owner = download.owner;
                // Same flow as mode 8, but the activity is reached through the download handler's
                // owner and the message is tagged 11.
                if (!owner.openLink(owner.webView, (String) this.argument)) {
                    download.owner.messageHandler.post(new androidx.activity.NoAppMessage(11, this));
                }
                blank();
                return;
            }
            case 10: {
                HostChromeClient client = (HostChromeClient) this.target;
                PermissionRequest permissionRequest = (PermissionRequest) this.argument;
                // Checks every requested resource against decoded substrings; each match adds the
                // resource to known and overwrites permission, so with several matches only the
                // last matching branch's permission is checked. For example, if resource A passes
                // the first test and B passes the third, both end up in known and permission holds
                // B's value.
                String[] resources = permissionRequest.getResources();
                int length = resources.length;
                blank();
                Collections.emptySet();
                String permission = "";
                // A LinkedHashSet keeps the request order and keeps a single copy of a resource
                // that more than one test adds.
                LinkedHashSet<String> known = new LinkedHashSet<>();
                for (int i = 0; i < length; i++) {
                    String resource = resources[i];
                    blank();
                    noop("",
                            "");
                    if (!resource.contains(StringDecoder.decodeUrl(decodeString("")))) {
                        blank();
                        noop("",
                                "");
                        if (resource.contains(StringDecoder.decodeUrl(decodeString("")))) {
                            blank();
                            noop("",
                                    "");
                            permission = StringDecoder.decodeUrl(decodeString(""));
                            known.add(resource);
                        }
                    } else {
                        blank();
                        noop("",
                                "");
                        permission = StringDecoder.decodeUrl(decodeString(""));
                        known.add(resource);
                    }
                    blank();
                    // This second group of tests is independent of the first, so one resource can
                    // set permission twice in one pass; a resource matching neither test here
                    // skips straight to the next one.
                    if (!resource.contains(StringDecoder.decodeUrl(decodeString("")))) {
                        blank();
                        if (!resource.contains(StringDecoder.decodeUrl(decodeString("")))) {
                            continue;
                        }
                    }
                    blank();
                    ViewConfiguration.getPressedStateDuration();
                    permission = StringDecoder.decodeUrl(decodeString(""));
                    known.add(resource);
                }
                // The runtime check runs only when some branch assigned permission and the host
                // context is not null; otherwise the outcome rests on known alone.
                if (!"".equals(permission)) {
                    Context context = client.host.context;
                    String[] permissions = {permission};
                    if (context != null) {
                        boolean granted;
                        // Below API 23 permissions are granted at install time, so the request
                        // counts as granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The array holds exactly one permission, so this loop checks only
                            // that one.
                            boolean missing = false;
                            for (String name : permissions) {
                                if (PermissionHelper.checkPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                // The context is cast to Activity to ask for the permission, so a
                                // host context that is not an Activity fails here with
                                // ClassCastException. The web request is then denied at once with
                                // a message, and the user's later answer does not resume it.
                                PermissionHelper.requestPermissions((Activity) context, permissions);
                                granted = false;
                            } else {
                                granted = true;
                            }
                        } else {
                            granted = true;
                        }
                        if (!granted) {
                            Context hostContext = client.host.context;
                            blank();
                            WebUtils.showMessage(hostContext,
                                    StringDecoder.decodeUrl(decodeString("")));
                            permissionRequest.deny();
                            return;
                        }
                    }
                }
                // Once the permission is present or was never needed, the collected resources are
                // granted; an empty set means no resource was recognised, so the request is
                // denied.
                if (known.isEmpty()) {
                    permissionRequest.deny();
                } else {
                    permissionRequest.grant(known.toArray(new String[0]));
                }
                blank();
                return;
            }
            case 11: {
                ChromeClient client = (ChromeClient) this.target;
                com.tencent.smtt.export.external.interfaces.PermissionRequest permissionRequest =
                        (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.argument;
                // Mirrors mode 10 step for step for the second web engine's PermissionRequest
                // type, with the same matching, runtime check, message and grant-or-deny result.
                String[] resources = permissionRequest.getResources();
                int length = resources.length;
                blank();
                Looper.getMainLooper();
                String permission = "";
                LinkedHashSet<String> known = new LinkedHashSet<>();
                for (int i = 0; i < length; i++) {
                    String resource = resources[i];
                    blank();
                    Resources.getSystem();
                    if (!resource.contains(StringDecoder.decodeUrl(decodeString("")))) {
                        blank();
                        if (resource.contains(StringDecoder.decodeUrl(decodeString("")))) {
                            blank();
                            Looper.getMainLooper();
                            permission = StringDecoder.decodeUrl(decodeString(""));
                            known.add(resource);
                        }
                    } else {
                        blank();
                        Looper.getMainLooper();
                        permission = StringDecoder.decodeUrl(decodeString(""));
                        known.add(resource);
                    }
                    blank();
                    ViewConfiguration.getLongPressTimeout();
                    if (!resource.contains(StringDecoder.decodeUrl(decodeString("")))) {
                        blank();
                        VelocityTracker.obtain();
                        if (!resource.contains(StringDecoder.decodeUrl(decodeString("")))) {
                            continue;
                        }
                    }
                    blank();
                    noop("",
                            "");
                    permission = StringDecoder.decodeUrl(decodeString(""));
                    known.add(resource);
                }
                if (!"".equals(permission)) {
                    Context context = client.host.context;
                    String[] permissions = {permission};
                    if (context != null) {
                        boolean granted;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String name : permissions) {
                                if (PermissionHelper.checkPermission(context, name) != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }
                            if (missing) {
                                PermissionHelper.requestPermissions((Activity) context, permissions);
                                granted = false;
                            } else {
                                granted = true;
                            }
                        } else {
                            granted = true;
                        }
                        if (!granted) {
                            Context hostContext = client.host.context;
                            blank();
                            noop("",
                                    "");
                            WebUtils.showMessage(hostContext,
                                    StringDecoder.decodeUrl(decodeString("")));
                            permissionRequest.deny();
                            return;
                        }
                    }
                }
                if (known.isEmpty()) {
                    permissionRequest.deny();
                } else {
                    permissionRequest.grant(known.toArray(new String[0]));
                }
                blank();
                return;
            }
            case 12: {
                Context context = (Context) this.argument;
                File file = (File) this.target;
                // Broadcasts an intent with a decoded action and the file's Uri, then builds a
                // dialog that names the file.
                Uri fromFile = Uri.fromFile(file);
                blank();
                noop("",
                        "");
                String action = StringDecoder.decodeUrl(decodeString(""));
                context.sendBroadcast(new Intent(action, fromFile));
                DialogBuilder builder = new DialogBuilder(context);
                DialogParams params = builder.params;
                params.title = params.context.getText(R.string.b6);
                // String.format inserts the File through its toString, which is its path, into the
                // localized template.
                String message = String.format(context.getString(R.string.ap), file);
                builder.params.message = message;
                // The positive button and the dismiss handler each get a DialogClickListener
                // holding this task, with codes 1 and 0 respectively.
                DialogClickListener positiveListener = new DialogClickListener(this, 1);
                DialogParams buttonParams = builder.params;
                buttonParams.positiveText = buttonParams.context.getText(R.string.ai);
                builder.params.positiveListener = positiveListener;
                builder.setDismissListener(new DialogClickListener(this, 0));
                Dialog dialog = builder.create();
                // Not cancelable, so the back key cannot close the dialog; it closes through its
                // button or a programmatic dismiss.
                dialog.setCancelable(false);
                dialog.show();
                blank();
                return;
            }
            default: {
                // Any mode outside 0 to 12 shows a long toast, with target as the text and
                // argument as the Context.
                Toast.makeText((Context) this.argument, (String) this.target, Toast.LENGTH_LONG).show();
                blank();
                return;
            }
        }
    }

    /**
     * Returns an empty string and has no side effects.
     */
    public static String blank() {
        return "";
    }

    /**
     * Base64-decodes the input and takes the second split part; returns the input unchanged if that fails.
     */
    public static String decodeString(String content) {
        String part;
        // part is set only if the whole try block succeeds; any Exception there, such as invalid
        // Base64 or a split that yields fewer than two elements, returns the original input
        // instead.
        try {
            Executors.defaultThreadFactory();
            // Base64.DEFAULT accepts padded input that contains line breaks, and the bytes become
            // a String in the platform default charset.
            byte[] bytes = Base64.decode(content, Base64.DEFAULT);
            Calendar.getInstance();
            String decoded = new String(bytes);
            blank();
            Thread.yield();
            String[] parts = decoded.split("");
            Collections.emptyList();
            part = parts[1];
        } catch (Exception e) {
            blank();
            return content;
        }
        Executors.defaultThreadFactory();
        blank();
        Parcel.obtain();
        blank();
        noop("'", "'");
        // Escaped single quotes, a backslash followed by a quote, become plain quotes before the
        // later replacements run.
        String unquoted = part.replace("\\'", "'");
        blank();
        noop("", "");
        blank();
        Resources.getSystem();
        String withBreaks = unquoted.replace("", "\n");
        Parcel.obtain();
        blank();
        noop("", "");
        blank();
        SystemClock.elapsedRealtime();
        String result = withBreaks.replace("", "");
        Thread.currentThread();
        blank();
        return result;
    }

    // Does nothing.
    public static void noop(String from, String to) {}
}
