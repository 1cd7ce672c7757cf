/*
 * Handles the choice made in an image's long-press menu. The dialog is always dismissed first,
 * then the choice runs. Saving goes to TaskDispatcher, and when it succeeds an ActionTask
 * reporting the file is posted to the UI thread. Opening goes through the opener function, and
 * copying uses the clipboard. The protected constructor lets a subclass pass a different activity,
 * URL and opener.
 */
package app.webview2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;

import app.task.ActionTask;
import app.wrapper.TypedHolder;
import config.BrowserConfig;
import dispatch.TaskDispatcher;

/** The image menu: 0 saves the image, 1 opens it in the web view, 2 copies its address, 3 cancels. */
public class HitTestChoiceListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final String url;
    private final Consumer<String> opener;

    public HitTestChoiceListener(ImageLongClickHandler handler, WebView.HitTestResult result) {
        // For an image hit, getExtra gives the image's address; opening then loads that address in
        // the same web view.
        this(handler.activity, result.getExtra(), handler.webView::loadUrl);
    }

    protected HitTestChoiceListener(Activity activity, String url, Consumer<String> opener) {
        this.activity = activity;
        this.url = url;
        this.opener = opener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (which) {
            case 0:
                // Saving does storage and network I/O, so it is handed to the dispatcher instead
                // of running on the click thread.
                TaskDispatcher.getInstance().execute(this::save);
                break;
            case 1:
                opener.accept(url);
                break;
            case 2:
                activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, url));
                break;
            // Index 3 and any other index only dismiss the dialog.
            default:
                break;
        }
    }

    /** Saves the image into the public Pictures folder, then shows where (ActionTask 12). */
    public void save() {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File file;
            if (url.startsWith("data:")) {
                // For "data:image/png;base64,AAAA" the type is "image/png", taken from index 5 up
                // to the first ';'. A data URL without ';' makes indexOf return -1, so substring
                // throws and the catch reports it.
                String type = url.substring(5, url.indexOf(';'));
                // The timestamp keeps names distinct, and the extension comes from the MIME type,
                // such as png for image/png. An unknown type gives a null extension, which string
                // concatenation writes as "null".
                file = new File(dir, "image" + System.currentTimeMillis() + "."
                        + MimeTypeMap.getSingleton().getExtensionFromMimeType(type));
                // Passes only the text after the first comma, which is the encoded payload.
                BrowserConfig.saveDataUrl(url.substring(url.indexOf(',') + 1), file.getPath());
            } else {
                // guessFileName derives a name from the URL. REPLACE_EXISTING overwrites an
                // earlier save with the same name instead of failing.
                file = new File(dir, URLUtil.guessFileName(url, null, null));
                try (InputStream in = new TypedHolder(url).openInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // Posts the report to the UI thread, carrying the saved file and the activity.
            activity.runOnUiThread(new ActionTask(file, 12, activity));
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime failure, including a malformed data URL, ends the save and shows
            // the exception's text.
            WebUtils.showMessage(activity, e.toString());
        }
    }
}
