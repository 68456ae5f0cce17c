package common;

import android.content.ContentValues;

/**
 * Describes how rows of type T are written to one database table: the table, the values of an
 * update and the WHERE clause that picks a row.
 */
public interface DbRowMapper<T> {

    String getTableName();

    /**
     * Puts the row's count values into values; may put nothing.
     */
    void putCount(ContentValues values, T row);

    /**
     * The WHERE clause that picks the row, with ? for each of getSelectionArgs.
     */
    String getSelection(T row);

    String[] getSelectionArgs(T row);
}
