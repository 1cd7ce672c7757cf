/*
 * Mutable row object for the history table. toContentValues maps each field to its snake_case
 * column, ready for an insert or an update.
 */
package model;

import android.content.ContentValues;

/** One download record (table history of store.DatabaseOpenHelper). */
public final class HistoryRecord {

    public int id;
    public String url;
    public String path;
    public boolean isDirectory;
    public byte status;
    public long currentBytes;
    public long totalBytes;
    public String errorMessage;
    public String etag;
    public String fileName;
    public int connectionCount;

    public void setStatus(byte status) {
        this.status = status;
    }

    public void setCurrentBytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // id is always included, so an insert stores the record's own id instead of letting SQLite
        // choose one. A second insert with the same id breaks the primary key.
        values.put("id", id);
        values.put("url", url);
        values.put("path", path);
        // SQLite stores the boolean in the INTEGER column as 1 or 0.
        values.put("is_directory", isDirectory);
        // The byte status is widened and stored in an INTEGER column.
        values.put("status", status);
        values.put("current_bytes", currentBytes);
        values.put("total_bytes", totalBytes);
        values.put("error_message", errorMessage);
        values.put("etag", etag);
        values.put("file_name", fileName);
        values.put("connection_count", connectionCount);
        return values;
    }
}
