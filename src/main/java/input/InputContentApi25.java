/*
 * Builds the platform InputContentInfo once in the constructor and exposes it as a final field.
 * The class needs API 25 or later.
 */
package input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/** Content from an input method, as the platform's InputContentInfo (API 25 on). */
public final class InputContentApi25 {

    public final InputContentInfo info;

    public InputContentApi25(Uri contentUri, ClipDescription description, Uri linkUri) {
        info = new InputContentInfo(contentUri, description, linkUri);
    }
}
