package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.Arrays;

import net.zenlevo.tuition24.Utills.DataRecorder;
import net.zenlevo.tuition24.lesson.TutorLRActivity;

/**
 * Records the tutor's voice with AudioRecord as 8 kHz mono PCM 16-bit, the format PttAudioPlayer
 * plays. Each chunk read is stored through a DataRecorder tagged "ptt", with the lesson time at
 * which it was read and the next index, as DrawSender stores drawing.
 */
public class AudioController {

    public static final int SAMPLE_RATE = 8000;
    public static final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT);

    private DataRecorder storingTempBuffer;
    private TutorLRActivity tutorLRActivity;
    private int lessonId;
    private volatile int index = 0;
    private AudioRecord audioRecord;
    private Thread captureThread;
    private volatile boolean capturing = false;

    AudioController(int lessonId, TutorLRActivity tutorLRActivity) {
        this.lessonId = lessonId;
        this.tutorLRActivity = tutorLRActivity;
        this.storingTempBuffer = new DataRecorder(tutorLRActivity);
    }

    /**
     * Every call builds a new instance, as DrawSender.getInstance does.
     */
    public static AudioController getInstance(int lessonId, TutorLRActivity tutorLRActivity) {
        return new AudioController(lessonId, tutorLRActivity);
    }

    public void init(boolean needSocket) {
        Log.i("ptt", "init");
        if (audioRecord == null)
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 5);
    }

    /**
     * Stored voice rows continue after pttCount; the time of each chunk comes from the activity's
     * clock, which already resumes after the last stored packet.
     */
    public void setLesson(int lessonId, int pttCount, long lastPacketTime) {
        this.lessonId = lessonId;
        this.index = Math.max(pttCount, this.index);
        storingTempBuffer.start(lessonId, "ptt", this.index);
    }

    /**
     * Starting while already capturing does nothing, so two calls in a row record once.
     */
    public synchronized void startCapture() {
        if (capturing || audioRecord == null)
            return;
        capturing = true;
        audioRecord.startRecording();
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[minBufferSize];
                while (capturing) {
                    long time = tutorLRActivity.elapsedTime;
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0 && capturing) {
                        storingTempBuffer.save(Arrays.copyOf(buffer, read), time, index);
                        index++;
                    }
                }
            }
        });
        captureThread.start();
    }

    public synchronized void stopCapture() {
        if (!capturing)
            return;
        capturing = false;
        audioRecord.stop();
        try {
            captureThread.join();
        } catch (InterruptedException ignored) {
        }
    }

    public void onFileExecute() {
        storingTempBuffer.flush();
    }

    public void destroyBuffer() {
        storingTempBuffer.restart();
    }

    public void shutdown() {
        stopCapture();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }
}
