/*
 * Stand-in push server: takes the place of the socket server of the push client com.tencent.wseal
 * (WSealPush.setPushServer), on 127.0.0.1. It speaks the frame protocol as PushProtocol writes and
 * reads it: 0x02, then big-endian shorts wLength (the whole frame), wVersion, wCommand, the body,
 * and 0x03. Register (257) is answered with cResult 0 (1 when the auth string is empty), heartbeat
 * (258) with its head. push() sends a message (515: cFlag, seq, length, text) to the connections
 * registered under a uin; the message is kept until the client acks its seq (515 with the seq) and
 * is sent again when that uin registers anew. Each register, heartbeat and ack is also queued as an
 * event ("register bid uin devid", "heart uin", "ack seq") for whoever drives the server.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PushStubServer {

    private static final int CMD_REGISTER = 257;
    private static final int CMD_HEART = 258;
    private static final int CMD_PUSH = 515;

    private final ServerSocket server;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    /** seq -> uin and text of each pushed message not yet acked */
    private final Map<Integer, String[]> pending = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private PushStubServer(ServerSocket server) {
        this.server = server;
    }

    /** Listens on the given port of 127.0.0.1 (0: a free one). */
    public static PushStubServer start(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        final PushStubServer stub = new PushStubServer(socket);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                stub.acceptLoop();
            }
        }, "push-stub-accept");
        accept.setDaemon(true);
        accept.start();
        return stub;
    }

    public String host() {
        return server.getInetAddress().getHostAddress();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Sends text to every connection registered under uin; returns its seq. */
    public int push(String uin, String text) {
        int s = seq.incrementAndGet();
        pending.put(s, new String[] {uin, text});
        for (Connection c : connections) {
            if (uin.equals(c.uin)) {
                c.sendPush(s, text);
            }
        }
        return s;
    }

    public boolean isAcked(int s) {
        return !pending.containsKey(s);
    }

    /** Next event starting with prefix, skipping others; null when none comes within timeoutMs. */
    public String awaitEvent(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        long left;
        while ((left = end - System.nanoTime()) > 0) {
            String e = events.poll(left, TimeUnit.NANOSECONDS);
            if (e != null && e.startsWith(prefix)) {
                return e;
            }
        }
        return null;
    }

    /** Closes every client connection, as a server or network drop does. */
    public void dropConnections() {
        for (Connection c : connections) {
            c.close();
        }
    }

    public void stop() {
        dropConnections();
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Connection c = new Connection(server.accept());
                connections.add(c);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        c.readLoop();
                    }
                }, "push-stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private class Connection {
        final Socket socket;
        volatile String uin;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void readLoop() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    if (in.readByte() != 2) {
                        continue;
                    }
                    int length = in.readShort();
                    in.readShort();
                    int command = in.readShort();
                    byte[] body = new byte[length - 8];
                    in.readFully(body);
                    in.readByte();
                    handle(command, new DataInputStream(new ByteArrayInputStream(body)), body.length);
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                close();
            }
        }

        void handle(int command, DataInputStream body, int length) throws IOException {
            if (command == CMD_REGISTER) {
                int bid = body.readShort();
                String user = Long.toString(body.readInt() & 0xffffffffL);
                byte[] devId = new byte[32];
                body.readFully(devId);
                body.readInt();
                if ((body.readByte() & 0xff) == 0) {
                    send(CMD_REGISTER, new byte[] {1});
                    return;
                }
                uin = user;
                send(CMD_REGISTER, new byte[] {0});
                events.add("register " + bid + " " + uin + " "
                        + new String(devId, StandardCharsets.US_ASCII).trim());
                for (Map.Entry<Integer, String[]> m : pending.entrySet()) {
                    if (uin.equals(m.getValue()[0])) {
                        sendPush(m.getKey(), m.getValue()[1]);
                    }
                }
            } else if (command == CMD_HEART) {
                send(CMD_HEART, new byte[0]);
                events.add("heart " + uin);
            } else if (command == CMD_PUSH && length >= 4) {
                int s = body.readInt();
                pending.remove(s);
                events.add("ack " + s);
            }
        }

        void sendPush(int s, String text) {
            byte[] msg = text.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            try {
                out.writeByte(0);
                out.writeInt(s);
                out.writeShort(msg.length);
                out.write(msg);
                send(CMD_PUSH, bos.toByteArray());
            } catch (IOException e) {
                close();
            }
        }

        synchronized void send(int command, byte[] body) throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bos);
            out.writeByte(2);
            out.writeShort(body.length + 8);
            out.writeShort(0);
            out.writeShort(command);
            out.write(body);
            out.writeByte(3);
            socket.getOutputStream().write(bos.toByteArray());
            socket.getOutputStream().flush();
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
