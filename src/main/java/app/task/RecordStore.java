/*
 * Almost every operation is keyed by an int record id. saveRow and insertRecord take whole records
 * instead, and clear affects the whole store.
 */
package app.task;

import java.util.List;

import model.HistoryRecord;
import model.ItemRecord;

/** The download-record store. */
public interface RecordStore {

    List debugQueryAll(int id);

    void executeSql(int id);

    boolean remove(int id);

    void updateLongField(int id, long amount);

    void saveRow(HistoryRecord record);

    void insertRecord(ItemRecord record);

    void updateByTwoIds(int id, int index, long amount);

    void insertTiming(int id, String text, long first, long second, int count);

    /**
     * Receives the exception object itself, so the implementation decides what of it is stored.
     */
    void recordFailure(int id, Exception e);

    void removeById(int id);

    HistoryRecord queryById(int id);

    void updateWithType3(int id, long amount);

    void saveStatus(int id, long amount, String host, String file);

    void updateIntField(int id, int number);

    void updateError(int id, long amount, Exception error);

    void clear();
}
