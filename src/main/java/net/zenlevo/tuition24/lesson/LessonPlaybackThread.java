/*
 * Runs a playback clock on its own thread and reports the lesson position to a PlaybackListener
 * about every 100 ms. Other threads steer it only through volatile flags (running, playing,
 * ticking, voiceReady, drawReady) and the position base set by setPosition, resumeAt or playFrom.
 * run polls these flags. The reported position is that base plus the wall-clock time elapsed since
 * it was set. For a StudentLRActivity, startWhenReady starts the thread, both streams and playback
 * from zero.
 */
package net.zenlevo.tuition24.lesson;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import net.zenlevo.tuition24.Global;

import io.socket.client.Ack;

public class LessonPlaybackThread extends Thread {
    private PlaybackListener listener;
    private Activity activity;

    public interface PlaybackListener {
        public void onPosition(long position);

        public void onLastPacketTimes(int voicePacketCount, int drawPacketCount, long voiceEndTime, long drawEndTime);

        public void onTick();
    }

    private volatile boolean running = false;
    private volatile boolean playing = false;
    private volatile long positionMillis;
    private volatile long lastTickMillis;

    private boolean started = false;
    private volatile boolean voiceReady = false;
    private volatile boolean drawReady = false;
    private volatile boolean ticking = true;


    public LessonPlaybackThread(PlaybackListener listener,Activity a) {
        new Handler();
        this.listener = listener;
        running = true;
        activity =  a;
    }


    //request for last packet time
    public void requestLastPacketTime(int lessonId, boolean isStudent) {
        // Only lessonId is sent; isStudent does not change the request. The ack delivers two
        // packet counts followed by two end times.
        Global.getSocket().emit("lastpacktime", lessonId, new Ack() {
            @Override
            public void call(final Object... data) {

                Log.println(Log.ASSERT,"lessontes",data[0]+" % "+data[1]+data[2]+" % "+data[3]);

                // the last two times may arrive as Integer or Long
                if((Integer) data[0] <= 0 && (Integer) data[1] <= 0
                        && ((Number) data[2]).longValue() <= 0 && ((Number) data[3]).longValue() <= 0)
                {

                    // The toast and the toggle change are posted to the UI thread because they
                    // touch views. For a student screen the play toggle is unchecked.
                    activity.runOnUiThread(()->{
                        Toast.makeText(activity, "This Lesson is empty", Toast.LENGTH_LONG).show();
                        if (activity instanceof StudentLRActivity)
                            ((StudentLRActivity) activity).tbPlay.setChecked(false);
                    });
                }

                // The listener is called even for an empty lesson. The ternaries widen each time
                // to long whether it arrived as Integer or Long.
                listener.onLastPacketTimes((Integer) data[0], (Integer) data[1], data[2] instanceof Integer ? (Integer) data[2] : (Long) data[2], data[3] instanceof Integer ? (Integer) data[3] : (Long) data[3]);
            }
        });
    }


    /**
     * After stopPlayback this stays false for good, because play() refuses to set playing once
     * running is false.
     */
    boolean isPlaying() {
        return running && playing;
    }

    public void stopTicking() {
        ticking = false;
    }

    /**
     * Unlike setPosition, this also re-enables ticking after stopTicking.
     */
    public void resumeAt(long time) {
        positionMillis = time;
        lastTickMillis = System.currentTimeMillis();
        ticking = true;
    }

    /**
     * Sets the base that run extrapolates from. For example, setPosition(5000) followed by a tick
     * 300 ms later reports 5300.
     */
    public void setPosition(long time) {
        lastTickMillis = System.currentTimeMillis();
        positionMillis = time;
    }

    void play() {
        if (!running)
            return;
        playing = true;
    }

    /**
     * true marks the drawing stream ready and false the voice stream. Either flag being set lets the
     * tick loop run.
     */
    public void setStreamReady(boolean draw){
        if(draw)
            drawReady = true;
        else
            voiceReady = true;
    }

    /**
     * Clearing running ends run after its current sleep. A Thread cannot be started twice, so this
     * instance is finished.
     */
    public void stopPlayback() {
        playing = false;
        running = false;
    }

    /**
     * The started guard matters because Thread.start may be called only once. Nothing happens
     * until both flags are true.
     */
    void startWhenReady(boolean drawing, boolean voice) {
        if (started) return;
        if (activity instanceof  StudentLRActivity) {
            if (drawing && voice) {
                started = true;
                activity.runOnUiThread(() -> {
                    start();


                    ((StudentLRActivity) activity).voiceStream.start();
                    ((StudentLRActivity) activity).drawStream.start();


                    playFrom(0);
                });
            }
        }
    }


    void playFrom(long ms) {
        setPosition(ms);
        playing = true;
    }

    void pause() {
        playing = false;
    }


    public void clearStreamReady(boolean draw,int curTime){
        if(draw)
            drawReady = false;
        else
            voiceReady = false;
    }


    @Override
    public void run() {
        while (running) {
            try {
                boolean bufferReady = true;

                if(activity instanceof  StudentLRActivity)
                   bufferReady = ((StudentLRActivity)activity).checkBuffered();



                // The inner loop tests bufferReady from the previous check, so one more tick can
                // be reported after the buffer runs dry.
                while(ticking && playing  && (voiceReady||drawReady) && bufferReady) {

                    if(activity instanceof  StudentLRActivity)
                        bufferReady = ((StudentLRActivity)activity).checkBuffered();

                    listener.onPosition(positionMillis + System.currentTimeMillis() - lastTickMillis);
                    listener.onTick();

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // While idle, the flags are rechecked once a second, so playback can resume up to
                // about a second late.
                Thread.sleep(1000);
            } catch (Exception e) {

            }
        }
    }
}
