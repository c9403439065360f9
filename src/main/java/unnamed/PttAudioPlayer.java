/*
 * Plays push-to-talk audio that arrives over a socket as 8 kHz mono 16-bit PCM packets. The socket
 * listeners store each packet in packets by index, queue skipped indexes in missingIndexes and
 * re-request them one at a time. The run loop takes packets at readIndex and writes them to an
 * AudioTrack, paced against the lesson activity's currentTime. packets is the lock and wake-up
 * signal shared by the listeners and the run loop. createTrack must run before startPlayback or
 * setPlaying, and release tears everything down and wakes a waiting loop.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.lesson.StudentLRActivity;

public class PttAudioPlayer extends Thread {

    Socket messenger = Global.getSocket();

    private StudentLRActivity lessonActivity;

    public static final int minBufferSize = AudioTrack.getMinBufferSize(8000,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT);

    /**
     * Skipped indexes not yet received, in request order; the head is the one currently being
     * asked for.
     */
    private List<Integer> missingIndexes = new ArrayList<>();

    private AudioTrack track;
    private int nextIndex = 0;
    Emitter.Listener pttCallback = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            byte[] data = (byte[]) args[0];
            int timestamp = (int) args[1];

            // Setting running only while the thread is unstarted ensures the run loop executes
            // once start is called.
            if (getState() == State.NEW) {
                running = true;
                sequence = 0;
            }

            synchronized (packets) {
                int index = (int) args[2];

                // Example: with nextIndex 3 and an arriving index 6, indexes 3, 4 and 5 are queued
                // as missing unless already stored or queued.
                for (int missed = nextIndex; missed < index; missed++)
                if (!packets.containsKey(missed) && !missingIndexes.contains(missed)) {
                    synchronized (missingIndexes) {
                        missingIndexes.add(missed);
                    }

                    requestNextPacket();

                    Log.println(Log.ASSERT, "INDEX_PTT", missed + " is missed");

                }

                if (index >= nextIndex)
                    nextIndex = index + 1;

                packets.put(index, new AudioPacket(timestamp, data));

                lessonActivity.updateSecondaryProgress(timestamp, index, false);
                packets.notify();
            }

            // Once audio stamped at ten seconds or later has arrived, the activity is told it may
            // start the player.
            if (timestamp >= 10000) {
                lessonActivity.startPlayerWhenReady();
            }
        }
    };

    private boolean requestPending = false;

    /**
     * Asks the server for the head of missingIndexes unless a request is already outstanding, so
     * at most one re-request is in flight.
     */
    private void requestNextPacket() {
        if (!requestPending) {
            requestPending = true;
            if (missingIndexes.size() > 0) {
                messenger.emit("requestSinglePttPacket", missingIndexes.get(0));
            } else {
                requestPending = false;
            }


        }
    }

    Emitter.Listener singlePttCallback = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            byte[] data = (byte[]) args[0];
            int timestamp = (int) args[1];
            synchronized (packets) {
                Integer packetIndex = (Integer) args[2];

                synchronized (missingIndexes) {
                    // The reply is taken as the answer to the queue head, since requests go out in
                    // queue order one at a time.
                    missingIndexes.remove(0);
                }

                Log.println(Log.ASSERT,
                        "INDEX_PTT", packetIndex + " found");
                packets.put(packetIndex, new AudioPacket(timestamp, data));
                packets.notify();
            }

            // Chains the request for the new head, or ends the pending state when nothing is
            // missing.
            if (missingIndexes.size() > 0) {
                messenger.emit("requestSinglePttPacket", missingIndexes.get(0));
            } else {
                requestPending = false;
            }

        }
    };

    public final HashMap<Integer, AudioPacket> packets = new HashMap<>();

    volatile boolean playing = false;
    boolean running = false;

    private volatile int readIndex = 0;
    private volatile boolean enabled = true;

    private int sequence;

    PttAudioPlayer(StudentLRActivity lessonActivity) {
        this.lessonActivity = lessonActivity;
    }

    public static PttAudioPlayer create(StudentLRActivity lessonActivity) {
        return new PttAudioPlayer(lessonActivity);
    }

    public void setReadIndex(int i) {
        readIndex = i;
    }

    public void createTrack() {
        track = new AudioTrack(AudioManager.STREAM_MUSIC,
                8000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 5, AudioTrack.MODE_STREAM);

        Log.i("", "init");
    }

    public void mute() {
        enabled = false;
    }

    public void unmute() {
        enabled = true;
    }

    /**
     * Stops the track only if it is playing, then frees it, closes the socket and clears the flags
     * so the run loop exits; the final notify wakes a thread blocked on the empty map.
     */
    public void release() {
        if (track != null) {
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                track.stop();
            }

            track.release();
        }

        messenger.close();

        playing = false;
        running = false;
        packets.clear();

        synchronized (packets) {
            packets.notify();
        }
    }

    public void startPlayback() {
        Log.i("", "join");

        // Listeners are added only when none exist for the event, so repeated calls register no
        // duplicates.
        if (!messenger.hasListeners("")) {
            messenger.on("", pttCallback);
        }

        if (!messenger.hasListeners("singleptt")) {
            messenger.on("singleptt", singlePttCallback);
        }

        track.play();

        playing = true;
    }

    public void stopPlayback() {
        Log.i("", "stop");

        if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            track.pause();
        }
        playing = false;
    }

    public void setPlaying(boolean playing) {
        // set before the interrupt, so the woken thread sees it and plays at once
        this.playing = playing;
        // Interrupting breaks the run loop out of its one-second idle sleep or a pacing sleep.
        if (playing) {
            track.play();
            try {
                interrupt();
            } catch (Exception e) {
            }
        } else {
            track.pause();
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                while (enabled && playing) {
                    AudioPacket packet = null;

                    synchronized (packets) {
                        if (packets.isEmpty())
                            packets.wait();
                        try {
                            // A packet is looked up only while readIndex is below the stored
                            // count; a missing key yields null.
                            AudioPacket found = readIndex >= packets.size() ? null :
                                    packets.get(readIndex);
                            if (found != null) {
                                readIndex++;
                                lessonActivity.player.setStreamReady(false);
                            } else {
                                // A gap at readIndex is skipped and logged rather than waited for,
                                // so a packet arriving after that is not played.
                                if (readIndex < packets.size()) {
                                    readIndex++;
                                    Log.println(Log.ASSERT,
                                            "INDEX__PTT_MISS", "" + readIndex);
                                }
                            }
                            packet = found;

                        } catch (Exception e) {
                            if (readIndex < packets.size())
                                readIndex++;

                            Thread.sleep(100);
                        }
                    }

                    if (readIndex >= packets.size()) {
                        lessonActivity.refreshPlayState(false);
                    }

                    if (packet != null) {
                        long currentPosition = lessonActivity.currentTime;

                        // Packets 200 ms or more behind the activity's time are dropped: at time
                        // 5000 a packet stamped 4700 is skipped, while one stamped 4850 is
                        // written.
                        if (currentPosition - packet.timestamp < 200) {
                            track.write(packet.data, 0, packet.data.length);
                        }

                        // A packet ahead of the clock paces output: at time 5000 a packet stamped
                        // 5300 is written, then the loop sleeps 300 ms.
                        if (packet.timestamp > currentPosition) {
                            Thread.sleep(packet.timestamp - currentPosition);
                        }
                    }
                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    public class AudioPacket {
        public long timestamp;
        public byte[] data;

        AudioPacket(long timestamp, byte[] data) {
            this.timestamp = timestamp;
            this.data = data;
        }
    }
}
