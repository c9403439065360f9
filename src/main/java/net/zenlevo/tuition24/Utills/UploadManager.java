/*
 * Merges two lesson record stores into one text file, zips it and sends it with a resumable tus
 * upload while a dialog shows progress. Callers register entries with addPending under the keys
 * draw and ptt; once the map holds two entries, an AsyncTask writes the draw rows, a separator
 * line and the ptt rows to <lessonId>.json, zips that into <lessonId>.zip and uploads the zip. The
 * dialog's retry button reruns the task and reuses an existing zip; its close button cancels the
 * task and drops the shared instance. The context must be an Activity, since the dialog and the
 * task cast it for inflation and UI-thread work.
 */
package net.zenlevo.tuition24.Utills;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.inschool.inschool.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.zenlevo.tuition24.Global;

import org.json.JSONArray;

import io.tus.android.client.TusPreferencesURLStore;
import io.tus.java.client.ProtocolException;
import io.tus.java.client.TusClient;
import io.tus.java.client.TusExecutor;
import io.tus.java.client.TusUpload;
import io.tus.java.client.TusUploader;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class UploadManager {

    private Context context;
    private TusClient tusClient;
    /**
     * Keyed by store type; doInBackground reads only the draw and ptt keys.
     */
    private HashMap<String, PendingUpload> pending = new HashMap<String, PendingUpload>();
    /**
     * Shared across calls to getInstance; cancelUpload clears it, so the next call builds a fresh
     * manager with no pending entries.
     */
    private static UploadManager instance = null;
    private UploadDialog progressDialog;
    private UploadTask uploadTask;

    private void startTask(boolean reuseZip)
    {
        // A new task is created on each start, since an AsyncTask can execute only once.
        uploadTask = new UploadTask();
        // The flag arrives as params[0] in doInBackground; true lets an existing zip be uploaded
        // without merging again.
        uploadTask.execute(reuseZip);
    }

    private void cancelUpload()
    {
        if (progressDialog != null)
            progressDialog.hide();

        if (uploadTask != null)
            uploadTask.cancel(true);

        // With the shared instance cleared, getInstance creates a new manager, and this object's
        // pending map is left behind with it.
        instance = null;
    }

    /**
     * Keeps the context passed in; another one (a new screen) gets a new manager. It must be an
     * Activity, because the dialog casts it.
     */
    public static UploadManager getInstance(Context context)
    {
        // The contexts are compared by identity, so any other context object replaces the manager
        // along with its pending entries.
        if (instance == null || instance.context != context)
            instance = new UploadManager(context);

        return instance;
    }

    /**
     * Progress dialog for the task; the worker thread calls into it, so text and button changes
     * are posted to the UI thread through the Activity.
     */
    class UploadDialog implements View.OnClickListener {

        AlertDialog dialog = null;
        private Context context;
        public ProgressBar progressBar;
        private TextView sizeText, percentText, messageText;
        private Button retryButton, closeButton;

        UploadDialog(Context context) {
            this.context = context;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // Inflation uses the Activity's inflater, so a context that is not an Activity fails
            // here with a ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            View view = inflater.inflate(R.layout.include_loader_for_lesson, null);

            progressBar = (ProgressBar) view.findViewById(R.id.progress_merge_upload);
            sizeText = (TextView) view.findViewById(R.id.txt_size);
            percentText = (TextView) view.findViewById(R.id.txt_percentage);
            messageText = (TextView) view.findViewById(R.id.txt_msg);

            retryButton = (Button) view.findViewById(R.id.btn_retry);
            closeButton = (Button) view.findViewById(R.id.btn_close);

            retryButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);

            builder.setView(view);
            dialog = builder.create();

            // Back and outside touches are blocked; the dialog closes only through hide, which
            // close, retry and cancelUpload call.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        public void hide()
        {
            if (dialog.isShowing())
                dialog.dismiss();
        }

        public void updateProgress(long max, long progress)
        {
            // For example, 3 MB sent of 4 MB gives 75.0. The math is floating point, so a max of 0
            // yields NaN or Infinity rather than an exception.
            double percent = ((double)progress / (double)max) * 100.0;
            System.out.printf("Upload at %06.2f%%.\n", percent);

            // Called directly on the upload thread; the rest of the update is posted to the UI
            // thread.
            progressBar.setProgress((int) percent);

            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    if (progressDialog.progressBar.isIndeterminate())
                        progressDialog.progressBar.setIndeterminate(false);

                    percentText.setText(String.format("%6.2f%%", percent));
                    // Size is shown in MiB, so 5,242,880 bytes prints as "  5.00 mb".
                    sizeText.setText(String.format("%6.2f mb", max / (1024.0f * 1024.0f)));

                    // The int cast truncates, so 99.99 counts as 99 and Done appears only when the
                    // offset equals the size.
                    if ((int) percent == 100)
                    {
                        // setStatus with isError false disables both buttons, and close is then
                        // enabled again so the user can leave.
                        progressDialog.setStatus(false, "Done...");
                        closeButton.setEnabled(true);
                    }
                }
            });
        }

        protected void setStatus(boolean isError, String message)
        {
            // Buttons are enabled only for errors, so retry and close are locked during merging
            // and uploading and usable after a failure.
            final boolean enabled = isError;

            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    retryButton.setEnabled(enabled);
                    closeButton.setEnabled(enabled);
                    messageText.setText(message);
                }
            });
        }

        public void show()
        {
            if (!dialog.isShowing())
                dialog.show();
        }

        @Override
        public void onClick(View v)
        {
            // Close ends everything through cancelUpload. Retry cancels the running task, hides
            // this dialog and starts a new task that reuses the zip if present, and that task's
            // onPreExecute builds a fresh dialog.
            if (closeButton == v)
                cancelUpload();
            else if (retryButton == v)
            {
                uploadTask.cancel(true);
                progressDialog.hide();
                startTask(true);
            }
        }
    }

    private class UploadTask extends AsyncTask<Boolean, Void, File>
    {
        private int lessonId;

        @Override
        protected File doInBackground(Boolean... params)
        {
            // Needs both the draw and ptt entries; the draw entry supplies the folder and the
            // lesson id that name both files.
            PendingUpload upload = pending.get("draw");
            File base = upload.file;
            File zipFile = new File(base, upload.lessonId + ".zip");

            // When reuse is requested and the zip exists, merging is skipped and the existing
            // archive is uploaded.
            if (zipFile.exists() && params[0])
            {
                lessonId = upload.lessonId;
            }
            else
            {
                progressDialog.setStatus(false, "Merging...");

                // Any earlier export is removed so the writer starts from an empty file.
                File exported = new File(base, upload.lessonId + ".json");
                if (exported.exists()) {
                    exported.delete();
                }

                try {
                    FileOutputStream outputStream = new FileOutputStream(exported);
                    OutputStreamWriter writer = new OutputStreamWriter(outputStream);

                    Cursor cursor = upload.helper.queryAll();
                    // Each row becomes one JSON array line, [index, time, data], with index and
                    // time parsed back from the TEXT columns; a non-numeric value throws and ends
                    // in the catch below.
                    if (cursor.moveToFirst()) {
                        do {
                            JSONArray json = new JSONArray();
                            json.put(Integer.parseInt(cursor.getString(cursor.getColumnIndex("indexing"))));
                            json.put(Long.parseLong(cursor.getString(cursor.getColumnIndex("times"))));
                            json.put(cursor.getString(cursor.getColumnIndex("datas")));
                            writer.write(json.toString());
                            writer.write('\n');
                        }
                        while (cursor.moveToNext());

                        cursor.close();
                    }

                    // A line holding only "-" separates the draw records from the ptt records.
                    writer.write('-');
                    writer.write('\n');

                    cursor = pending.get("ptt").helper.queryAll();
                    if (cursor.moveToFirst()) {
                        do {
                            JSONArray json = new JSONArray();
                            json.put(Integer.parseInt(cursor.getString(cursor.getColumnIndex("indexing"))));
                            json.put(Long.parseLong(cursor.getString(cursor.getColumnIndex("times"))));
                            json.put(cursor.getString(cursor.getColumnIndex("datas")));
                            writer.write(json.toString());
                            writer.write('\n');
                        }
                        while (cursor.moveToNext());

                        cursor.close();
                    }
                    writer.flush();
                    outputStream.flush();
                    outputStream.close();


                    // The old zip is deleted first, so the archive holds only the fresh export.
                    deleteRecursive(zipFile);
                    ZipFile zip = new ZipFile(zipFile);
                    ZipParameters parameters = new ZipParameters();

                    parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                    parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

                    ArrayList filesToAdd = new ArrayList();
                    filesToAdd.add(exported);
                    zip.addFiles(filesToAdd, parameters);
                    // lessonId is set only after zipping succeeds and feeds the upload call below.
                    lessonId = upload.lessonId;

                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {

                            // The bar switches from indeterminate to a 0 to 100 scale before
                            // upload progress arrives.
                            progressDialog.progressBar.setProgress(0);
                            progressDialog.progressBar.setMax(100);
                            progressDialog.progressBar.setIndeterminate(false);
                        }
                    });

                } catch (Exception ex)
                {
                    // A failed merge ends the task here; nothing is uploaded.
                    progressDialog.setStatus(true, "Saving Error..." + ex.getMessage());
                    return zipFile;
                }
            }

            try {
                progressDialog.setStatus(false, "Uploading...");
                // Upload errors are shown in the dialog and logged; the task still returns the zip
                // file.
                uploadFile(zipFile, lessonId);

            } catch (Exception ex) {
                progressDialog.setStatus(true, "Saving Error..." + ex.getMessage());
                Log.println(Log.ASSERT,"Error_WhenUpload", ""+ex);
            }

            return zipFile;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new dialog is built on every run, on the UI thread and before doInBackground, so
            // the worker always has a dialog to report to.
            progressDialog = new UploadDialog(context);
            progressDialog.show();

            progressDialog.progressBar.setIndeterminate(true);
        }
    }

    private UploadManager(Context context) {
        this.context = context;
        // One client per manager; its URL, headers and URL store are set again on each upload.
        tusClient = new TusClient();
    }

    /**
     * Runs on the task's worker thread and blocks until the file is sent or the attempts run out;
     * exceptions pass to the caller.
     */
    private void uploadFile(File file, int lessonId) throws Exception {
        // Set the URL where new uploads are created.
        tusClient.setUploadCreationURL(new URL(Global.serverUrl+"lesson/upload/"));

        // Configure tus HTTP request headers to send together with creation and upload
        // HTTP requests.
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", "LessonApp");
        // The access token header is sent only for a logged-in user, and the device id falls back
        // to Unknown when there is no session token.
        if (Global.isLoggedIn())
            headers.put("x-access-token", Global.getAuthKey());
        headers.put("x-access-deviceid", Global.getSessionToken() == null ? "Unknown" : Global.getSessionToken());
        headers.put("x-app-version", "1.0-alpha");
        headers.put("endpoint", Global.serverUrl);
        headers.put("Content-Type", "application/offset+octet-stream");

        tusClient.setHeaders(headers);

        // Enable resumable uploads by storing the upload URL in shared preferences
        SharedPreferences pref = context.getSharedPreferences("tus", Context.MODE_PRIVATE);
        // The stored upload URLs let resumeOrCreateUpload find an earlier upload of the same body
        // and continue from the server's offset.
        tusClient.enableResuming(new TusPreferencesURLStore(pref));

        // Specify the file to upload
        final TusUpload body = new FileUploadBody(file, lessonId);

        // Attach the lesson id as upload metadata.
        final Map<String, String> metadata = new HashMap<String, String>();
        // The lesson id travels as tus metadata in addition to being given to the body.
        metadata.put("lessonId", String.valueOf(lessonId));
        body.setMetadata(metadata);

        System.out.println("Starting upload...");

        // TusExecutor calls makeAttempt and repeats it after a ProtocolException or IOException,
        // waiting between tries.
        new TusExecutor() {
            @Override
            protected void makeAttempt() throws ProtocolException, IOException {
                // Create a new upload
                TusUploader upload = tusClient.resumeOrCreateUpload(body);

                // Configure the chunk size
                upload.setChunkSize(1024 * 1024 * 1);

                // Upload the file in chunks
                do {
                    // Calculate the progress
                    long totalBytes = body.getSize();
                    // The offset is read before each chunk, so the first update shows 0 or the
                    // resumed offset. The last update, made after the final chunk, shows the full
                    // size before uploadChunk returns -1.
                    long uploadedBytes = upload.getOffset();
                    // Update the progress bar
                    progressDialog.updateProgress(totalBytes, uploadedBytes);
                } while (upload.uploadChunk() > -1);

                // Finish the upload
                upload.finish();
                System.out.println("Upload finished.");
                System.out.format("Upload available at: %s", upload.getUploadURL().toString());
            }
        }.makeAttempts();
    }

    /**
     * Deletes a file or a directory tree depth-first, children before their directory; a path that
     * does not exist is ignored.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                File[] children = fileOrDirectory.listFiles();
                for (int i = 0; i < children.length; i++) {
                    File target = children[i];
                    if (target.isDirectory())
                        deleteRecursive(children[i]);
                    else
                        target.delete();
                }
            }

            fileOrDirectory.delete();
        }
    }

    public void addPending(File file, int lessonId, String key, LessonDataHelper helper)
    {
        // Adding again under the same key replaces the earlier entry instead of counting twice.
        pending.put(key, new PendingUpload(file, lessonId, key, helper));

        // The task starts when the map reaches exactly two entries; an add that takes it past two
        // does not start it again.
        if (pending.size() == 2)
            startTask(false);
    }

    /**
     * Holder for one store: the folder that receives the export and zip, the lesson id that names
     * them, and the helper whose rows are read. The type argument is not kept.
     */
    protected class PendingUpload
    {
        File file;
        int lessonId;
        LessonDataHelper helper;

        PendingUpload(File file, int lessonId, String type, LessonDataHelper helper)
        {
            this.file = file;
            this.lessonId = lessonId;
            this.helper = helper;
        }
    }
}
