/*
 * Reads the records of one room's local store back as buffer objects. Call open first: it builds a
 * LessonDataHelper over a DatabaseContext rooted at a folder for that room, and it keeps the type.
 * The type later decides whether loadBuffers turns each row into a DrawBuffer or a DataBuffer.
 * Rows hold the NO_WRAP Base64 text that DataRecorder.save writes, and both classes resolve the
 * same folder for the same id.
 */
package net.zenlevo.tuition24.Utills;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.util.Base64;

import java.io.File;
import java.util.ArrayList;

import net.zenlevo.tuition24.helpers.libraries.lr.draw.DrawBuffer;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableAction;

import unnamed.DataBuffer;

public class BufferStore {
    private Context context;
    private LessonDataHelper store;
    private String type;

    public BufferStore(Context context)
    {
        this.context = context;

    }

    /**
     * Resolves the subfolder name under the app-private directory "tmpDataStored" and creates it
     * if absent; for example, room 12 maps to subfolder "12".
     */
    private File getStorageDir(String name) throws Exception{

        ContextWrapper contextWrapper = new ContextWrapper(context);
        File directory = contextWrapper.getDir("tmpDataStored", Context.MODE_PRIVATE);

        File path = new File(directory, name);

        if(!path.exists())
            path.mkdir();

        return path;
    }

    /**
     * Any exception while building the store is swallowed, so store keeps its previous value,
     * possibly null; with a null store, loadBuffers returns an empty list.
     */
    public void open(int roomId,String type)
    {
        try
        {
            this.type = type;
            store = new LessonDataHelper(new DatabaseContext( context,getStorageDir(String.valueOf(roomId))),type ,roomId);
        }catch(Exception ex)
        {

        }
    }


    public ArrayList loadBuffers()
    {
        ArrayList buffers = new ArrayList();

        // The cursor is closed automatically. An exception from queryAll itself, including one
        // from a null store, also lands in the catch below.
        try (Cursor dbCursor = store.queryAll())
        {

            if(dbCursor.moveToFirst())
            {
                // The type is matched ignoring case, so "draw" and "DRAW" both yield DrawBuffers;
                // any other non-null type yields DataBuffers holding the raw decoded bytes.
                if(type.equalsIgnoreCase( "draw"))
                {
                    do
                    {
                        // Columns are read as strings: datas is NO_WRAP Base64 decoded and then
                        // deserialized, times is parsed as a long and indexing as an int. A
                        // non-numeric value throws, which empties the whole result.
                        buffers.add( new DrawBuffer( SerializableAction.deserialize( Base64.decode(dbCursor.getString(dbCursor.getColumnIndex("datas")), Base64.NO_WRAP)),
                                                    Long.parseLong(dbCursor.getString(dbCursor.getColumnIndex("times"))), Integer.parseInt(dbCursor.getString(dbCursor.getColumnIndex("indexing")))));
                    }
                    while(dbCursor.moveToNext());
                }else
                {
                    do
                    {
                        byte[] input = Base64.decode(dbCursor.getString(dbCursor.getColumnIndex("datas")), Base64.NO_WRAP);
                        buffers.add( new DataBuffer( input,Long.parseLong(dbCursor.getString(dbCursor.getColumnIndex("times"))) , Integer.parseInt(dbCursor.getString(dbCursor.getColumnIndex("indexing")))));
                    }
                    while(dbCursor.moveToNext());
                }
            }
        }catch(Exception exception)
        {
            // Loading is all or nothing: a failure on any row also discards the rows already
            // added.
            buffers = new ArrayList();
        }

        return buffers;
    }
}
