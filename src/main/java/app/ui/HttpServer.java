/*
 * Holds state for a small HTTP server: a main-thread Handler, a volatile running flag visible
 * across threads, and the listening socket. Its helpers read request lines byte by byte and write
 * a complete 200 response.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;

public final class HttpServer {
    public final StringCallback host;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public volatile boolean running;
    public ServerSocket serverSocket;

    public HttpServer(DismissingCallback host) {
        this.host = host;
    }

    /** Reads one line terminated by '\n', dropping '\r'; returns null at end of stream. */
    public static String readLine(BufferedInputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int read;
        while ((read = input.read()) != -1 && read != '\n') {
            if (read != '\r') {
                output.write(read);
            }
        }
        // An empty line returns an empty string, while end of stream with nothing read returns
        // null, so callers can tell the blank header line from a closed connection.
        if (read == -1 && output.size() == 0) {
            return null;
        }
        return new String(output.toByteArray(), "UTF-8");
    }

    public static void writeResponse(OutputStream output, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        // Content-Length counts UTF-8 bytes, not characters, so non-ASCII bodies are framed right;
        // e.g. the body "é" gives length 2.
        String header = "HTTP/1.1 200 OK\r\nContent-Type: " + contentType
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        output.write(header.getBytes("US-ASCII"));
        output.write(bytes);
    }
}
