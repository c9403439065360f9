/*
 * Collects drawing actions from the tutor's drawing views, stamps each with the activity's elapsed
 * time and a running index, and stores it in a fixed-size buffer keyed by that index. A Handler
 * loop drains the buffer into a DataRecorder one slot at a time, with DELAY ms between steps. The
 * recorder's save result picks the next slot to read. The loop stops on an empty slot, on an
 * exception, or when the activity's lastPackSent flag is false, and the next onAction restarts it.
 * setLesson starts the recorder for a lesson and aligns both indices, and showMsg mirrors socket
 * state in a status logo.
 */
package net.zenlevo.tuition24.helpers.libraries.lr.draw;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.Keep;

import com.inschool.inschool.R;

import java.io.File;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.Utills.DataRecorder;
import net.zenlevo.tuition24.classes.FixSizeBuffer;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableAction;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializablePath;
import net.zenlevo.tuition24.lesson.TutorLRActivity;
import net.zenlevo.tuition24.views.EquationView;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

@Keep
public class DrawSender implements TutorView.TutorDrawingListener, EquationView.TutorDrawingListener {

    /**
     * Recorder that persists serialized actions; started per lesson in setLesson, flushed by
     * onFileExecute, idled by onFileExport and restarted by destroyBuffer.
     */
    private DataRecorder storingTempBuffer;
    private TutorLRActivity tutorLRActivity;
    /**
     * Socket taken from Global when the instance is built; shutdown disconnects it.
     */
    Socket mSocket = Global.getSocket();
    private int lessonId;
    private Runnable runnableBuffer;
    private Handler validationHandler = new Handler();
    /**
     * Sequence number for the next action; it is both the buffer key and the index stored in the
     * DrawBuffer, and setLesson can only raise it.
     */
    private volatile int index = 0;

    Emitter.Listener connectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            showMsg("reconnect");
        }
    };

    Emitter.Listener disconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            showMsg("disconnect");
        }
    };

    /**
     * Buffer created with size 15000 holding DrawBuffer entries keyed by their index.
     */
    private FixSizeBuffer fixSizeBuffer = new FixSizeBuffer(15000);
    private Handler handler = new Handler();
    /**
     * Read position of the drain loop: the next buffer slot to hand to the recorder.
     */
    private int bufferIndexOfLesson = 0;

    final Runnable runnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Milliseconds between drain steps, as Handler.postDelayed takes milliseconds.
     */
    final int DELAY = 2;
    /**
     * True while a drain step is scheduled or running, so sendDrawEmitFromBuffer does not schedule
     * a second loop.
     */
    private boolean draining = false;

    DrawSender(int lessonId, TutorLRActivity tutorLRActivity) {
        this.lessonId = lessonId;
        this.tutorLRActivity = tutorLRActivity;
        this.storingTempBuffer = new DataRecorder(tutorLRActivity);
    }

    /**
     * Turns the logo yellow, then reads the slot at size() - 1 as the newest entry; if its index
     * matches db's, the logo goes back to default.
     */
    private void checkDrawValidation(DrawBuffer db) {
        tutorLRActivity.main_logo.setBackgroundResource(R.drawable.circle_yellow);
        DrawBuffer lastDrawBuffer = (DrawBuffer) fixSizeBuffer.get(fixSizeBuffer.size() - 1);
        if (lastDrawBuffer == null) {
            tutorLRActivity.main_logo.setBackgroundResource(R.drawable.circle_yellow);
        } else if (lastDrawBuffer.index == db.index) {
            tutorLRActivity.main_logo.setBackgroundResource(R.drawable.circle_default);
        }
    }

    /**
     * Removes any pending post of runnable before posting it again 2 seconds out, so repeated
     * calls push the deadline back.
     */
    private void checkDrawValidation() {
        try {
            validationHandler.removeCallbacks(runnable);
        } catch (Exception ignore) {
        }
        validationHandler.postDelayed(runnable, 2 * 1000);
    }

    /**
     * Builds a new instance on every call; nothing is shared between calls.
     */
    public static DrawSender getInstance(int lessonId, TutorLRActivity tutorLRActivity) {
        return new DrawSender(lessonId, tutorLRActivity);
    }

    private void sendDrawEmitFromBuffer() {

        if (draining) return;

        draining = true;

        handler.postDelayed(runnableBuffer = new Runnable() {
            @Override
            public void run() {
                // Clearing draining here lets the next onAction start a fresh loop from the same
                // position.
                if (!tutorLRActivity.lastPackSent) {
                    draining = false;
                    return;
                }
                try {
                    DrawBuffer db = (DrawBuffer) fixSizeBuffer.get(bufferIndexOfLesson);
                    if (db != null) {
                        Log.println(Log.ASSERT, "DRAW_INDEX_", db.index + " * " + bufferIndexOfLesson);
                        draining = true;
                        // Besides -2 and -1, any other result is taken as the next slot: from
                        // position 5, a result of 12 makes the loop read slot 12 next.
                        int result = storingTempBuffer.save(db.serializableAction.serialize(), db.runningTime, db.index);
                        // -2: move on to the next buffered action, -1: start over from the beginning
                        if (result == -2) {
                            bufferIndexOfLesson++;
                        } else if (result == -1) {
                            bufferIndexOfLesson = 0;
                        } else {
                            bufferIndexOfLesson = result;
                        }
                    } else {
                        // An empty slot means the loop has caught up with onAction; it stops, and
                        // the next action restarts it at the same bufferIndexOfLesson.
                        draining = false;
                    }
                    if (draining) {
                        // Reposts this same Runnable, so steps run one at a time DELAY ms apart.
                        handler.postDelayed(this, DELAY);
                    }
                } catch (Exception ex) {
                    // The position is not advanced, so the next started loop retries the same
                    // slot.
                    draining = false;
                    Log.println(Log.ASSERT, "Draw_SDFB_error", "" + bufferIndexOfLesson);
                }
            }
        }, DELAY);
    }

    /**
     * Restarts the recorder and drops every pending post on both handlers.
     */
    public void destroyBuffer() {
        storingTempBuffer.restart();
        validationHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Posts to the UI thread because it changes views; "reconnect" asks the activity for the last
     * pack time and restores the default logo, and any other message resets the activity's flags
     * and shows the red logo.
     */
    private void showMsg(final String msg) {
        tutorLRActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msg.equalsIgnoreCase("reconnect")) {
                    tutorLRActivity.requestLastPackTime();
                    tutorLRActivity.main_logo.setBackgroundResource(R.drawable.circle_default);
                } else {
                    tutorLRActivity.resetFlags();
                    tutorLRActivity.main_logo.setBackgroundResource(R.drawable.circle_red);
                }
            }
        });
    }

    public FixSizeBuffer getFixSizeBuffer() {
        return fixSizeBuffer;
    }

    /**
     * Delegates to the recorder; its exceptions propagate to the caller.
     */
    public File getLessonDirectory(String dirName) throws Exception {
        return storingTempBuffer.getFile(dirName);
    }

    private Emitter.Listener iwantMissingPacketListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.println(Log.ASSERT, "missing index", "" + args[0]);
                int missedIndex = (Integer) args[0];
                int DBIndex = ((DrawBuffer) fixSizeBuffer.get(missedIndex)).index;
            } catch (Exception e) {
                Log.println(Log.ASSERT, "missing Error", "" + e);
            }
        }
    };

    public void init(boolean needSocket) {

        Log.i("draw", "init");
    }


    /**
     * Stores the action before incrementing, so its key and stored index agree: with index 7, the
     * entry goes into slot 7 with index 7 and the next action gets 8.
     */
    @Override
    public void onAction(final SerializableAction action) {

        long runningTime = tutorLRActivity.elapsedTime;
        final DrawBuffer db = new DrawBuffer(action, runningTime, index);
        fixSizeBuffer.put(index, db);
        sendDrawEmitFromBuffer();
        index++;
    }

    @Override
    public void onDraw(SerializablePath path) {
        Log.println(Log.ASSERT, "path", "" + path);
        SerializableAction action = new SerializableAction(path);
        onAction(action);
    }

    public void onFileExecute() {
        storingTempBuffer.flush();
    }

    public void onFileExport() {
        storingTempBuffer.onIdle();
    }

    public void setLesson(int lessonId, int index) {
        this.lessonId = lessonId;
        // Keeps the larger index: with 40 current, passing 25 leaves 40 and passing 60 gives 60.
        this.index = Math.max(index, this.index);
        // The drain position takes the passed index itself, not the maximum, and the recorder is
        // started under the "draw" category at that position.
        storingTempBuffer.start(lessonId, "draw", this.bufferIndexOfLesson = index);
        Log.println(Log.ASSERT, "Draw_INOL", "" + bufferIndexOfLesson);
    }

    /**
     * Only the drain handler is cleared here; validationHandler and the recorder are left as they are.
     */
    public void shutdown() {
        mSocket.disconnect();
        handler.removeCallbacksAndMessages(null);
    }
}
