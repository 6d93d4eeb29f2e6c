/*
 * Opens the signet_coss.db SQLite file at schema version 4 through one shared helper, creating the
 * coss_userinfos table on first use and rebuilding it when an older version is found. The rebuild
 * keeps existing rows and marks them with _ALGO_VERSION '1', while rows written under the new
 * schema default to '2'.
 */
package cn.org.bjca.signet.coss.impl.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Single shared helper, created lazily by getInstance with the first context passed in.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context)
    {
        // A null cursor factory means the default one; a stored version below 4 makes
        // SQLiteOpenHelper call onUpgrade on open.
        super(context, "signet_coss.db", null, 4);
    }

    public static synchronized DatabaseHelper getInstance(Context context)
    {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    public void onCreate(SQLiteDatabase db)
    {
        String sql = "CREATE TABLE  IF NOT EXISTS coss_userinfos(_MSSP_ID TEXT PRIMARY KEY,_KEY_ID TEXT,_TOKEN TEXT,_SM2_SIGN_RANDOM TEXT,_SM2_SIGN_CERT TEXT,_USER_NAME TEXT,_USER_PHONE TEXT,_FINGER_IV TEXT,_FINGER_ENC_RESULT TEXT,_ALGO_VERSION TEXT DEFAULT '2')";
        db.execSQL(sql);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Only databases older than version 4 are rebuilt; any other version change leaves the
        // table as it is.
        if (oldVersion < 4) {
            upgradeTable(db);
        }
    }

    // recreates the table; existing rows are copied over and marked with algorithm version '1'
    private void upgradeTable(SQLiteDatabase db)
    {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM coss_userinfos", null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        String sql = "CREATE TABLE  IF NOT EXISTS coss_userinfos(_MSSP_ID TEXT PRIMARY KEY,_KEY_ID TEXT,_TOKEN TEXT,_SM2_SIGN_RANDOM TEXT,_SM2_SIGN_CERT TEXT,_USER_NAME TEXT,_USER_PHONE TEXT,_FINGER_IV TEXT,_FINGER_ENC_RESULT TEXT,_ALGO_VERSION TEXT DEFAULT '2')";

        // An empty table is simply dropped, and the shared execSQL at the end then recreates it
        // from sql.
        if (count <= 0)
        {
            db.execSQL("DROP TABLE coss_userinfos");
        }
        else
        {
            // Renaming first keeps the old rows while a fresh table takes the original name.
            db.execSQL("ALTER TABLE coss_userinfos RENAME TO temp_coss_userinfos");
            db.execSQL(sql);
            db.execSQL("INSERT INTO coss_userinfos (_MSSP_ID,_KEY_ID,_TOKEN,_SM2_SIGN_RANDOM,_SM2_SIGN_CERT,_USER_NAME,_USER_PHONE,_FINGER_IV,_FINGER_ENC_RESULT,_ALGO_VERSION) SELECT _MSSP_ID,_KEY_ID,_TOKEN,_SM2_SIGN_RANDOM,_SM2_SIGN_CERT,_USER_NAME,_USER_PHONE,_FINGER_IV,_FINGER_ENC_RESULT,'1' FROM temp_coss_userinfos");

            sql = "DROP TABLE temp_coss_userinfos";
        }
        // Runs either the CREATE statement or, on the copy path, the DROP of the temporary table.
        db.execSQL(sql);
    }
}
