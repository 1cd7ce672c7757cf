/*
 * Opens records.db at schema version 1 and creates both tables when the database is first created.
 * onUpgrade does nothing, so raising the version number leaves the existing tables as they are.
 */
package store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The download-record database: tables history (model.HistoryRecord) and items (model.ItemRecord). */
public final class DatabaseOpenHelper extends SQLiteOpenHelper {

    public DatabaseOpenHelper(Context context) {
        super(context, "records.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, url TEXT, path TEXT, is_directory INTEGER, status INTEGER,"
                + " current_bytes INTEGER, total_bytes INTEGER, error_message TEXT, etag TEXT, file_name TEXT, connection_count INTEGER)");
        // items has no primary key. Its id repeats once per connection range, and it matches the
        // id of the owning history row.
        db.execSQL("CREATE TABLE items (id INTEGER, item_index INTEGER, start_offset INTEGER, current_offset INTEGER, end_offset INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
