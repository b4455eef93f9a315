/*
 * Wraps a WebSocket connection that offers one sub-protocol in its handshake and sends extra
 * headers with it, and hands every socket event to a Listener on the main thread. The caller
 * builds it, calls connect to open the socket, send to write text, and disconnect to close it.
 */
package com.pellazo.common;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.extensions.IExtension;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;

/**
 * A WebSocket client for the web page's chat: it speaks the given sub-protocol and reports to its
 * Listener on the main thread, where the page's WebView lives.
 */
public class ChatSocketClient {
    /**
     * Callbacks for the socket's events; each one runs on the main thread through the handler.
     */
    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final URI uri;
    private final String protocol;
    private final Listener listener;
    private final Map<String, String> headers;
    /**
     * Bound to the main looper, so posting to it moves each event off the socket's own thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until connect is called; each call to connect replaces it with a new client.
     */
    private WebSocketClient socket;

    public ChatSocketClient(URI uri, String protocol, Listener listener, Map<String, String> headers) {
        this.uri = uri;
        this.protocol = protocol;
        this.listener = listener;
        this.headers = headers;
    }

    public Listener getListener() {
        return listener;
    }

    public WebSocketClient GetSocket() {
        return socket;
    }

    public void connect() {
        // The handshake offers no extensions and exactly one sub-protocol, the one given to the
        // constructor.
        Draft_6455 draft = new Draft_6455(Collections.<IExtension>emptyList(),
                Collections.<IProtocol>singletonList(new Protocol(protocol)));
        socket = new WebSocketClient(uri, draft, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                handler.post(() -> listener.onConnect());
            }

            @Override
            public void onMessage(String message) {
                handler.post(() -> listener.onMessage(message));
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // The bytes from position to limit are copied out now, so the posted callback gets
                // its own array and does not read the buffer later.
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                handler.post(() -> listener.onMessage(data));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Whether the close came from the server is dropped; the listener gets only the
                // code and the reason.
                handler.post(() -> listener.onDisconnect(code, reason));
            }

            @Override
            public void onError(Exception ex) {
                handler.post(() -> listener.onError(ex));
            }
        };
        // Returns at once; onOpen, or onError and onClose, come later from the client's own
        // thread.
        socket.connect();
    }

    public void disconnect() {
        // Before connect there is no socket, and this does nothing.
        if (socket != null) {
            socket.close();
        }
    }

    public void send(String text) {
        // Text sent while the socket is missing or not open is dropped without notice.
        if (socket != null && socket.isOpen()) {
            socket.send(text);
        }
    }
}
