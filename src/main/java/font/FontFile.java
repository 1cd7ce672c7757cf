/*
 * Immutable description of one font file: its resource id, file name, weight and italic flag.
 */
package font;

/** A font file of a family, as a resource. */
public final class FontFile {

    public final int resourceId;
    public final String fileName;
    public final int weight;
    public final boolean italic;

    public FontFile(int resourceId, String fileName, int weight, boolean italic) {
        this.resourceId = resourceId;
        this.fileName = fileName;
        this.weight = weight;
        this.italic = italic;
    }
}
