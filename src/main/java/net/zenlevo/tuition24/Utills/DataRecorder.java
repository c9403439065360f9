/*
 * Writes one session's byte records into a local store and hands that store to UploadManager when
 * done. start opens a LessonDataHelper in the session's folder under "tmpDataStored", and save
 * appends rows as NO_WRAP Base64 text. flush releases the store, then queues the folder, session
 * id, tag and store for upload; release and restart only release the store. save needs a prior
 * successful start.
 */
package net.zenlevo.tuition24.Utills;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Base64;
import android.util.Log;

import java.io.File;

public class DataRecorder
{
    private Context context;
    private String tag;
    private LessonDataHelper store;
    private int sessionId;

    public DataRecorder(Context context)
    {
        this.context = context;
    }

    public void release()
    {
        if(store!=null)
            store.release();

    }

    /**
     * Builds the store for this session and calls its flush at once. Any exception is swallowed,
     * leaving store unchanged.
     */
    public void start(int sessionId, String tag,int firstIndex)
    {
        try
        {
            this.sessionId = sessionId;
            this.tag = tag;
            store = new LessonDataHelper(new DatabaseContext(context,getFile(String.valueOf(sessionId))),tag ,sessionId);

            store.flush();
        }catch (Exception ex)
        {
        }
    }

    /**
     * Uses the same folder layout as BufferStore, so a recorder and a reader given the same id
     * share one store.
     */
    public File getFile(String name) throws Exception {

        ContextWrapper contextWrapper = new ContextWrapper(context);
        File directory = contextWrapper.getDir("tmpDataStored", Context.MODE_PRIVATE);

        File path = new File(directory, name);

        if(!path.exists())
            path.mkdir();
        return path;
    }

    public void restart()
    {
        release();
    }

    public void flush()
    {
        try
        {
            store.release();
        }catch (Exception ignored)
        {
        }

        try
        {
            // This step runs even when release above threw.
            UploadManager.getInstance(context).addPending(getFile(String.valueOf(sessionId)),sessionId,tag,store);
        }catch (Exception ignored)
        {
        }
    }

    public void onIdle()
    {

    }

    /**
     * Returns the result of insertData, or -1 when encoding or insertion throws, including when
     * start never set store.
     */
    public int save(byte[] data,long time, int index)
    {
        String buffer = "";
        try
        {
            buffer = Base64.encodeToString(data,Base64.NO_WRAP);
            return store.insertData(index,time,buffer);
        }
        catch (Exception e)
        {

            Log.println( Log.ASSERT,"E at save "+tag,""+e);
            return -1;
        }
    }
}
