package app.net;

import f2.BufferedLineReader;
import f2.LineReader;
import f2.LineWriter;
import f2.PrintLineWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

import game.protocol.ExtendedProtocolHandler;

public class ClientHandler implements Runnable {
    protected Socket socket;
    protected int clientId;
    protected String name;
    protected String address;
    protected String alias;
    protected int port;
    protected game.protocol.ExtendedProtocolHandler dispatcher;
    protected SocketServer server;
    public f2.LineWriter writer;
    public f2.LineReader reader;

    public ClientHandler(SocketServer server, Socket socket,
            ExtendedProtocolHandler dispatcher) {
        super();
        this.socket = socket;
        this.server = server;
        this.dispatcher = dispatcher;
    }

    protected LineReader createReader(Socket socket) throws IOException {

        InputStreamReader reader = new InputStreamReader(socket.getInputStream());
        // Uses the same buffer size as SocketClient, so changing SocketClient.bufferSize also
        // affects server-side readers.
        return new BufferedLineReader(new BufferedReader(reader,
                SocketClient.bufferSize));

    }

    @Override
    public void run() {
        try {

            String message = null;

            reader = createReader(socket);

            writer = createWriter(socket);

            // Session update and request run before the message loop, in this order, using the
            // same reader and writer.
            dispatcher.forwardSessionUpdate(server, this, reader, writer);

            dispatcher.forwardSessionRequest(server, this, reader, writer);

            // readLine returns null when the peer closes the stream; every line before that is
            // processed and then rebroadcast to all clients.
            while ((message = reader.readLine()) != null) {
                dispatcher.forwardGameResult(message, this);

                server.broadcast(message);

            }
            // Reaching end of stream goes through the same path as a failure so the socket is
            // closed and the client removed.
            throw new Exception("null recibido");
        } catch (Exception exc) {
            exc.printStackTrace();
            try {
                socket.close();
            } catch (IOException exc2) {
                exc2.printStackTrace();
            }
            // Removal runs after the socket is closed; it does nothing for a client that never
            // received a name.
            server.removeClient(this);
        }

    }

    public String getAlias() {
        return alias;
    }

    public int getId() {
        return clientId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    protected LineWriter createWriter(Socket socket) throws IOException {

        return new PrintLineWriter(new PrintStream(socket.getOutputStream()));

    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setId(int id) {
        this.clientId = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPort(int port) {
        this.port = port;
    }

}
