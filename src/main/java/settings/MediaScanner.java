/*
 * Broadcasts a scan-file intent with the file's file: URI, so the media scanner indexes a newly
 * saved file.
 */
package settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class MediaScanner {

    /** Tells the media scanner about a saved file. */
    public static void notifyMediaScanner(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
