/*
 * File helpers that report failure through return values instead of exceptions. One gives a temp
 * file in the cache folder or null. One copies a stream and says whether that worked. One copies a
 * raw resource and always closes the resource stream.
 */
package io;

import android.content.Context;
import android.content.res.Resources;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A new empty file in the cache folder, or null. */
    public static File createTempFile(Context context) {
        try {
            // Uses the prefix .font and no suffix, so createTempFile falls back to the .tmp
            // suffix. Each call gets a new, unique name.
            return File.createTempFile(".font", null, context.getCacheDir());
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean copyToFile(File file, InputStream in) {
        try (OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyResourceToFile(File file, Resources resources, int id) {
        InputStream in = null;
        try {
            in = resources.openRawResource(id);
            // copyToFile does not close the input stream, so the finally block closes it, even
            // when the copy returns false. If openRawResource throws, in stays null and
            // closeQuietly skips it.
            return copyToFile(file, in);
        } finally {
            closeQuietly(in);
        }
    }
}
