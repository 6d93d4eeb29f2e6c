/*
 * Gives byte-record storage in named tables of one SQLite database, "BJCADB", by wrapping a
 * DbAdapter. A CacheTable is usable only after open has set its adapter; the public constructor
 * leaves the adapter null. When local is true, open, setTable and removeTable all pass the name
 * through HashCombiner.prefix with the "_" separator, so the same flag must be used for a name
 * each time. close closes the underlying database; listTables opens and closes its own adapter.
 */
package cn.org.bjca.anysign.android.api.cache;

import android.content.Context;
import android.database.Cursor;

import app.core.HashCombiner;

public class CacheTable {
    private static final String SEPARATOR = "_";
    private Context context;
    private DbAdapter adapter;
    private String tableName;
    private String createSql = "create table titles (id integer primary key autoincrement, records text not null);";

    public CacheTable() {
    }

    public void setContext(Context c) {
        this.context = c;
    }

    public void close() {
        this.adapter.close();
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Loads every row of the current table, both _id and record, into a RecordSet.
     */
    public RecordSet query(Object params, Object sortParams, boolean desc) {
        Cursor cursor = this.adapter.queryAll();
        RecordSet recordSet = new RecordSet();
        recordSet.load(cursor);
        return recordSet;
    }

    public boolean removeTable(String tableName, boolean local) {
        String name = tableName;
        if (local) {
            name = HashCombiner.prefix(SEPARATOR, tableName);
        }

        return this.adapter.dropTable(name);
    }

    /**
     * adapter.tableName is set before adapter.open(), because open searches for that name and
     * creates the table when it is absent.
     */
    public static CacheTable open(String tableName, Context c, boolean local) {
        CacheTable table = new CacheTable();
        String name = tableName;
        if (local) {
            name = HashCombiner.prefix(SEPARATOR, tableName);
        }

        DbAdapter adapter = new DbAdapter(c, "BJCADB");
        table.adapter = adapter;
        table.tableName = name;
        table.context = c;
        adapter.tableName = name;
        adapter.open();
        return table;
    }

    /**
     * Copies record[start, start+length) into a new array first; for start 2 and length 3, the
     * bytes at 2, 3 and 4 are stored. Bounds outside the array throw from System.arraycopy.
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertBytes(byte[] record, int start, int length) {
        if (record == null) {
            return this.adapter.insert((byte[])null);
        } else {
            byte[] destination = new byte[length];
            System.arraycopy(record, start, destination, 0, length);
            return this.adapter.insert(destination);
        }
    }

    /**
     * Returns one blob per row in cursor order, or null rather than an empty array when the table
     * has no rows. The cursor is closed on both paths.
     */
    public byte[][] readAll() {
        Cursor cursor = this.adapter.queryAll();
        if (cursor.moveToFirst()) {
            int count = cursor.getCount();
            int index = cursor.getColumnIndex("record");
            byte[][] records = new byte[count][];
            int i = 0;

            while(i < count) {
                records[i] = cursor.getBlob(index);
                ++i;
                cursor.moveToNext();
            }
            cursor.close();
            return records;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Switches the open adapter to another table; DbAdapter.useTable creates the table if it is
     * missing.
     */
    public void setTable(String tableName, boolean local) {
        String name = tableName;
        if (local) {
            name = HashCombiner.prefix(SEPARATOR, tableName);
        }

        this.tableName = name;
        this.adapter.useTable(name);
    }

    public boolean remove() {
        return this.adapter.dropTable(this.tableName);
    }

    /**
     * Stores the same slice as insertBytes. Returns true when at least one row with that _id was
     * changed.
     */
    public boolean updateRecord(int rowId, byte[] record, int start, int length) {
        byte[] destination = new byte[length];
        System.arraycopy(record, start, destination, 0, length);
        return this.adapter.updateRecord((long)rowId, destination);
    }

    /**
     * Returns null when no row has this _id.
     */
    public byte[] readRecord(int rowId) {
        Cursor cursor = this.adapter.getRecord((long)rowId);
        byte[] bytes = null;
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("record");
            bytes = cursor.getBlob(index);
        }
        cursor.close();
        return bytes;
    }

    /**
     * Reads every table name from SQLITE_MASTER, so the result can include SQLite's own tables,
     * such as sqlite_sequence created for AUTOINCREMENT. The array is sized to the cursor's row
     * count.
     */
    public static String[] listTables(Context c) {
        CacheTable table = new CacheTable();
        DbAdapter adapter = new DbAdapter(c, "BJCADB");
        table.adapter = adapter;
        adapter.open();
        Cursor cursor = adapter.queryTableNames();
        String[] names = new String[cursor.getCount()];
        cursor.moveToFirst();

        int i = 0;
        while(!cursor.isAfterLast()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            names[i] = name;
            ++i;
            cursor.moveToNext();
        }
        adapter.close();
        cursor.close();
        return names;
    }
}
