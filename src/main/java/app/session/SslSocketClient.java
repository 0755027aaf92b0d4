/*
 * SocketClient that opens a TLS socket to a settable host and port, using key and trust managers
 * from TlsCertificates and a JsonProtocolHandler for messages.
 */
package app.session;

import app.core.TlsCertificates;
import app.net.SocketClient;
import game.protocol.JsonProtocolHandler;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class SslSocketClient extends SocketClient {

    private String host;
    private Integer port;

    public SslSocketClient(String host, Integer port) {
        super(null, new JsonProtocolHandler());
        this.host = host;
        this.port = port;
    }

    /**
     * Always reports not ready, whatever the socket state.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    /**
     * Builds a fresh SSLContext on every call and runs the handshake at once, so certificate
     * failures surface here instead of on the first read or write; setHost and setPort only affect
     * the next call.
     */
    @Override
    protected void reconnect() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(TlsCertificates.keyManagers, TlsCertificates.trustManagers, null);
            this.socket = context.getSocketFactory().createSocket(this.host, this.port);
            ((SSLSocket) socket).startHandshake();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    // Rethrows the original exception unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
