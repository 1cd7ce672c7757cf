/*
 * An immutable description of one font: its URI, its numeric weight and whether it is italic.
 */
package app.ui;

import android.net.Uri;

/** A font offered by a provider. */
public final class FontInfo {

    public final Uri uri;
    public final int weight;
    public final boolean italic;

    public FontInfo(Uri uri, int weight, boolean italic) {
        this.uri = uri;
        this.weight = weight;
        this.italic = italic;
    }
}
