/*
 * Server side that hosts ClientHandlers. start runs the subclass's listen on a new accept thread,
 * and failures from it reach the listener unless the server has stopped, with a BindException
 * reported as a port already in use. Handlers are kept both in a name-keyed concurrent map and in
 * a list, and the synchronized add, remove and broadcast methods keep the two together. stop
 * closes every client socket and interrupts the accept thread, and protocol notices go through
 * protocolHandler, whose listener is set by addMessageHandler.
 */
package app.net;

import app.game2.ClientException;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import game.protocol.ExtendedListener;

public abstract class SocketServer {

    protected ConnectionListener listener;
    /* Tabla de clientes. */
    protected Map<String, ClientHandler> clients = new ConcurrentHashMap<String, ClientHandler>();
    /* Lista de manejadores de cliente. */
    protected List<ClientHandler> handlers = new ArrayList<ClientHandler>();
    /* Contador para generar identificadores. */
    protected Integer counter = 1;
    protected boolean stopped = false;
    protected game.protocol.ExtendedProtocolHandler protocolHandler = new game.protocol.ExtendedProtocolHandler();
    protected Runnable acceptor = new Runnable() {
        @Override
        public void run() {
            try {
                listen();
            } catch (BindException bindExc) {
                notifyError(new ClientException(
                        "Puerto en uso, no se pudo crear la sala."));
            } catch (Exception exc) {
                exc.printStackTrace();
                notifyError(exc);
            }
        }
    };
    /* A thread runs once, so each start() runs the acceptor on a new one. */
    protected Thread acceptThread = new Thread(acceptor);

    public synchronized void addClient(ClientHandler handler) {
        if (handler.getName() == null) {
            return;
        }
        // A second handler with the same name replaces the first in the map, while both stay in
        // the list.
        clients.put(handler.getName(), handler);
        handlers.add(handler);
    }

    public synchronized Integer nextId() {
        return counter++;
    }

    public synchronized void broadcast(String msg) {
        for (ClientHandler handler : clients.values()) {
            handler.writer.println(msg);
            handler.writer.flush();
        }
    }

    public synchronized void removeClient(ClientHandler handler) {
        if (handler.getName() == null) {
            return;
        }
        // Only this handler's own entry leaves the table, so a newer client under the same name
        // stays. The session notice is sent only for a client that was added, so a repeated
        // removal sends nothing.
        clients.values().remove(handler);
        if (handlers.remove(handler)) {
            protocolHandler.forwardSessionNotice(this, handler);
        }
    }

    public void start() {
        stopped = false;
        acceptThread = new Thread(acceptor);
        acceptThread.start();
    }

    public void stop() {
        stopped = true;
        // Handlers are not removed here; closing a socket makes that handler's run end in its
        // catch block, which calls removeClient.
        for (ClientHandler handler : clients.values()) {
            try {
                handler.socket.shutdownInput();
                handler.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        acceptThread.interrupt();
    }

    protected abstract void listen() throws Exception;

    public Collection<ClientHandler> getClients() {
        // The returned collection is the map's live values view rather than a copy, so it reflects
        // later additions and removals.
        return clients.values();
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void addMessageHandler(ExtendedListener listener) {
        protocolHandler.setListener(listener);
    }

    protected void notifyError(Exception exception) {
        // Errors are dropped once stop has run, so the failures that shutdown causes are not
        // reported.
        if (stopped == false && listener != null) {
            listener.onError(exception);
        }

    }

}
