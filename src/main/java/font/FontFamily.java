/*
 * Groups the font files of one family in a fixed array.
 */
package font;

public final class FontFamily {

    public final FontFile[] entries;

    public FontFamily(FontFile[] entries) {
        this.entries = entries;
    }
}
