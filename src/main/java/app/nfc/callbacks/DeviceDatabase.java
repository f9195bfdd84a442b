/*
 * Opens the SQLite file device.sqlite3 at version 1. Its one table, device, stores a MAC declared
 * as VARCHAR(12) and an optional name.
 */
package app.nfc.callbacks;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public final class DeviceDatabase extends SQLiteOpenHelper {

    public DeviceDatabase(Context context) {
        super(context, "device.sqlite3", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("create table device (mac VARCHAR(12) NOT NULL, name VARCHAR(20))");
    }

    /**
     * Empty, so raising the version leaves the existing table and rows as they are.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
    }

    public final void insertDevice(Device device) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("mac", device.mac);
        // A null or empty name is not put, so the row's name column stays NULL.
        if (!TextUtils.isEmpty(device.name)) {
            cv.put("name", device.name);
        }

        db.insert("device", null, cv);
    }
}
