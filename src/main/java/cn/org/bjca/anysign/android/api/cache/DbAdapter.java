/*
 * Runs all SQL for a SQLite database obtained from DbHelper, working on one current table named by
 * tableName. Each table's schema is createSql with "titles" replaced by its name: an autoincrement
 * _id and a non-null record blob. open must be called first, since it sets db, and it creates the
 * current table when SQLITE_MASTER lacks it. Existence checks go through checkTable, which reuses
 * a cached name list until tablesDirty is set. Each path here that creates or drops a table sets
 * tablesDirty, and record methods act on rows of the current table by _id.
 */
package cn.org.bjca.anysign.android.api.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.core.HashCombiner;

import java.util.ArrayList;

public class DbAdapter {
    public static final String ID_COLUMN = "_id";
    public static final String RECORD_COLUMN = "record";
    protected static final String TAG = "DBAdapter";
    protected static final int VERSION = 1;
    public String tableName = "TestTable";
    protected String createSql = "create table titles (_id integer primary key autoincrement, record blob not null);";
    protected final String dbName;
    /**
     * These name the values checkTable returns; useTable and dropTable compare against the same
     * numbers written as literals.
     */
    private static final int TABLE_MISSING = 0;
    private static final int TABLE_CURRENT = 1;
    private static final int TABLE_CACHED = 2;
    private static final int TABLE_FOUND = 3;
    private final Context context;
    private SQLiteDatabase db;
    private DbHelper helper;
    /**
     * Starts true so the first checkTable call reads names from the database rather than the empty
     * cache.
     */
    private boolean tablesDirty = true;
    private ArrayList<String> tableNames = new ArrayList();

    public DbAdapter(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
        this.helper = new DbHelper(context, dbName);
    }

    /**
     * Sets db, so every other method depends on this call having run first.
     */
    public DbAdapter open() {
        this.db = this.helper.getWritableDatabase();
        Cursor cursor = this.queryTableNames();
        String table = "TABLE_NOT_FOUND";
        cursor.moveToFirst();

        // The loop stops on a match, so afterwards table holds either the matching name or the
        // last name seen; the equality test below decides whether to create the table.
        while(!cursor.isAfterLast()) {
            table = cursor.getString(cursor.getColumnIndex("name"));
            if (table.equals(this.tableName)) {
                break;
            }

            cursor.moveToNext();
        }

        cursor.close();
        if (!table.equals(this.tableName)) {
            // replace swaps "titles" in the template, so for a table named X the statement becomes
            // "create table X (...)".
            this.db.execSQL(this.createSql.replace("titles", this.tableName));
            this.tablesDirty = true;
        }

        return this;
    }

    public Cursor queryAll() {
        Cursor mCursor = this.db.query(this.tableName, new String[]{"_id", "record"}, (String)null, (String[])null, (String)null, (String)null, (String)null);
        return mCursor;
    }

    public Cursor queryTableNames() {
        // The type='table' filter leaves out indexes, views and triggers.
        Cursor mCursor = this.db.query("SQLITE_MASTER", new String[]{"name"}, "type='table'", (String[])null, (String)null, (String)null, (String)null);
        return mCursor;
    }

    public void close() {
        this.db.close();
    }

    /**
     * Case 0 creates the table and makes it current; cases 2 and 3 only make it current; case 1
     * means it is already current.
     */
    public void useTable(String tableName) {
        int lookup = this.checkTable(tableName);
        switch(lookup) {
            case 0:
                this.db.execSQL(this.createSql.replace("titles", tableName));
                this.tableName = tableName;
                this.tablesDirty = true;
                break;
            case 1:
                break;
            case 2:
            case 3:
                this.tableName = tableName;
        }

    }

    /**
     * A missing table returns without running SQL. Dropping the current table sets tableName to
     * null, so later checkTable calls no longer treat it as current. An SQLException is printed
     * and not rethrown.
     */
    public boolean dropTable(String name) {
        try {
            int lookup = this.checkTable(name);
            if (lookup == 0) {
                return true;
            }

            if (lookup == 1) {
                this.tableName = null;
            }

            this.db.execSQL("DROP TABLE " + name);
            this.tablesDirty = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return true;
    }

    // Returns 1 for the current table, 3 if found by querying the database,
    // 2 if found in the cached table list, 0 if the table does not exist.
    public int checkTable(String name) {
        ArrayList tableNames = this.tableNames;
        if (this.tableName != null && this.tableName.equals(name)) {
            return 1;
        } else if (this.tablesDirty) {
            // The refresh rebuilds the whole cached list even after a match, so later lookups can
            // be answered from the cache with result 2.
            Cursor cursor = this.queryTableNames();
            tableNames.clear();
            cursor.moveToFirst();

            boolean notFound;
            String table;
            for(notFound = false; !cursor.isAfterLast(); cursor.moveToNext()) {
                table = cursor.getString(cursor.getColumnIndex("name"));
                tableNames.add(table);
                if (table.equals(name)) {
                    notFound = true;
                }
            }

            this.tablesDirty = false;
            cursor.close();
            if (notFound) {
                return 3;
            } else {
                return 0;
            }
        } else {

            // With a clean cache, names are matched against the stored list without touching the
            // database.
            for(int i = 0; i < tableNames.size(); ++i) {
                String table = (String)tableNames.get(i);
                if (table.equals(name)) {
                    return 2;
                }
            }

            return 0;
        }
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(byte[] record) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("record", record);
        return this.db.insert(this.tableName, (String)null, initialValues);
    }

    public Cursor getRecord(long rowId) {
        // The returned cursor has already been moved to its first row.
        Cursor mCursor = this.db.query(true, this.tableName, new String[]{"_id", "record"}, HashCombiner.withValue(rowId, "_id="), (String[])null, (String)null, (String)null, (String)null, (String)null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    public boolean updateRecord(long rowId, byte[] record) {
        ContentValues args = new ContentValues();
        args.put("record", record);
        return this.db.update(this.tableName, args, HashCombiner.withValue(rowId, "_id="), (String[])null) > 0;
    }

    /**
     * After the delete, the rows with ids above rowId are renumbered from rowId upward so ids
     * stay contiguous. For example, deleting 2 from ids 1..4 turns 3 and 4 into 2 and 3.
     */
    public boolean deleteRecord(long rowId) {
        int ret = this.db.delete(this.tableName, HashCombiner.withValue(rowId, "_id="), (String[])null);

        ArrayList<Long> ids = new ArrayList<Long>();
        // Later rows are read in ascending _id order so each moves into a free id. With ids 1, 3,
        // 4 left after deleting 2, row 3 becomes 2 before row 4 becomes 3, so no update collides
        // with an existing primary key.
        Cursor rows = this.db.query(this.tableName, new String[]{"_id"}, "_id>?", new String[]{String.valueOf(rowId)}, (String)null, (String)null, "_id");
        for(rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
            ids.add(rows.getLong(0));
        }
        rows.close();

        for(int i = 0; i < ids.size(); ++i) {
            ContentValues args = new ContentValues();
            args.put("_id", rowId + i);
            this.db.update(this.tableName, args, "_id=?", new String[]{String.valueOf(ids.get(i))});
        }

        return ret > 0;
    }
}
