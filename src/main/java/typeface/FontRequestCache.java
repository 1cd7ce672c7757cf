/*
 * Holds a static TypedHolder and an LruCache of up to 16 typefaces, keyed by makeKey.
 */
package typeface;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.LruCache;

import app.wrapper.TypedHolder;

/** The typeface maker and the cache of typefaces made from resources. */
public final class FontRequestCache {

    public static final TypedHolder compat = new TypedHolder(8);
    public static final LruCache<String, Typeface> memory = new LruCache<>(16);

    public static String makeKey(Resources resources, int id, String path, int cookie, int style) {
        // Joins package, path, cookie, id and style with dashes, so the same font in another style
        // gets its own cache entry.
        return resources.getResourcePackageName(id) + '-' + path + '-' + cookie + '-' + id + '-' + style;
    }
}
