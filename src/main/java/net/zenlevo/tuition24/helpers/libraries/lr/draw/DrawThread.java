/*
 * Receives numbered whiteboard action packets from a socket.io connection and replays them in
 * index order, each at its server timestamp against the activity's lesson clock. drawListener and
 * singleDrawListener run on the socket's callback thread and fill pendingDraws, keyed by packet
 * index, while run() on this thread takes entries by the position counter. Both sides lock on
 * pendingDraws and use wait and notify to hand entries over. Gaps in the index sequence are queued
 * in missedIndices and fetched one at a time with requestSingleDrawPacket. Callers create the
 * thread, call subscribe() to register listeners and set running, then start it; reset() detaches
 * all listeners and wakes the worker.
 */
package net.zenlevo.tuition24.helpers.libraries.lr.draw;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.zenlevo.tuition24.Global;
import net.zenlevo.tuition24.helpers.libraries.serial.SerializableAction;
import net.zenlevo.tuition24.lesson.StudentLRActivity;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

public class DrawThread extends Thread {

    /**
     * Shared socket from Global; subscribe() attaches listeners to it and reset() detaches them.
     */
    Socket connection = Global.getSocket();
    /**
     * Condition of run()'s outer loop; set by a packet that arrives before start() and cleared by
     * reset().
     */
    boolean initialized;
    /**
     * Condition of run()'s inner loop; volatile because subscribe, halt and setRunning write it
     * from other threads.
     */
    volatile boolean running;
    /**
     * Received entries keyed by packet index; also the monitor that both listeners and run() lock,
     * wait on and notify.
     */
    public HashMap<Integer, DrawEntry> pendingDraws;
    private volatile boolean enabled;
    private StudentLRActivity activity;
    /**
     * One past the highest index received on the draw event; any index between it and a newer
     * packet counts as missed.
     */
    private Integer nextIndex = 0;
    /**
     * FIFO of indices awaiting a re-send; only its head is ever requested, so each reply is
     * matched to the head.
     */
    private List<Integer> missedIndices = new ArrayList<>();
    private int missCount;
    /**
     * True while one requestSingleDrawPacket is outstanding, so gaps are fetched strictly one at a
     * time.
     */
    private boolean requesting = false;

    DrawThread(StudentLRActivity drawActivity) {
        pendingDraws = new HashMap<>();
        position = 0;
        running = false;
        initialized = false;
        enabled = true;

        activity = drawActivity;

    }

    // Stores incoming draw packets and requests any index that was skipped
    Emitter.Listener drawListener = new Emitter.Listener() {

        @Override
        public void call(Object... arguments) {

            SerializableAction action = SerializableAction.deserialize((byte[]) arguments[0]);
            Object serverTimestamp = arguments[1];

            // Only packets that arrive before start() mark the thread initialized, and run()'s
            // outer loop depends on that flag.
            if (getState() == State.NEW) {
                initialized = true;
                missCount = 0;
            }

            synchronized (pendingDraws) {

                int packetIndex = (int) arguments[2];

                // Example: nextIndex is 5 and packet 8 arrives, so 5, 6 and 7 are queued unless
                // already received or queued; only the first requestSingleDraw call emits, asking
                // for 5, and nextIndex becomes 9.
                for (int missed = nextIndex; missed < packetIndex; missed++)
                if (!pendingDraws.containsKey(missed)
                        && !missedIndices.contains(missed)) {
                    synchronized (missedIndices) {
                        missedIndices.add(missed);
                    }
                    requestSingleDraw();
                    Log.println(Log.ASSERT, "INDEX_DRAW", missed + " is missed");
                }

                // A late or re-delivered lower index leaves nextIndex unchanged.
                if (packetIndex >= nextIndex) {
                    nextIndex = packetIndex + 1;
                }

                // The timestamp may arrive boxed as Integer or as Long; the else branch unboxes it
                // as Long.
                if (serverTimestamp instanceof Integer) {
                    pendingDraws.put(packetIndex, new DrawEntry((long) (int) serverTimestamp, action, packetIndex));
                    activity.updateSecondaryProgress((long) (int) serverTimestamp, packetIndex, true);
                } else {
                    pendingDraws.put(packetIndex, new DrawEntry((long) serverTimestamp, action, packetIndex));
                    activity.updateSecondaryProgress((long) serverTimestamp, packetIndex, true);
                }

                if (pendingDraws.containsKey(packetIndex)) {
                    // Image actions are passed to the activity for prefetching as soon as they
                    // arrive, ahead of their play time.
                    if (pendingDraws.get(packetIndex).action.getActionType() == SerializableAction.ActionType.TYPE_IMAGE) {
                        activity.prefetchImage(pendingDraws.get(packetIndex));
                    }
                }

                // Wakes run() if it is waiting on an empty map or on the gap at position.
                pendingDraws.notify();

                if (pendingDraws.size() >= 0) {
                    activity.resumePlayer();
                }
            }
        }
    };

    /**
     * Emits a request for the head of missedIndices unless one is already pending;
     * singleDrawListener sends the next request when the reply comes in.
     */
    private void requestSingleDraw() {
        if (!requesting) {
            requesting = true;
            if (missedIndices.size() > 0) {
                connection.emit("requestSingleDrawPacket", missedIndices.get(0));
            } else {
                requesting = false;
            }
        }
    }

    /**
     * Handles a re-sent packet: removes the queue head it answers and stores the entry as
     * drawListener does, but without a progress update, then requests the next missed index or
     * clears requesting.
     */
    Emitter.Listener singleDrawListener = new Emitter.Listener() {
        @Override
        public void call(Object... arguments) {

            SerializableAction action = SerializableAction.deserialize((byte[]) arguments[0]);
            Object serverTimestamp = arguments[1];

            synchronized (pendingDraws) {

                int packetIndex = (int) arguments[2];

                synchronized (missedIndices) {
                    // Assumes the reply matches the head, since only the head is ever requested.
                    missedIndices.remove(0);
                }

                Log.println(Log.ASSERT, "INDEX_DRAW", packetIndex + " found");

                if (serverTimestamp instanceof Integer) {
                    pendingDraws.put(packetIndex, new DrawEntry((long) (int) serverTimestamp, action, packetIndex));
                } else {
                    pendingDraws.put(packetIndex, new DrawEntry((long) serverTimestamp, action, packetIndex));
                }

                if (pendingDraws.containsKey(packetIndex)) {
                    if (pendingDraws.get(packetIndex).action.getActionType() == SerializableAction.ActionType.TYPE_IMAGE) {
                        activity.prefetchImage(pendingDraws.get(packetIndex));
                    }
                }

                pendingDraws.notify();
            }

            // Runs outside the pendingDraws lock and keeps exactly one request in flight until the
            // queue is empty.
            if (missedIndices.size() > 0) {
                connection.emit("requestSingleDrawPacket", missedIndices.get(0));
            } else {
                requesting = false;
            }
        }
    };

    public static DrawThread create(StudentLRActivity activity) {
        return new DrawThread(activity);
    }

    public void init() {
        Log.i("draw", "init");
    }

    public void pause() {
        enabled = false;
    }

    /**
     * Interrupts the thread so that any sleep or wait ends and run() rechecks the flag; run()
     * catches the resulting InterruptedException.
     */
    public void setRunning(boolean val) {
        running = val;

        try {
            this.interrupt();
        } catch (Exception ignored) {
        }
    }

    /**
     * Packet index that run() plays next; setPosition moves it.
     */
    private volatile int position;

    public void resumeDrawing() {
        enabled = true;
    }

    public void reset() {
        // Calling off() with no arguments removes every listener on the shared socket, not only
        // this thread's listeners.
        connection.off();

        running = false;
        initialized = false;
        pendingDraws.clear();

        synchronized (pendingDraws) {
            // Releases run() if it is waiting, so that it sees running and initialized cleared.
            pendingDraws.notify();
        }
    }

    public void subscribe() {
        Log.i("draw", "join");

        // Registers each listener only if the event has none yet, so repeated subscribe calls
        // never deliver a packet twice.
        if (!connection.hasListeners("draw")) {
            connection.on("draw", drawListener);
        }

        if (!connection.hasListeners("singledraw")) {
            connection.on("singledraw", singleDrawListener);
        }

        running = true;

    }

    public void halt() {
        Log.i("draw", "stop");
        running = false;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Plays entries in index order until initialized is cleared; while paused or not running it
     * polls once a second.
     */
    @Override
    public void run() {
        while (initialized) {
            try {
                while (enabled && running) {
                    DrawEntry entry = null;

                    synchronized (pendingDraws) {

                        if (pendingDraws.isEmpty()) {
                            // Blocks until a listener stores a packet or reset() calls notify.
                            pendingDraws.wait();
                        }

                        try {
                            DrawEntry found;
                            // position is compared with the number of stored entries; when keys 0
                            // to n-1 are all present, this means every received packet has been
                            // played.
                            if (position >= pendingDraws.size()) {
                                found = null;
                            } else {
                                found = pendingDraws.get(position);
                            }
                            // Example: keys 0, 1, 2, 4 and 5 are stored and position is 3, so size
                            // is 5 and get(3) is null; the thread waits until singledraw delivers
                            // 3 and calls notify.
                            if (found != null) {
                                position++;
                                activity.player.setStreamReady(true);
                            } else if (position < pendingDraws.size()) {
                                // a later packet is here, so this one was asked for again: wait for it
                                pendingDraws.wait();
                                Log.println(Log.ASSERT, "INDEX_DRAW_MISS", position + "");

                            }
                            entry = found;
                        } catch (Exception e) {
                            // Any failure marks the stream not ready at this position and backs
                            // off for one second while still holding the lock.
                            activity.player.clearStreamReady(true, position);
                            Thread.sleep(1000);
                        }
                    }
                    // Once playback has caught up with every packet received, the activity is told
                    // to refresh its play state.
                    if (position >= pendingDraws.size()) {
                        activity.refreshPlayState(true);
                    }
                    if (entry != null) {
                        long d = activity.currentTime;
                        // waits on the lesson clock, which stands still while paused
                        while (initialized && entry.timestamp > (d = activity.currentTime)) {
                            // Sleeps the remaining lesson time in steps of at most 100 ms, so a
                            // pause or reset is noticed quickly; for example, being 350 ms early
                            // gives sleeps of 100, 100, 100 and 50 if the clock runs steadily.
                            Thread.sleep(Math.min(entry.timestamp - d, 100));
                        }
                        // d is the clock reading that passed the check, and it is passed to the
                        // activity together with the action.
                        activity.applyAction(entry.action, d);
                    }

                }
                // Reached when enabled or running is false; polls once a second until both are
                // true again.
                Thread.sleep(1000);

            } catch (InterruptedException e) {
                // An interrupt from setRunning lands here, and the outer loop continues as long as
                // initialized holds.
                e.printStackTrace();
            }
        }

    }

    /**
     * One received packet: its play time on the lesson clock in milliseconds and the action to
     * apply.
     */
    public class DrawEntry {
        public long timestamp;
        public SerializableAction action;

        public DrawEntry(long timestamp, SerializableAction serializable, int index) {
            this.timestamp = timestamp;
            action = serializable;
        }
    }
}
