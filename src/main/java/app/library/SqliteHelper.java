package app.library;

import android.database.sqlite.SQLiteDatabase;

import dalvik.system.DelegateLastClassLoader;

// Static wrappers around newer platform APIs.
public abstract class SqliteHelper {
    public static SQLiteDatabase.OpenParams.Builder createOpenParamsBuilder() {
        return new SQLiteDatabase.OpenParams.Builder();
    }

    // Creates a class loader that looks in the given dex path before delegating to the parent.
    public static DelegateLastClassLoader createDelegatingLoader(ClassLoader loader, String dexPath) {
        // DelegateLastClassLoader takes the dex path first and the parent second, the reverse of
        // this method's parameter order.
        return new DelegateLastClassLoader(dexPath, loader);
    }

    public static void noopInit() {}

    // Sets the open flags on the provided OpenParams.Builder (CREATE_IF_NECESSARY).
    public static void setOpenFlags(SQLiteDatabase.OpenParams.Builder paramsBuilder) {
        // This replaces any flags set earlier on the builder, so other flags must be added after
        // this call.
        paramsBuilder.setOpenFlags(SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    public static void noopRelease() {}
}
