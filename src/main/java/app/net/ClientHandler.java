/*
 * Serves one accepted socket on the server side. run opens a buffered line reader and a print
 * writer on the socket, lets the protocol dispatcher exchange the session update and then the
 * session request over them, and then passes each further line to the dispatcher as a game result
 * before broadcasting it through the server. The read loop ends when the stream returns null or
 * when anything throws, and both paths reach the catch block, which closes the socket and asks the
 * server to remove this handler. The identity and score fields are plain accessors, and the server
 * ignores a handler whose name is null.
 */
package app.net;

import io.BufferedLineReader;
import io.LineReader;
import io.LineWriter;
import io.PrintLineWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

import game.protocol.ExtendedProtocolHandler;

public class ClientHandler implements Runnable {
    protected Socket socket;
    protected String clientId;
    protected String name;
    protected String address;
    protected String alias;
    protected int port;
    /* Points, wins and photo url of the player, kept by the host across the session. */
    protected int points;
    protected int wins;
    protected String photo;
    protected game.protocol.ExtendedProtocolHandler dispatcher;
    protected SocketServer server;
    /**
     * These fields are public and are assigned only inside run, so they stay null until the
     * handler thread has started.
     */
    public io.LineWriter writer;
    public io.LineReader reader;

    public ClientHandler(SocketServer server, Socket socket,
            ExtendedProtocolHandler dispatcher) {
        super();
        this.socket = socket;
        this.server = server;
        this.dispatcher = dispatcher;
    }

    protected LineReader createReader(Socket socket) throws IOException {

        InputStreamReader reader = new InputStreamReader(socket.getInputStream());
        // The buffer size is the mutable static shared with the client side, 512 unless it has
        // been changed.
        return new BufferedLineReader(new BufferedReader(reader,
                SocketClient.bufferSize));

    }

    @Override
    public void run() {
        try {

            String message = null;

            reader = createReader(socket);

            writer = createWriter(socket);

            // Both session exchanges run before the loop, so whatever they read from reader is
            // never treated as a game result or broadcast.
            dispatcher.forwardSessionUpdate(server, this, reader, writer);

            dispatcher.forwardSessionRequest(server, this, reader, writer);

            while ((message = reader.readLine()) != null) {
                dispatcher.forwardGameResult(message, this);

                // The line goes to every client in the server table, including this sender if it
                // was added.
                server.broadcast(message);

            }
            // A null line means the peer closed the stream, and throwing here sends that normal
            // end through the same cleanup as an error.
            throw new Exception("null recibido");
        } catch (Exception exc) {
            exc.printStackTrace();
            try {
                socket.close();
            } catch (IOException exc2) {
                exc2.printStackTrace();
            }
            server.removeClient(this);
        }

    }

    public String getAlias() {
        return alias;
    }

    public String getId() {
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

    public void setId(String id) {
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

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getWins() {
        return wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

}
