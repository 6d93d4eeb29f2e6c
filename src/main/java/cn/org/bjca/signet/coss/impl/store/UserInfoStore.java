/*
 * Reads and writes per-user records in the coss_userinfos SQLite table, whose _MSSP_ID holds
 * either a composite key msspId||appId or a plain msspId, and also falls back to older per-app
 * tables named coss_userinfos followed by the appId. Lookups, deletes and updates try the
 * composite key, then the plain id, then the per-app table. Columns in encryptedFields pass
 * through CryptoUtils on write and read. All methods share one reference-counted database handle:
 * each openDatabase is matched by closeDatabase, so nested calls such as hasAllCerts calling
 * findUserField keep the handle open until the outermost caller finishes.
 */
package cn.org.bjca.signet.coss.impl.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.org.bjca.signet.coss.impl.bean.protocol.CertPolicy;
import cn.org.bjca.signet.coss.impl.bean.protocol.CossAppPolicy;
import cn.org.bjca.signet.coss.impl.exception.CossException;
import cn.org.bjca.signet.coss.impl.utils.CryptoUtils;
import cn.org.bjca.signet.coss.impl.utils.JsonUtils;
import cn.org.bjca.signet.coss.impl.utils.PreferenceUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class UserInfoStore
{
    private static UserInfoStore instance;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;
    /**
     * Number of callers currently holding the shared handle; the first open obtains it and the
     * last close releases it.
     */
    private AtomicInteger openCount = new AtomicInteger();
    private Context context;
    // columns whose values are stored encrypted
    private List encryptedFields = Arrays.asList(new String[] { "_KEY_ID", "_RSA_SIGN_RANDOM", "_RSA_AUTH_RANDOM", "_SM2_SIGN_RANDOM", "_SM2_AUTH_RANDOM" });

    // certificate columns; updating one clears the stored fingerprint data
    private List certFields = Arrays.asList(new String[] { "_RSA_SIGN_CERT", "_RSA_AUTH_CERT", "_SM2_SIGN_CERT", "_SM2_AUTH_CERT" });

    /**
     * The kept context is used for encryption, decryption and reading the app policy from
     * preferences; the helper is the shared DatabaseHelper singleton.
     */
    private UserInfoStore(Context context)
    {
        this.dbHelper = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    public synchronized SQLiteDatabase openDatabase()
    {
        // Only the caller that moves the count from 0 to 1 opens the database; later callers get
        // the same handle without reopening it.
        if (1 == this.openCount.incrementAndGet()) {
            this.database = this.dbHelper.getWritableDatabase();
        }
        return this.database;
    }

    /**
     * Reads one column for the composite key only, unlike findUserField, which also checks the
     * plain id and the per-app table. Returns an empty string for empty arguments or when no row
     * matches, and decrypts non-empty values of encrypted columns.
     */
    public String getUserField(String msspId, String appId, String column)
    {
        if ((TextUtils.isEmpty(appId)) || (TextUtils.isEmpty(msspId)) || (TextUtils.isEmpty(column))) {
            return "";
        }
        Cursor cursor = null;
        String value = "";
        // For msspId u1 and appId a1 the key searched is u1||a1.
        cursor = openDatabase().query("coss_userinfos", new String[] { column }, "_MSSP_ID =?", new String[] { msspId + "||" + appId }, null, null, null);
        try
        {
            if (cursor.moveToFirst())
            {
                value = cursor.getString(cursor.getColumnIndex(column));
                if ((this.encryptedFields.contains(column)) &&
                        (!TextUtils.isEmpty(value))) {
                    value = CryptoUtils.decrypt(this.context, value);
                }
                return value;
            }
            return value;
        }
        catch (Exception e)
        {
            // Any failure, including a decryption error, surfaces as CossException carrying only
            // the message; the finally block still closes the cursor and releases the handle.
            throw new CossException(e.getMessage());
        }
        finally
        {
            cursor.close();
            closeDatabase();
        }
    }

    /**
     * Needs a stored APP_POLICY; each cert policy maps to one certificate column, and the user
     * counts as complete only if every such column, as read by findUserField, is non-empty.
     */
    public boolean hasAllCerts(String msspId, String appId)
    {
        if ((TextUtils.isEmpty(msspId)) || (TextUtils.isEmpty(appId))) {
            return false;
        }
        String policyJson = PreferenceUtils.getString(this.context, "APP_POLICY", "");

        if (TextUtils.isEmpty(policyJson)) {
            return false;
        }
        boolean hasCerts = false;
        List certPolicies = JsonUtils.fromJson(policyJson, CossAppPolicy.class).getCertPolicys();

        SQLiteDatabase db = openDatabase();
        if (tableExists(db, "coss_userinfos"))
        {
            Cursor cursor = db.query("coss_userinfos", new String[] { "_MSSP_ID" }, null, null, null, null, null);
            // The loop runs once per row but checks the given msspId each time, so the result is
            // true when the table has any row and all required columns for this user are filled;
            // an empty policy list leaves it true.
            while (cursor.moveToNext())
            {
                hasCerts = true;

                Set<String> certColumns = new LinkedHashSet<>();
                for (Iterator iterator = certPolicies.iterator(); iterator.hasNext(); )
                {
                    CertPolicy certPolicy = (CertPolicy)iterator.next();
                    // Example: algoPolicy SM2 with signType auth (case ignored) selects
                    // _SM2_AUTH_CERT, and a non-SM2 policy with signType SIGN selects
                    // _RSA_SIGN_CERT; the set drops duplicate columns.
                    boolean isSm2 = certPolicy.getAlgoPolicy().contains("SM2");
                    boolean isAuth = certPolicy.getSignType().equalsIgnoreCase("AUTH");
                    if (isSm2) {
                        certColumns.add(isAuth ? "_SM2_AUTH_CERT" : "_SM2_SIGN_CERT");
                    } else {
                        certColumns.add(isAuth ? "_RSA_AUTH_CERT" : "_RSA_SIGN_CERT");
                    }
                }
                for (String column : certColumns) {
                    if (TextUtils.isEmpty(findUserField(msspId, appId, column)))
                    {
                        hasCerts = false;
                        break;
                    }
                }
            }
            cursor.close();
        }
        // fall back to the per-app legacy table
        if ((!hasCerts) && (tableExists(db, "coss_userinfos" + appId)))
        {
            // Reached only when the main table gave no positive answer; tableExists is also false
            // for an empty legacy table, so that case is skipped.
            Cursor cursor = db.query("coss_userinfos" + appId, new String[] { "_MSSP_ID" }, null, null, null, null, null);
            while (cursor.moveToNext())
            {
                hasCerts = true;

                Set<String> certColumns = new LinkedHashSet<>();

                for (Iterator iterator = certPolicies.iterator(); iterator.hasNext(); )
                {
                    CertPolicy certPolicy = (CertPolicy)iterator.next();
                    boolean isSm2 = certPolicy.getAlgoPolicy().contains("SM2");
                    boolean isAuth = certPolicy.getSignType().equalsIgnoreCase("AUTH");
                    if (isSm2) {
                        certColumns.add(isAuth ? "_SM2_AUTH_CERT" : "_SM2_SIGN_CERT");
                    } else {
                        certColumns.add(isAuth ? "_RSA_AUTH_CERT" : "_RSA_SIGN_CERT");
                    }
                }
                for (String column : certColumns) {
                    if (TextUtils.isEmpty(findUserField(msspId, appId, column)))
                    {
                        hasCerts = false;
                        break;
                    }
                }
            }
            cursor.close();
        }
        closeDatabase();
        return hasCerts;
    }

    /**
     * Like getUserField, but it accepts a record stored under any of the three locations; returns
     * an empty string when nothing matches anywhere.
     */
    public String findUserField(String msspId, String appId, String column)
    {
        if ((TextUtils.isEmpty(appId)) || (TextUtils.isEmpty(msspId)) || (TextUtils.isEmpty(column))) {
            return "";
        }
        Cursor cursor = null;
        String value = "";
        SQLiteDatabase db = openDatabase();
        cursor = db.query("coss_userinfos", new String[] { column }, "_MSSP_ID =?", new String[] { msspId + "||" + appId }, null, null, null);

        // This cursor is used only for its row count and is closed before any value is read.
        Cursor plainCursor = db.query("coss_userinfos", new String[] { column }, "_MSSP_ID =?", new String[] { msspId }, null, null, null);
        // look up by the combined key first, then by the plain id, then in the per-app legacy table
        if ((cursor.getCount() == 0) && (plainCursor.getCount() != 0)) {
            cursor.close();
            cursor = db.query("coss_userinfos", new String[] { column }, "_MSSP_ID =?", new String[] { msspId }, null, null, null);
        } else if ((cursor.getCount() == 0) && (plainCursor.getCount() == 0) && (tableExists(db, "coss_userinfos" + appId)))
        {
            // If neither key matches and no non-empty legacy table exists, the empty composite
            // cursor is kept and the method returns an empty string.
            cursor.close();
            cursor = db.query("coss_userinfos" + appId, new String[] { column }, "_MSSP_ID =?", new String[] { msspId }, null, null, null);
        }
        plainCursor.close();
        try
        {
            if (cursor.moveToFirst())
            {
                value = cursor.getString(cursor.getColumnIndex(column));
                if ((this.encryptedFields.contains(column)) &&
                        (!TextUtils.isEmpty(value))) {
                    value = CryptoUtils.decrypt(this.context, value);
                }
                return value;
            }
            return value;
        }
        catch (Exception e)
        {
            throw new CossException(e.getMessage());
        }
        finally
        {
            cursor.close();
            closeDatabase();
        }
    }

    public synchronized void closeDatabase()
    {
        // The handle is closed only when the last holder releases it, so every close must follow a
        // matching open.
        if (0 == this.openCount.decrementAndGet()) {
            this.database.close();
        }
    }

    /**
     * Adds a row for the composite key only when that key has no token stored, which also covers
     * the case where no row exists yet.
     */
    public synchronized void saveUser(String msspId, String appId)
            throws CossException
    {
        if ((TextUtils.isEmpty(appId)) || (TextUtils.isEmpty(msspId))) {
            return;
        }
        if (TextUtils.isEmpty(getUserField(msspId, appId, "_TOKEN")))
        {
            try
            {
                String key = msspId + "||" + appId;
                // REPLACE deletes any row with the same primary key before inserting, so a row
                // found without a token is reset to just its key and the default _ALGO_VERSION of
                // '2'.
                String sql = "REPLACE INTO coss_userinfos ( _MSSP_ID) values(?)";
                openDatabase().execSQL(sql, new Object[] { key });
            }
            catch (Exception e)
            {
                throw new CossException(e.getMessage());
            }
            finally
            {
                closeDatabase();
            }
        }
    }

    /**
     * Maps each stored _MSSP_ID, composite or plain, to its user name from findUserField; a legacy
     * id equal to one already in the map overwrites that entry.
     */
    public HashMap<String, String> getAllUsers(Context context, String appId)
    {
        HashMap localUsers = new HashMap();

        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.query("coss_userinfos", new String[] { "_MSSP_ID" }, null, null, null, null, null);

        while (cursor.moveToNext())
        {
            String msspId = cursor.getString(cursor.getColumnIndex("_MSSP_ID"));
            localUsers.put(msspId, findUserField(msspId, appId, "_USER_NAME"));
        }
        cursor.close();
        // users in the per-app legacy table are only listed when all their certificates are present
        if (tableExists(db, "coss_userinfos" + appId))
        {
            Cursor legacyCursor = db.query("coss_userinfos" + appId, new String[] { "_MSSP_ID" }, null, null, null, null, null);
            while (legacyCursor.moveToNext())
            {
                String msspId = legacyCursor.getString(legacyCursor.getColumnIndex("_MSSP_ID"));
                boolean complete = true;
                // The policy is read with the passed context rather than the stored one, and is
                // parsed again for every legacy row.
                String policyJson = PreferenceUtils.getString(context, "APP_POLICY", "");

                List certPolicies = JsonUtils.fromJson(policyJson, CossAppPolicy.class).getCertPolicys();
                Set<String> certColumns = new LinkedHashSet<>();

                for (Iterator iterator = certPolicies.iterator(); iterator.hasNext(); )
                {
                    CertPolicy certPolicy = (CertPolicy)iterator.next();
                    boolean isSm2 = certPolicy.getAlgoPolicy().contains("SM2");
                    boolean isAuth = certPolicy.getSignType().equalsIgnoreCase("AUTH");

                    if (isSm2) {
                        certColumns.add(isAuth ? "_SM2_AUTH_CERT" : "_SM2_SIGN_CERT");
                    } else {
                        certColumns.add(isAuth ? "_RSA_AUTH_CERT" : "_RSA_SIGN_CERT");
                    }
                }
                for (String column : certColumns) {
                    if (TextUtils.isEmpty(findUserField(msspId, appId, column)))
                    {
                        complete = false;
                        break;
                    }
                }
                if (complete) {
                    localUsers.put(msspId, findUserField(msspId, appId, "_USER_NAME"));
                }
            }
            legacyCursor.close();
        }
        closeDatabase();
        return localUsers;
    }

    /**
     * Deletes one row, choosing the composite key, then the plain id in the main table, then the
     * plain id in a non-empty legacy table; returns quietly for empty arguments or when none of
     * these applies.
     */
    public synchronized void deleteUser(String msspId, String appId)
            throws CossException
    {
        String sql = null;
        String key = null;
        Cursor compositeCursor = null;
        Cursor plainCursor = null;
        if ((TextUtils.isEmpty(msspId)) || (TextUtils.isEmpty(appId))) {
            return;
        }
        try
        {
            SQLiteDatabase db = openDatabase();
            // Both queries fetch all columns but serve only to test whether each key has a row.
            compositeCursor = db.query("coss_userinfos", null, "_MSSP_ID =?", new String[] { msspId + "||" + appId }, null, null, null);

            plainCursor = db.query("coss_userinfos", null, "_MSSP_ID =?", new String[] { msspId }, null, null, null);

            if (compositeCursor.getCount() != 0)
            {
                key = msspId + "||" + appId;
                sql = "DELETE FROM coss_userinfos WHERE _MSSP_ID=?";
            }
            else if ((compositeCursor.getCount() == 0) && (plainCursor.getCount() != 0))
            {
                key = msspId;
                sql = "DELETE FROM coss_userinfos WHERE _MSSP_ID=?";
            }
            else if ((compositeCursor.getCount() == 0) && (plainCursor.getCount() == 0))
            {
                boolean exists = tableExists(db, "coss_userinfos" + appId);
                if (exists) {
                    key = msspId;
                    sql = "DELETE FROM coss_userinfos" + appId + " WHERE _MSSP_ID=?";
                }
            }
            if (TextUtils.isEmpty(sql)) {
                // Returning here still runs the finally block, so both cursors are closed and the
                // handle is released.
                return;
            }
            db.execSQL(sql, new Object[] { key });
        }
        catch (Exception e)
        {
            throw new CossException(e.getMessage());
        }
        finally
        {
            compositeCursor.close();
            plainCursor.close();
            closeDatabase();
        }
    }

    /**
     * Encrypts the value first when the column is in encryptedFields, then updates the row found
     * by the same composite, plain, legacy order as deleteUser. If no location holds the user, the
     * UPDATE runs on the main table with the plain id and changes nothing.
     */
    public synchronized void updateUserField(String msspId, String appId, String column, String value)
            throws CossException
    {
        Cursor compositeCursor = null;
        Cursor plainCursor = null;
        try
        {
            String storedValue = value;

            if (this.encryptedFields.contains(column)) {
                storedValue = CryptoUtils.encrypt(this.context, value);
            }
            SQLiteDatabase db = openDatabase();
            compositeCursor = db.query("coss_userinfos", null, "_MSSP_ID =?", new String[] { msspId + "||" + appId }, null, null, null);

            plainCursor = db.query("coss_userinfos", null, "_MSSP_ID =?", new String[] { msspId }, null, null, null);

            String tableName = "coss_userinfos";
            if (compositeCursor.getCount() != 0)
            {
                // From here on msspId holds the composite key, and the recursive calls below
                // receive it as their msspId.
                msspId = msspId + "||" + appId;
            }
            else if ((compositeCursor.getCount() == 0) && (plainCursor.getCount() == 0))
            {
                boolean exists = tableExists(db, "coss_userinfos" + appId);
                if (exists)
                {
                    tableName = "coss_userinfos" + appId;
                }
            }
            // The column name is joined into the SQL text, so it must be an existing column of the
            // chosen table; only the value and the key are bound.
            String sql = "UPDATE " + tableName + " SET " + column + " = ?  WHERE _MSSP_ID = ? ";

            Object[] bindArgs = new Object[] { storedValue, msspId };

            db.execSQL(sql, bindArgs);
            // Trace for u1 and a1 with a composite row: the nested call gets msspId u1||a1, finds
            // no row for u1||a1||a1 but a plain match on u1||a1, and so clears the same row. The
            // synchronized lock on this object is reentrant, which lets the recursion proceed.
            if (this.certFields.contains(column))
            {
                if (!TextUtils.isEmpty("_FINGER_ENC_RESULT")) {
                    updateUserField(msspId, appId, "_FINGER_ENC_RESULT", "");
                }
                if (!TextUtils.isEmpty("_FINGER_IV")) {
                    updateUserField(msspId, appId, "_FINGER_IV", "");
                }
            }
        }
        catch (Exception e)
        {
            throw new CossException(e.getMessage());
        }
        finally
        {
            compositeCursor.close();
            plainCursor.close();
            closeDatabase();
        }
    }

    // true only if the table exists and holds at least one row
    public static boolean tableExists(SQLiteDatabase db, String tableName)
    {
        // Scans every table name in sqlite_master with a case-sensitive equals, then on a match
        // runs a full query just to count its rows.
        Cursor cursor = db.rawQuery("select name from sqlite_master where type='table' ", null);
        boolean found = false;
        while (cursor.moveToNext()) {
            if (cursor.getString(0).equals(tableName))
            {
                found = true;
                break;
            }
        }
        cursor.close();
        if (found) {
            Cursor countCursor = db.query(tableName, null, null, null, null, null, null);
            boolean hasRows = countCursor.getCount() > 0;
            countCursor.close();
            if (hasRows) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lazily creates the single store; the context of the first call is kept and later contexts
     * are ignored.
     */
    public static synchronized UserInfoStore getInstance(Context context)
    {
        if (instance == null) {
            instance = new UserInfoStore(context);
        }
        return instance;
    }
}
