/*
 * Callbacks that ExtendedProtocolHandler forwards to: decoded final scores, plus three session
 * events carrying the server, the client handler and, for two of them, a reader/writer pair.
 */
package game.protocol;

import java.util.List;
import java.util.Map;

import app.net.ClientHandler;
import app.net.SocketServer;
import io.LineReader;
import io.LineWriter;

public interface ExtendedListener {
	
	/**
	 * Player ids and winners arrive as strings, as produced by BaseProtocol.parseGameResult.
	 */
	void onGameResult(Map<String, Integer> puntajes, List<String> ganadores, Boolean finJuego, ClientHandler cliente);

	void onSessionRequest(SocketServer server, ClientHandler cliente, LineReader sesionJ1, LineWriter sesionJ2) throws Exception;

	void onSessionNotice(SocketServer server, ClientHandler cliente);

	void onSessionUpdate(SocketServer server, ClientHandler cliente, LineReader sessionJ1, LineWriter sessionJ2) throws Exception;

}
