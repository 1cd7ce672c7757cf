/*
 * Holds the browser's settings as static fields that the rest of the app reads directly. The from
 * method copies values from an asset properties file onto these fields by reflection, matching
 * each key to a public field of the same name. Boolean fields are parsed with Boolean.valueOf, and
 * every other field gets the trimmed string. The loaded flag turns later calls into no-ops, so
 * fields changed after the first load keep their new values.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * The browser's settings, with their defaults; {@link #from} loads them once from the shipped
 * assets/browser.properties, whose keys are the names of these fields.
 */
public final class BrowserConfig {

    public static final String FILE = "browser.properties";

    public static String startPage = "about:blank";
    /** "x5" for Tencent's X5 engine, "system" for Android's own WebView. */
    public static String engine = "x5";
    public static String themeColor = "";
    public static String customScript = "";
    public static boolean defaultScriptDisabled;
    public static boolean extraScriptEnabled;
    public static String internalUrlPatterns = "";
    public static boolean customViewDisabled;
    public static String orientationMode = "";
    public static boolean fullScreen;
    public static boolean showFullscreenPopup;
    public static String userAgent = "";
    public static boolean cacheEnabled = true;
    public static boolean ON = true;
    public static SharedPreferences preferences;

    private static boolean loaded;

    public static void from(Context context) {
        if (loaded) {
            return;
        }
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(FILE)) {
            properties.load(in);
            for (String key : properties.stringPropertyNames()) {
                // A key with no matching public field throws NoSuchFieldException, which is
                // rethrown as an IllegalStateException that names the file.
                Field field = BrowserConfig.class.getField(key);
                String value = properties.getProperty(key).trim();
                // Boolean.valueOf gives true only for "true" in any case, so "yes" or "1" becomes
                // false. A field that is neither boolean nor String makes set throw
                // IllegalArgumentException, which is not caught here.
                field.set(null, field.getType() == boolean.class ? (Object) Boolean.valueOf(value) : value);
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(FILE, e);
        }
        // Set only after every key has been applied. If loading fails, the flag stays false, so a
        // later call reads the file again, even though some fields may already have changed.
        loaded = true;
    }

    /** Writes the Base64 payload of a data URL to the file at path. */
    public static void saveDataUrl(String base64, String path) throws IOException {
        // Invalid Base64 throws IllegalArgumentException before the output file is opened, so no
        // file is created in that case.
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }
}
