/*
 * Wraps a context so that SQLite database files resolve into a directory chosen by the caller.
 * Code that asks the context for getDatabasePath or openOrCreateDatabase, as SQLiteOpenHelper
 * does, gets a file under that directory instead of the app's default database folder.
 */
package net.zenlevo.tuition24.Utills;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

public class DatabaseContext extends ContextWrapper {

    private File directory;

    public DatabaseContext(Context base, File directory) {
        super(base);
        this.directory = directory;
    }

    @Override
    public File getDatabasePath(String name) {
        // Appends .db when it is missing, so the name "lesson" becomes <directory>/lesson.db,
        // while "lesson.db" stays as it is.
        String path = directory.getAbsolutePath() + File.separator + name;
        if (!path.endsWith(".db"))
            path += ".db";

        File file = new File(path);
        // Missing parent folders are created here, so the open that follows does not fail for lack
        // of a directory.
        if(!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        if(Log.isLoggable("DatabaseContext", Log.WARN))
            Log.w("DatabaseContext", "getDatabasePath("+name+") = "+file.getAbsolutePath());
        return file;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode and factory arguments are not passed on; the file is opened with a null cursor
        // factory.
        SQLiteDatabase result = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        if(Log.isLoggable("DatabaseContext", Log.WARN))
            Log.w("DatabaseContext", "openOrCreateDatabase("+name+",,"+") = " + result.getPath());
        return result;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler)
    {
        // The error handler is dropped and the call falls through to the three-argument version.
        return openOrCreateDatabase(name, mode, factory);
    }
}
