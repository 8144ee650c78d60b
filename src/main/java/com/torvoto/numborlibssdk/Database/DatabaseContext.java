package com.torvoto.numborlibssdk.Database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Keeps a helper's database file in a folder named after the label, under the app's databases
 * folder, so that each store lies apart.
 */
public class DatabaseContext extends ContextWrapper {
    private String label;

    public DatabaseContext(Context base, String label) {
        super(base);
        this.label = label;
    }

    @Override
    public File getDatabasePath(String name) {
        File folder = new File(getBaseContext().getDatabasePath(name).getParentFile(), label);
        folder.mkdirs();
        return new File(folder, name);
    }

    // Android before 8.1 opens a helper's database through these rather than getDatabasePath.
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
