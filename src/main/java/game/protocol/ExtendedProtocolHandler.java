/*
 * Passes incoming data on to an ExtendedListener. The final-score message is decoded with the
 * inherited parseGameResult, while the three session methods hand their arguments straight
 * through. setListener must be called first, since every forward method dereferences the listener
 * field.
 */
package game.protocol;

import java.util.List;
import java.util.Map;

import app.net.ClientHandler;
import app.net.SocketServer;
import io.LineReader;
import io.LineWriter;

import twitter4j.JSONException;

public class ExtendedProtocolHandler extends BaseProtocol {

	protected ExtendedListener listener;

	/**
	 * Si el mensaje trae los puntajes finales, los decodifica y los entrega al listener.
	 * 
	 * @param message
	 * @param cliente
	 * @throws JSONException
	 */
	public void forwardGameResult(String message, ClientHandler cliente) throws JSONException {
		// Messages with any other prefix are ignored. parseGameResult skips the four-character tag
		// itself.
		if (message.startsWith(BaseProtocol.pointsTag)) {
			Map<String, Object> puntajes = parseGameResult(message);
			// These unchecked casts hold because parseGameResult stores a String-keyed Integer
			// map, a String list and a Boolean under these three keys.
			listener.onGameResult((Map<String, Integer>) puntajes.get("mapPuntajes"),
					(List<String>) puntajes.get("ganadores"), (Boolean) puntajes.get("finJuego"), cliente);
		}
	}

	public void forwardSessionUpdate(SocketServer server, ClientHandler cliente, LineReader sesionJ1,
			LineWriter sesionJ2) throws Exception {
		listener.onSessionUpdate(server, cliente, sesionJ1, sesionJ2);
	}

	public void forwardSessionRequest(SocketServer server, ClientHandler cliente, LineReader sesionJ1,
			LineWriter sesionJ2) throws Exception {
		listener.onSessionRequest(server, cliente, sesionJ1, sesionJ2);
	}

	public void forwardSessionNotice(SocketServer server, ClientHandler cliente) {
		listener.onSessionNotice(server, cliente);
	}

	public void setListener(ExtendedListener oyente) {
		this.listener = oyente;
	}

}
