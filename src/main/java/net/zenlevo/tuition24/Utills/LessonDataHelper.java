/*
 * SQLite store of indexed, timestamped text records for one lesson, where each instance owns one
 * table named after the lesson id. insertData writes a row and tracks whether indexes arrive in
 * unbroken order, starting from the first index it sees; queryAll returns every row for export.
 * The table is created on first open and is dropped and recreated on a version change.
 */
package net.zenlevo.tuition24.Utills;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LessonDataHelper extends SQLiteOpenHelper
{
    /**
     * Each construction sets the table name of its own store.
     */
    private String tableName;
    /**
     * -1 means nothing has been inserted yet; after that it holds the index the next insert should
     * carry.
     */
    private int expectedIndex = -1;

    public LessonDataHelper(Context context, String name,int lessonId)
    {
        // Version 1 with no cursor factory; the file name comes from the caller, so several
        // lessons can share one file with separate tables.
        super(context, name, null, 1);
        // For example, lessonId 42 gives the table LESSONID_42.
        tableName = "LESSONID_" + lessonId;
    }

    /**
     * Stores one record (indexing, time, data). Returns -2 when the index is the
     * expected next one, otherwise the index that was expected.
     */
    public int insertData(int index, long time, String data)
    {
        ContentValues values = new ContentValues();
        values.put("indexing", index);
        values.put("times",time);
        values.put("datas",data);

        // The row is written before the order check, so records that arrive out of order are still
        // stored.
        getWritableDatabase().insert(tableName, null, values);

        // The first insert seeds the counter, so a sequence may start at any index.
        if (expectedIndex == -1)
            expectedIndex = index;

        // For example, inserts 5 and 6 each return -2 and leave the counter at 7. An insert of 9
        // is then stored, logged as missing and returns 7 without moving the counter, so a later 7
        // still matches.
        if (expectedIndex == index) {
            expectedIndex++;
            Log.println(Log.ASSERT,"DATAVALID_" + tableName,index+" "+time);

            return -2;
        }

        Log.println(Log.ASSERT,"DATAVALID_MISSING_"+tableName,""+index);
        return expectedIndex;
    }

    public void flush()
    {

    }

    public void release()
    {

    }

    public Cursor queryAll()
    {
        // Returns all columns, including the id key, for every row.
        String selectQuery = "SELECT  * FROM " + tableName;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        return cursor;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Every data column is TEXT, so indexing and times come back as strings that the reader
        // must parse.
        String sql = "CREATE TABLE " + tableName + "(id INTEGER PRIMARY KEY,indexing TEXT,times TEXT,datas TEXT)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + tableName);

        // create new tables
        onCreate(db);
    }
}
