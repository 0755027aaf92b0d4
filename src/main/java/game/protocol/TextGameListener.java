/*
 * Callbacks that TextProtocolHandler.handleMessage invokes, one per recognised prefix. Identifiers
 * are passed on as raw substrings of the message rather than as parsed numbers.
 */
package game.protocol;

import java.util.List;
import java.util.Map;

import app.model.Category;
import io.LineReader;

import org.json.JSONException;

/**
 * Interface con los métodos que la clase TextProtocolHandler invoca
 * al decodificar mensajes.
 * 
 * 
 */
public interface TextGameListener {

	void onGameResult(Map<String, Integer> mapPuntajes, List<String> ganadores, boolean finJuego);

	void onAid(String idUsuario) throws JSONException;

	void onNewReview(String idOpcion, String idJuego, Category category);

	/**
	 * Receives 0 when the text after the tag is not a number.
	 */
	void onCardInfo(int idCarta);

	/**
	 * idEstado is the single digit after the tag; idJugador is the rest of the message.
	 */
	void onVictory(int idEstado, String idJugador);

	/**
	 * For example, "STARA1xyz" gives pareja "A", aux true and firulete "xyz".
	 */
	void onStart(String pareja, boolean aux, String firulete);

	void onApprove(String idAprobacion);

	void onOpen();

	void onCategoryMap(String idNuevoJuego, Map<Category, String> categoryMap);

	/**
	 * The list skips empty entries, so an empty payload gives an empty list.
	 */
	void onCategories(List<Category> lista);

	void onTimerCancel(String idJugador);

	void onTimerMessage(String idJugador);

	void onSale(String idJuego);

	void onTimer(Integer tiempoActual);

	void onEstimate(String idFirulete, Integer estimado);

	void onDisconnect(String idJugador);

	void onOldReview(String idOpcion, String idJuegoAntiguo, Category category);

	void onConnect(String id) throws JSONException;

	void setSession(LineReader sesion);
	
}
