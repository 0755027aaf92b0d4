package game.protocol;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import app.game.CategoryWord;
import app.game.Card;
import app.game.FaceInfo;
import app.game.GameResponse;
import app.game.GameSummary;
import app.game.PointsEntry;
import app.game.RoundStats;
import app.game.WordItem;
import app.model.Category;
import app.model.Player;
import io.LineReader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import twitter4j.JSONArray;
import twitter4j.JSONException;

/** 
 *  Clase que codifica y decodifica informacion de la sesion entre el cliente y servidor.
 *  El envio y recepcion de informacion se hace utilizando algun tipo de lenguaje 
 *  en especifico, en este caso es JSON.
 * 
 *  Nota: cada mensaje que se codifica tiene como prefijo del mensaje, una 
 *        constante previamente definida, para distinguir que tipo de mensaje es.
 *  Nota: esta clase posee metodos similares a la clase TextProtocolHandler
 *  Ejemplo de uso:
 *          // codificar algon mensaje
 *          JsonProtocolHandler.encodePlayerSummaries(...)
 *          // decodificar mensaje
 *          JsonProtocolHandler p = new JsonProtocolHandler();
 *          while(true) {
 *          ...
 *          String message = // un mensaje
 * 			p.handleMessage(message);
 *			...
 *			}
 *  
 */

public class JsonProtocolHandler extends BaseProtocol implements MessageHandler {
	
	/** constantes necesarias para los metodos de la clase */
	protected static String clientConfigTag = "CLCX";   // prefijo
	/**
	 * Every prefix is exactly four characters, because the decoder reads the payload from index 4.
	 * These prefixes must also differ from the BaseProtocol tags, or one branch would hide
	 * another.
	 */
	protected static String chatTag = "CHAT";           // prefijo
	protected static String tableStateTag = "TSTR";     // prefijo
	protected static String intervalTag = "INTS";       // prefijo
	protected static String deleteTag = "SDEL";         // prefijo
	protected static String inviteTag = "INVI";         // prefijo
	protected static String updateTag = "JUPD";         // prefijo
	protected static String kickTag = "JKIC";           // prefijo
	/**
	 * Shared by the decoding branches. The static encoders create their own instance instead,
	 * because they cannot reach this field.
	 */
	protected Gson gson = new Gson(); // convierte objetos en JSON y viceversa
	/** interfaz que recibe los mensajes decodificados */
	protected JsonGameListener listener;
	
	/**
	 *  Metodo que codifica informacion de texto
	 *  
	 *  @param idCliente    identificador del cliente
	 *  @param mensaje      mensaje a codificar
	 *  @return String con la informacion codificada y el prefijo respectivo
	 */
	public static String encodeChat(Integer idCliente, String mensaje) {
		// A null id or message is written as JSON null. The decoder's getInt and getString would
		// then fail on it.
		JsonObject json = new JsonObject();
		json.addProperty("id", idCliente);
		json.addProperty("msj", mensaje);
		return JsonProtocolHandler.chatTag + json; // CHAT + "{id, msj}" 
	}

	/**
	 *   Metodo que codifica un objeto RoundStats.
	 *   
	 *   @param rondas    objeto RoundStats a codificar.
	 *   @return String con el mensaje codificado en JSON y con
	 *           el prefijo respectivo.
	 */
	public static String encodeClientInfo(RoundStats rondas) {
		Gson gson = new Gson(); // objeto para convertir rondas en JSON
		return BaseProtocol.clientInfoTag + gson.toJson(rondas); // CLIV + JSON(rondas)
	}
	
	/**
	 *  Metodo que codifica cartas.
	 *  
	 *  @param jugadorEnfrentado  identificador del jugador enfrentado
	 *  @param puntajes           una lista de cartas.
	 *  @return String con la informacion codificada en JSON
	 *          y el prefijo respectivo.
	 */
	public static String encodeScores(Integer jugadorEnfrentado, List<Card> puntajes) {
		// The card list is serialized to a string first and then stored as a string property, so
		// "ps" holds escaped JSON text rather than a nested array.
		Gson gson = new Gson(); // objeto para convertir cartas en JSON
		JsonObject json = new JsonObject();
		json.addProperty("id", jugadorEnfrentado);
		json.addProperty("ps", gson.toJson(puntajes)); // el String en formato JSON
		// The payload goes under DELW, so the DELW branch of TextProtocolHandler would split it as
		// delimited text. The JSON decoder in this class has no DELW branch.
		return BaseProtocol.deleteWordTag + json; // DELW + "{jugadorEnfrentado, JSON(puntajes)}"
	}
	
	/**
	 *  Metodo que dado un objeto invitacion (FaceInfo), codifica dicho
	 *  objeto a un mensaje en JSON.
	 *  
	 *  @param  invitacion objeto de tipo invitacion.
	 *  @return String con el mensaje codificado en JSON.
	 */
	public static String encodeInvite(FaceInfo invitacion) {
		Gson gson = new Gson(); // objeto para convertir invitacion en JSON
		return inviteTag + gson.toJson(invitacion); // INVI + "invitacion" 
	}
	
	/**
	 *  Metodo que codifica en JSON una actualizacion de un jugador.
	 *  
	 *  @param jugador     identificador del jugador
	 *  @param juegoA      objeto de tipo Jugador(Player)
	 *  @return String con el mensaje codificado en JSON y con el prefijo respectivo.
	 */
	public static String encodeUpdate(Integer jugador, Player juegoA) {
		// The update is carried in a WordItem so the JUPD branch can read it back as a WordItem.
		WordItem word = new WordItem();
		word.setWordId(jugador);
		// A null player id stays null. Otherwise it goes through int, so a value outside the int
		// range would wrap.
		word.setOptionId(juegoA.getId() != null ? Long.valueOf(juegoA.getId().intValue()) : null);
		word.setImageFile(juegoA.getFoto());
		word.setWord(juegoA.getNombre());
		Gson gson = new Gson(); // objeto para convertir una actualizacion en JSON
		return updateTag + gson.toJson(word); // JUPD + "juego" 
	}
	
	/**
	 *  Metodo que codifica una nueva revision.
	 *  
	 *  @param idRevision      identificador de revision
	 *  @param idAutor
	 *  @param descripcion
	 *  @return String con la informacion en JSON y el prefijo respectivo.
	 */
	public static String encodeNewReview(Integer idRevision, Integer idAutor, Category descripcion) {
		Gson gson = new Gson(); // objeto para convertir la categoria en JSON
		JsonObject json = new JsonObject();
		json.addProperty("cor", idRevision);
		json.addProperty("cdo", idAutor);
		// The category is nested as a JSON string. The decoder reads it back with getString and
		// then parses it with Gson, and the two must stay symmetric.
		json.addProperty("cat", gson.toJson(descripcion, Category.class));
		return BaseProtocol.reviewNewTag + json; // REVN + "{cor, cdo, JSON(categoria)}"
	}
	
	/**
	 *  Metodo que codifica una revision anterior.
	 *  
	 *  @param idRevision
	 *  @param idAutor
	 *  @param descripcion
	 *  @return String codificado en JSON y con el prefijo respectivo.
	 */
	public static String encodeOldReview(Integer idRevision, Integer idAutor, Category descripcion) {
		Gson gson = new Gson(); // objeto para convertir la categoria en JSON
		JsonObject json = new JsonObject();
		json.addProperty("cor", idRevision);
		json.addProperty("cdo", idAutor);
		json.addProperty("cat", gson.toJson(descripcion, Category.class));
		return BaseProtocol.reviewOldTag + json; // REVO + "{cor, cdo, JSON(categoria)}"
	}
	
	/**
	 *  Metodo que codifica una lista de CategoryWord.
	 *  
	 *  @param listaCategorias   una lista de categorias a codificar.
	 *  @return String con el mensaje codificado en JSON y con el prefijo respectivo.
	 */
	public static String encodePlayerSummaries(List<CategoryWord> listaCategorias) {
		Gson gson = new Gson(); // objeto para convertir la lista en JSON
		// This goes under the TIMV prefix even though the payload is a CategoryWord list. The TIMV
		// branch decodes the same list type.
		return BaseProtocol.timerValueTag + gson.toJson(listaCategorias); // TIMV + "categorias" 
	}		
	
	/**
	 *  Metodo que decodifica un mensaje segun su prefijo y lo entrega al listener.
	 *  Las excepciones se relanzan sin envolver.
	 */
	public void handleMessage(String message) {
		// Any failure below, including a null message, a bad number or a short payload, reaches
		// the caller unwrapped through rethrow.
		try {
			if (message == null) throw new Exception("Mensaje null"); // el mensaje es null
			
			// Branches are tried in order and the first matching prefix wins. Since every prefix
			// has four characters, no prefix can shadow another.
			if (message.startsWith(BaseProtocol.saleTag)) {
				listener.onSale(Integer.parseInt(message.substring(4))); // se decodifica el mensaje recibio
			}
			else if (message.startsWith(BaseProtocol.startTag)) {
				// The payload is read from index 5, one character past the prefix. It must split
				// into at least five fields, or the index error is rethrown. Field 1 is true only
				// when it is exactly "1".
				String substr = message.substring(5);
				String[] parr = substr.split(BaseProtocol.splitPattern);
				listener.onStart(parr[0], "1".equals(parr[1]), Integer.parseInt(parr[2]), Integer.parseInt(parr[3]), Integer.parseInt(parr[4])); 
			}
			else if (message.startsWith(JsonProtocolHandler.chatTag)) {
				// The payload must be a JSON object with an int "id" and a string "msj", which is
				// what encodeChat produces.
				String substr = message.substring(4);
				JSONObject json = new JSONObject(substr);
				listener.onChat(json.getInt("id"), json.getString("msj"));
			}
			else if (message.startsWith(JsonProtocolHandler.tableStateTag)) {
				listener.onTableState(Integer.parseInt(message.substring(4)), true); 
			}
			else if(message.startsWith(JsonProtocolHandler.intervalTag)) {
				// Only the prefix matters here; anything after INTS is ignored.
				listener.onReset(); 
			}
			else if(message.startsWith(BaseProtocol.reviewOldTag)) {
				String substr = message.substring(4);
				JSONObject json = new JSONObject(substr);
				// "cat" must be a string holding Category JSON, as written by encodeOldReview, not
				// a nested object.
				listener.onOldReview(json.getInt("cor"), json.getInt("cdo"), gson.fromJson(json.getString("cat"), Category.class));
			}
			else if (message.startsWith(BaseProtocol.reviewNewTag)) {
				String substr = message.substring(4);
				JSONObject json = new JSONObject(substr);
				listener.onNewReview(json.getInt("cor"), json.getInt("cdo"), gson.fromJson(json.getString("cat"), Category.class));
			}
			else if(message.startsWith(BaseProtocol.reviewApproveTag)) {
				listener.onApprove(Integer.parseInt(message.substring(4))); 
			}
			else if(message.startsWith(BaseProtocol.timerMessageTag)) {
				listener.onTimerMessage(Integer.parseInt(message.substring(4))); 
			}
			else if(message.startsWith(BaseProtocol.timerValueTag)) {
				String substr = message.substring(4);
				// The TypeToken keeps the element type, so Gson returns CategoryWord objects and
				// not maps.
				Type tipo = new TypeToken<List<CategoryWord>>() {}.getType();
				List<CategoryWord> playerSummaries = gson.fromJson(substr, tipo);
				listener.onTimerValues(playerSummaries);
			}
			else if(message.startsWith(JsonProtocolHandler.deleteTag)) {
				GameSummary gameSummary = gson.fromJson(message.substring(4), GameSummary.class);
				listener.onDeleteItem(gameSummary);
			}
			else if (message.startsWith(BaseProtocol.pointsTag)) { 
				// The keys and value types below match the ones put in by this class's override of
				// parseGameResult.
				Map<String, Object> puntajes = parseGameResult(message);
				listener.onGameResult((Map<Integer, Integer>) puntajes.get("mapPuntajes"), (List<Integer>) puntajes.get("ganadores"), (Boolean) puntajes.get("finJuego"));
			}
			else if (message.startsWith(BaseProtocol.estimateTag)) {
				String substr = message.substring(4);
				String[] parr = substr.split(BaseProtocol.splitPattern);
				// The payload is "id,estimate". Both fields must be integers; a missing second
				// field causes an index error.
				listener.onEstimate(Integer.parseInt(parr[0]), Integer.valueOf(parr[1]));
			}
			else if (message.startsWith(BaseProtocol.aidTag)) {
				listener.onAid(message.substring(4));
			}
			else if (message.startsWith(BaseProtocol.disconnectTag)) {
				// Index 4 holds a single digit passed as the second argument, and the rest is the
				// player id. For example, "DCNX342" gives onDisconnect(42, 3).
				listener.onDisconnect(Integer.parseInt(message.substring(5)), Integer.parseInt(message.substring(4,5)));
			}
			else if(message.startsWith(BaseProtocol.connectTag)) {
				listener.onConnect(gson.fromJson(message.substring(4), WordItem.class));
			}
			else if(message.startsWith(BaseProtocol.clientInfoTag)) {
				String substr = message.substring(4);
				listener.onClientInfo(gson.fromJson(substr, RoundStats.class));
			}
			else if(message.startsWith(JsonProtocolHandler.clientConfigTag)) {
				String substr = message.substring(4);
				listener.onClientConfig(gson.fromJson(substr, GameResponse.class));
			}
			else if(message.startsWith(BaseProtocol.joinConfigTag)) {
				listener.onJoinConfig(Integer.parseInt(message.substring(4))); 
			}
			else if(message.startsWith(JsonProtocolHandler.updateTag)) {
				listener.onUpdate(gson.fromJson(message.substring(4), WordItem.class)); 
			}
			else if(message.startsWith(JsonProtocolHandler.kickTag)) {
				String substr = message.substring(4);
				listener.onKick(gson.fromJson(substr, PointsEntry.class));
			}
		} catch (Exception e) {
			// The compiler infers rethrow's type parameter as unchecked, so checked exceptions
			// pass through without a throws clause.
			throw rethrow(e);
		}
		
	}

	/**
	 * The unchecked casts in the PUNR branch depend on this method's value types.
	 */
	@SuppressWarnings("unchecked")
	@Override
	/**
	 * Metodo que extrae un mapa con las puntuaciones de un juego,
	 * y al mismo tiempo crea una lista de identificadores de jugadores
	 * que ganaron el juego.
	 * 
	 *  @param message mensaje a decodificar
	 *  @return mapa de puntuaciones y lista de identificadores (ganadores)
	 */
	protected Map<String, Object> parseGameResult(String message) throws JSONException {
		// The payload must be a three-element array: a score object, a winners array and a
		// boolean. Otherwise a JSONException is thrown.
		JSONArray arr = new JSONArray(message.substring(4));
		twitter4j.JSONObject puntajes = arr.getJSONObject(0);
		JSONArray ganadores = arr.getJSONArray(1);
		boolean finJuego = arr.getBoolean(2);
		Map<Integer, Integer> mapPuntajes = new HashMap<Integer, Integer>();
		Iterator<?> keys = puntajes.keys();
		while (keys.hasNext()) {
			// Every score key must be an integer string. For example, {"5":10} becomes 5→10, while
			// a non-numeric key throws NumberFormatException.
			String key = (String) keys.next();
			mapPuntajes.put(Integer.parseInt(key), puntajes.getInt(key));
		}
		List<Integer> listaGanadores = new ArrayList<Integer>();
		for (int i = 0; i < ganadores.length(); i++) {
			// Winners must be integers here, unlike the base version, which reads them as strings.
			listaGanadores.add(ganadores.getInt(i));
		}
		Map<String, Object> response = new HashMap<String, Object>();
		response.put("finJuego", finJuego);
		response.put("mapPuntajes", mapPuntajes);
		response.put("ganadores", listaGanadores);
		return response;
	}	
	
	/**
	 *   Metodo que codifica la aprobacion de una revision.
	 *   
	 *   @param   id identificador
	 *   @return  String codificado.
	 */
	public static String encodeApprove(Integer id) {
		// A null id is encoded as the text "null", which would then fail Integer.parseInt in the
		// REVA branch.
		return BaseProtocol.reviewApproveTag + id; 
	}
	
	public static String encodeKick(Integer id) {
		// This sends plain text after JKIC, but the JKIC branch parses the payload as PointsEntry
		// JSON.
		return kickTag + id;
	}
	
	/**
	 * Metodo que crea un mensaje sobre una estimacion, 
	 * al mismo tiempo el mensaje es debidamente codificado.
	 * 
	 *  @param id  identificador de estimacion
	 *  @param estimate 
	 *  @return String con la informacion codificada
	 */
	public static String encodeEstimate(Integer id, int estimate) {
		// The delimiter is not escaped here, because both fields are numbers.
		return BaseProtocol.estimateTag + id + BaseProtocol.delimiter + estimate;
	}
	
	/**
	 * Metodo que crea un mensaje SALE con el identificador dado.
	 * 
	 *  @param id  identificador
	 *  @return String con la informacion codificada
	 */
	public static String encodeSale(Integer id) {
		return BaseProtocol.saleTag + id; // SALE + "id"
	}
	
	/**
	 * Metodo que pasa la sesion al listener.
	 * 
	 *  @param session la sesion de juego
	 */
	public void setSession(LineReader session) {
		// Requires setListener to have been called first, or this throws NullPointerException.
		listener.setSession(session);
	}

	/**
	 * Metodo que dado un objeto escuchador, lo asigna.
	 * 
	 *  @param oyente objeto que recibe los mensajes decodificados
	 */
	public void setListener(JsonGameListener oyente) {
		this.listener = oyente;
	}

	/** Relanza la excepcion sin envolverla, aunque sea comprobada. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased at runtime, so the original exception is thrown as it is.
		// The declared return type only lets callers write "throw rethrow(e)".
		throw (T) thrown;
	}
	
}
