/*
 * Mutable row object for one connection's byte range. toContentValues maps index to item_index and
 * each offset to its column. The id ties the range to its history row.
 */
package model;

import android.content.ContentValues;

/** One connection's range of a download record (table items of store.DatabaseOpenHelper). */
public final class ItemRecord {

    public int id;
    public int index;
    public long startOffset;
    public long currentOffset;
    public long endOffset;

    /**
     * All five columns are always written, so unset offsets are stored as 0.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("item_index", index);
        values.put("start_offset", startOffset);
        values.put("current_offset", currentOffset);
        values.put("end_offset", endOffset);
        return values;
    }
}
