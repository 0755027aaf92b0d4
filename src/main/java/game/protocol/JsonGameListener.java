package game.protocol;

import java.util.List;
import java.util.Map;

import app.game.CategoryWord;
import app.game.GameResponse;
import app.game.GameSummary;
import app.game.PointsEntry;
import app.game.RoundStats;
import app.game.WordItem;
import app.model.Category;
import io.LineReader;

import org.json.JSONException;

/**
 * Interface que contiene los metodos
 * para recibir mensajes codificados 
 * en base a JSON.
 * 
 * Nota: para emplearlo ver la clase JsonProtocolHandler.
 */
public interface JsonGameListener {

	/***
	 * Metodo que recibe la sesion.
	 * 
	 *  @param session   la sesion. 
	 */
	void setSession(LineReader session);

	/***
	 *  Metodo que lee un mapa con los puntajes de los juegos.
	 *  
	 *  @param puntajes    El mapa con los puntajes.
	 *  @param ganadores   La lista de identificadores con los ganadores.
	 *  @param finJuego    Verificacion si se acabo el juego o no.
	 */
	void onGameResult(Map<Integer, Integer> puntajes, List<Integer> ganadores, boolean finJuego);

	/***
	 *  Metodo que lee una conversacion o chat.
	 *  
	 *  @param idUsuario   id del usuario. 
	 *  @param mensaje     mensaje en el chat.
	 */
	void onChat(Integer idUsuario, String mensaje);

	/***
	 *  Leer un mensaje.
	 *  
	 *  @param message     mensaje del usuario (string). 
	 *  @throws JSONException lanza un error cuando no se lee un json válido
	 */
	void onAid(String message) throws JSONException;

	/***
	 *  Leer una revision anterior.
	 *  
	 *  @param idOpcion      opcion.
	 *  @param idJuegoDobx   id del juego.
	 *  @param clave         categoria.
	 */
	void onOldReview(Integer idOpcion, Integer idJuegoDobx, Category clave);

	/***
	 *  Metodo que recibe el estado de la tabla. 
	 *  
	 *  @param jugadores      valor entero recibido.
	 *  @param idUltimoJuego  valor booleano recibido.
	 */
	void onTableState(int jugadores, boolean idUltimoJuego);

	/***
	 * Metodo que recibe un mensaje SALE. 
	 * 
	 *  @param idJuego identificador del juego.
	 */
	void onSale(Integer idJuego);

	/***
	 * Metodo que recibe una desconexion.
	 * 
	 *  @param idJugador      identificador del jugador.
	 *  @param idUltimoJuego  digito que sigue al prefijo.
	 */
	void onDisconnect(Integer idJugador, int idUltimoJuego);

	/***
	 * Metodo que lee el valor estimado de un juego.
	 * 
	 *  @param idJugador identificador del jugador.
	 *  @param estimado  el valor estimado del juego.
	 */
	void onEstimate(Integer idJugador, Integer estimado);

	/***
	 * Metodo que lee la informacion de cofiguracion de un cliente.
	 * 
	 *  @param info configuracion del cliente
	 */
	void onClientConfig(GameResponse info);

	/**
	 * Metodo que recibe la configuracion de un juego.
	 * 
	 * @param valor
	 */
	void onJoinConfig(int valor);

	/**
	 * Metodo que recibe una revision aprobada.
	 * 
	 * @param idUsuario
	 */
	void onApprove(Integer idUsuario);

	/**
	 * Metodo que recibe una revision nueva.
	 * 
	 * @param idRevision
	 * @param idUsuario
	 * @param categoria
	 */
	void onNewReview(Integer idRevision, Integer idUsuario, Category categoria);

	/**
	 *  Metodo que indentifica un reseteo.  
	 *  
	 */
	void onReset();

	/**
	 *  Metodo que lee los valores de un temporizador (timer).
	 *  
	 *  @param lista  los valores obtenidos por el temporizador.
	 */
	void onTimerValues(List<CategoryWord> lista);

	/**
	 * Metodo que recibe la informacion del cliente.
	 * 
	 *  @param rondas objeto RoundStats recibido.
	 */
	void onClientInfo(RoundStats rondas);

	/**
	 * Metodo que recibe un elemento a eliminar.
	 * 
	 *  @param gameSummary
	 */
	void onDeleteItem(GameSummary gameSummary);

	/**
	 * Metodo que lee un temporizador.
	 * 
	 *  @param idJugador identificador del jugador.
	 */
	void onTimerMessage(Integer idJugador);

	/**
	 * Metodo que da de baja a un usuario de la sesion.
	 * 
	 *  @param entradaPuntaje
	 */
	void onKick(PointsEntry entradaPuntaje);

	/**
	 * Metodo que recibe el inicio de un juego.
	 * 
	 * @param pregunta
	 * @param puntaje
	 * @param confidence
	 * @param valorEstimado
	 * @param secs
	 */
	void onStart(String pregunta, boolean puntaje, Integer confidence, int valorEstimado, int secs);

	/**
	 * Metodo que recibe una actualizacion.
	 * 
	 *  @param wordItem
	 */
	void onUpdate(WordItem wordItem);

	/**
	 * Metodo que recibe la conexion de un cliente.
	 * 
	 *  @param wordItem
	 */
	void onConnect(WordItem wordItem);
	
}
