/*
 * Stand-in for the TV's own ADB daemon (adbd on 127.0.0.1:5555) that AppUtils.runAdbShell talks
 * to with adblib: listens on a free loopback port (StandIns sets launcher.adb.host/port to it) and
 * speaks the ADB wire protocol: CNXN from the client is answered with an AUTH token; a signature
 * made with a key it already accepted gets CNXN at once, otherwise it asks again and accepts the
 * RSA public key the client then sends (as a user tapping "allow" on the TV would). OPEN
 * "shell:<cmd>" runs the command line against a small device model (settings put/get/delete,
 * cmd package set-home-activity, cmd role, appops, echo) and answers OKAY, WRTE with the output,
 * CLSE. Every shell command line is recorded.
 */
package app.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AdbStandIn {
    private static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f,
            CLSE = 0x45534c43, WRTE = 0x45545257;
    private static final int TOKEN = 1, SIGNATURE = 2, RSA_PUBLIC = 3;
    private static final String CONNECTION = "com.tananaev.adblib.AdbConnection", STREAM = "com.tananaev.adblib.AdbStream";
    private final ServerSocket server;
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final Set<BigInteger[]> acceptedKeys = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    AdbStandIn() throws IOException {
        server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread session = new Thread(() -> session(s), "adb-stand-in-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "adb-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Every shell command line asked for, in order. */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** The device setting as `settings get <namespace> <key>` would print it ("null" if unset). */
    public String setting(String namespace, String key) {
        return settings.getOrDefault(namespace + "/" + key, "null");
    }

    /** The number of client keys the "user" has allowed so far. */
    public int acceptedKeys() {
        return acceptedKeys.size();
    }

    private static final class Message {
        int command, arg0, arg1;
        byte[] payload;
    }

    private void session(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] token = null;
            boolean connected = false;
            int nextId = 1;
            for (Message m; (m = read(in)) != null; ) {
                if (m.command == CNXN) {
                    token = new byte[20];
                    random.nextBytes(token);
                    write(out, AUTH, TOKEN, 0, token);
                } else if (m.command == AUTH && m.arg0 == SIGNATURE && token != null) {
                    if (signedByAcceptedKey(token, m.payload)) {
                        connected = true;
                        write(out, CNXN, 0x01000000, 4096, banner());
                    } else {
                        random.nextBytes(token);
                        write(out, AUTH, TOKEN, 0, token);
                    }
                } else if (m.command == AUTH && m.arg0 == RSA_PUBLIC) {
                    acceptedKeys.add(parseKey(m.payload));
                    connected = true;
                    write(out, CNXN, 0x01000000, 4096, banner());
                } else if (m.command == OPEN && connected) {
                    String destination = new String(m.payload, StandardCharsets.UTF_8).replace("\0", "");
                    if (!destination.startsWith("shell:")) {
                        write(out, CLSE, 0, m.arg0, new byte[0]);
                        continue;
                    }
                    int local = nextId++, remote = m.arg0;
                    String command = destination.substring("shell:".length());
                    commands.add(command);
                    byte[] output = shell(command).getBytes(StandardCharsets.UTF_8);
                    awaitClient(CONNECTION, "open", null, -1);
                    write(out, OKAY, local, remote, new byte[0]);
                    Thread reader = awaitClient(STREAM, "read", null, -1);
                    for (int off = 0; off < output.length; off += 4096) {
                        long waits = waits(reader);
                        write(out, WRTE, local, remote, Arrays.copyOfRange(output, off, Math.min(output.length, off + 4096)));
                        // Each write waits for the client's OKAY, as adbd does.
                        Message ack;
                        while ((ack = read(in)) != null && ack.command != OKAY) { }
                        if (ack == null) return;
                        awaitClient(STREAM, "read", reader, waits);
                    }
                    write(out, CLSE, local, remote, new byte[0]);
                }
                // OKAY and CLSE from the client need no answer.
            }
        } catch (IOException e) {
            // The client hung up.
        }
    }

    /**
     * A device's shell takes a while to start, print and exit, so its OKAY, WRTE and CLSE never
     * come back to back. adblib 1.3 relies on that: open() misses an OKAY sent before it waits
     * (and reports "Stream open actively rejected" when the CLSE follows), and a CLSE taken while
     * read() empties its queue drops the output or leaves read() waiting for ever. So each answer
     * waits (at most 2 s) until a client thread waits for it in the given adblib method, and the
     * next one after data until that thread has taken the data and waits again (more waits than
     * the given count). Returns the thread found, or null.
     */
    private static Thread awaitClient(String type, String method, Thread thread, long waits) {
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (thread != null && t.getKey() != thread || t.getKey().getState() != Thread.State.WAITING) continue;
                for (StackTraceElement frame : t.getValue()) {
                    if (frame.getClassName().equals(type) && frame.getMethodName().equals(method)) {
                        ThreadInfo info = threads.getThreadInfo(t.getKey().getId());
                        if (info != null && info.getWaitedCount() > waits) return t.getKey();
                    }
                }
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    private static long waits(Thread thread) {
        ThreadInfo info = thread == null ? null : ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId());
        return info == null ? Long.MAX_VALUE : info.getWaitedCount();
    }

    private static byte[] banner() {
        return "device::ro.product.name=tv_stand_in;ro.product.model=Android TV;ro.product.device=stand_in;features=shell_v2,cmd\0"
                .getBytes(StandardCharsets.UTF_8);
    }

    /** The device model behind "shell:": commands joined by ";" run in turn, outputs joined by lines. */
    private String shell(String line) {
        StringBuilder out = new StringBuilder();
        for (String part : line.split(";")) {
            String[] w = part.trim().split("\\s+");
            if (w.length == 0 || w[0].isEmpty()) continue;
            String result = "";
            if (w[0].equals("settings") && w.length >= 4) {
                String key = w[2] + "/" + w[3];
                if (w[1].equals("put") && w.length >= 5) {
                    settings.put(key, String.join(" ", Arrays.copyOfRange(w, 4, w.length)));
                } else if (w[1].equals("get")) {
                    result = settings.getOrDefault(key, "null") + "\n";
                } else if (w[1].equals("delete")) {
                    result = "Deleted " + (settings.remove(key) != null ? 1 : 0) + " rows\n";
                }
            } else if (w[0].equals("cmd") && w.length >= 2 && w[1].equals("package") && part.contains("set-home-activity")) {
                result = "Success\n";
            } else if (w[0].equals("echo")) {
                result = part.trim().substring(4).trim() + "\n";
            } else if (!w[0].equals("cmd") && !w[0].equals("appops") && !w[0].equals("am") && !w[0].equals("pm")) {
                result = "/system/bin/sh: " + w[0] + ": inaccessible or not found\n";
            }
            out.append(result);
        }
        return out.toString();
    }

    /** adblib signs the token as RSA(private, PKCS#1 v1.5 SHA-1 padding + token). */
    private boolean signedByAcceptedKey(byte[] token, byte[] signature) {
        for (BigInteger[] key : acceptedKeys) {
            byte[] m = new BigInteger(1, signature).modPow(key[1], key[0]).toByteArray();
            if (m.length >= token.length + 16 && m[0] == 1
                    && Arrays.equals(Arrays.copyOfRange(m, m.length - token.length, m.length), token)) {
                return true;
            }
        }
        return false;
    }

    /** Android's public key format: base64 of {len, n0inv, n[len], rr[len], e} little-endian, then " user@host". */
    private static BigInteger[] parseKey(byte[] payload) {
        String text = new String(payload, StandardCharsets.UTF_8).replace("\0", "").trim();
        int space = text.indexOf(' ');
        ByteBuffer b = ByteBuffer.wrap(Base64.getDecoder().decode(space < 0 ? text : text.substring(0, space)))
                .order(ByteOrder.LITTLE_ENDIAN);
        int words = b.getInt();
        b.getInt();
        byte[] modulus = new byte[words * 4];
        for (int i = 0; i < words; i++) {
            int word = b.getInt();
            int at = modulus.length - 4 * (i + 1);
            modulus[at] = (byte) (word >>> 24);
            modulus[at + 1] = (byte) (word >>> 16);
            modulus[at + 2] = (byte) (word >>> 8);
            modulus[at + 3] = (byte) word;
        }
        b.position(b.position() + words * 4);
        return new BigInteger[] {new BigInteger(1, modulus), BigInteger.valueOf(b.getInt())};
    }

    private static Message read(DataInputStream in) throws IOException {
        byte[] header = new byte[24];
        try {
            in.readFully(header);
        } catch (java.io.EOFException e) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        Message m = new Message();
        m.command = b.getInt();
        m.arg0 = b.getInt();
        m.arg1 = b.getInt();
        m.payload = new byte[b.getInt()];
        in.readFully(m.payload);
        return m;
    }

    private static void write(OutputStream out, int command, int arg0, int arg1, byte[] payload) throws IOException {
        int checksum = 0;
        for (byte x : payload) checksum += x & 0xff;
        ByteBuffer b = ByteBuffer.allocate(24 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(command).putInt(arg0).putInt(arg1).putInt(payload.length).putInt(checksum).putInt(~command).put(payload);
        out.write(b.array());
        out.flush();
    }
}
