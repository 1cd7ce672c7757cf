/*
 * Keeps an input method's content URI, its clip description and a link URI as immutable fields,
 * all set once by the constructor.
 */
package androidx.activity.result;

import android.content.ClipDescription;
import android.net.Uri;

/** Content from an input method, as plain fields (before API 25). */
public final class InputContentBase {

    public final Uri contentUri;
    public final ClipDescription description;
    public final Uri linkUri;

    public InputContentBase(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.contentUri = contentUri;
        this.description = description;
        this.linkUri = linkUri;
    }
}
