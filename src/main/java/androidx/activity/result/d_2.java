package androidx.activity.result;

import android.content.ClipDescription;
import android.net.Uri;

/** Content from an input method, as plain fields (before API 25). */
public final class d_2 {

    public final Uri contentUri;
    public final ClipDescription description;
    public final Uri linkUri;

    public d_2(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.contentUri = contentUri;
        this.description = description;
        this.linkUri = linkUri;
    }
}
