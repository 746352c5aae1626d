/*
 * Stand-in for an SQLite helper that can start a database from the app's assets (the served
 * version has a final onCreate and no import hook, which the project's helper overrides). On the
 * first open it copies assets/databases/<name> when importDatabaseFromAssets() says so; otherwise
 * the database starts empty through onCreate.
 */
package com.readystatesoftware.sqliteasset;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SQLiteAssetHelper extends SQLiteOpenHelper {
    private final Context context;
    private final String name;

    public SQLiteAssetHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.name = name;
    }

    /** @return true to start the database as a copy of assets/databases/&lt;name&gt; */
    protected boolean importDatabaseFromAssets() {
        return true;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        copyFromAssetsIfNeeded();
        return super.getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        copyFromAssetsIfNeeded();
        return super.getReadableDatabase();
    }

    private void copyFromAssetsIfNeeded() {
        File file = context.getDatabasePath(name);
        if(file.exists() || !importDatabaseFromAssets())
            return;
        file.getParentFile().mkdirs();
        try(InputStream in = context.getAssets().open("databases/" + name);
            OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for(int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
        } catch(IOException e) {
            file.delete();
            throw new SQLiteException("Missing databases/" + name + " file in assets", e);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
