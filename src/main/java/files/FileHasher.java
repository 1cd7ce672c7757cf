/*
 * Guesses a file's extension by sniffing its leading bytes with URLConnection, then mapping the
 * resulting MIME type through the platform's MimeTypeMap.
 */
package files;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/** Finds a file's type from its first bytes. */
public final class FileHasher {

    public final Context context;

    public FileHasher(Context context) {
        this.context = context;
    }

    /** The extension of the type that the file's content shows. */
    public static String computeExtension(File file) throws IOException {
        // The buffered stream is needed because guessContentTypeFromStream peeks at the first
        // bytes with mark and reset, which a plain FileInputStream does not support.
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(URLConnection.guessContentTypeFromStream(in));
        }
    }
}
