/*
 * Stand-in for the app's socket.io lesson server (netty-socketio, which speaks Engine.IO 3 as
 * the app's socket.io-client 1.0.0 does): the version check and lesson playback from the
 * packets that tus uploads stored.
 */
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.Packet;
import stubserver.StubServer.Packets;

class LessonServer {
    /**
     * The voice event: the exact name PttAudioPlayer.startPlayback registers its listener under,
     * kept as the code has it.
     */
    static final String VOICE_EVENT = "";
    /** A preview streams the lesson's packets up to this time. */
    static final long PREVIEW_MS = 60000;
    final StubServer s;
    int port;
    SocketIOServer io;
    /** What each connection joined and how far its streams have been sent. */
    final Map<UUID, Sess> sessions = new ConcurrentHashMap<>();

    static class Sess {
        int lesson = -1;
        boolean preview;
        int sentDraw = -1, sentPtt = -1;
    }

    LessonServer(StubServer s, int port) {
        this.s = s;
        this.port = port;
    }

    void start() throws Exception {
        if (port == 0) try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        c.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(c);
        io.addEventListener("getAppVersion", String.class, (cl, json, ack) -> ack.sendAckData(s.versionAnswer(json)));
        io.addEventListener("lastpacktime", Integer.class, (cl, id, ack) -> {
            Packets p = s.packets(id);
            if (p == null) p = new Packets();
            ack.sendAckData(p.ptts.size(), p.draws.size(), p.lastTime(p.ptts), p.lastTime(p.draws));
        });
        io.addMultiTypeEventListener("join", (cl, a, ack) -> join(cl, a.get(0), a.get(1), a.get(2), a.get(3)),
                Integer.class, Boolean.class, Integer.class, Integer.class);
        io.addEventListener("requestSingleDrawPacket", Integer.class, (cl, i, ack) -> single(cl, i, true));
        io.addEventListener("requestSinglePttPacket", Integer.class, (cl, i, ack) -> single(cl, i, false));
        io.addMultiTypeEventListener("heartbeat", (cl, a, ack) -> ack.sendAckData(s.heartbeat(a.get(0), a.get(1), a.get(2))),
                Integer.class, Integer.class, String.class);
        io.addEventListener("leave", Integer.class, (cl, id, ack) -> {
            cl.leaveRoom("lesson:" + id);
            sessions.remove(cl.getSessionId());
            synchronized (s) {
                s.leaves.add(id);
            }
        });
        io.addDisconnectListener(cl -> sessions.remove(cl.getSessionId()));
        io.start();
    }

    void stop() {
        if (io != null) io.stop();
    }

    /** Sends the lesson's draw and voice packets after the given indexes, in time order. */
    void join(SocketIOClient cl, int lesson, boolean preview, int lastDraw, int lastPtt) {
        Sess ss = sessions.computeIfAbsent(cl.getSessionId(), k -> new Sess());
        synchronized (ss) {
            if (ss.lesson != lesson || ss.preview != preview) {
                if (ss.lesson >= 0) cl.leaveRoom("lesson:" + ss.lesson);
                ss.lesson = lesson;
                ss.preview = preview;
                ss.sentDraw = ss.sentPtt = -1;
                cl.joinRoom("lesson:" + lesson);
            }
            Packets p = s.packets(lesson);
            if (p == null) return;
            int d = Math.max(lastDraw, ss.sentDraw) + 1, v = Math.max(lastPtt, ss.sentPtt) + 1;
            while (d < p.draws.size() && allowed(ss, p.draws.get(d)) || v < p.ptts.size() && allowed(ss, p.ptts.get(v))) {
                boolean draw = v >= p.ptts.size() || !allowed(ss, p.ptts.get(v))
                        || d < p.draws.size() && allowed(ss, p.draws.get(d)) && p.draws.get(d).time <= p.ptts.get(v).time;
                Packet k = draw ? p.draws.get(d++) : p.ptts.get(v++);
                cl.sendEvent(draw ? "draw" : VOICE_EVENT, k.data, k.time, k.index);
                if (draw) ss.sentDraw = k.index;
                else ss.sentPtt = k.index;
            }
        }
    }

    boolean allowed(Sess ss, Packet k) { return !ss.preview || k.time <= PREVIEW_MS; }

    /** Answers one packet by index; nothing when there is none. */
    void single(SocketIOClient cl, int index, boolean draw) {
        Sess ss = sessions.get(cl.getSessionId());
        Packets p = ss == null ? null : s.packets(ss.lesson);
        List<Packet> list = p == null ? null : draw ? p.draws : p.ptts;
        if (list == null || index < 0 || index >= list.size() || !allowed(ss, list.get(index))) return;
        Packet k = list.get(index);
        cl.sendEvent(draw ? "singledraw" : "singleptt", k.data, k.time, k.index);
    }
}
