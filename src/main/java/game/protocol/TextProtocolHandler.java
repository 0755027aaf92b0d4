package game.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.Category;
import io.LineReader;

import twitter4j.JSONArray;

/**
 * Clase que codifica y decodifica informacion durante la sesion del juego en
 * curso.
 * 
 * Nota: cada mensaje que se codifica tiene como prefijo del mensaje, una
 * constante previamente definida, para distinguir que tipo de mensaje es.
 * 
 * Ejemplo de uso:
 * 
 * // codificar algon mensaje texto = TextProtocolHandler.encodeCategories(...);
 * // decodificar mensaje TextProtocolHandler p = new TextProtocolHandler();
 * while(true) { ... String message = // un mensaje p.handleMessage(message); ...
 * }
 * 
 */
public class TextProtocolHandler extends BaseProtocol implements MessageHandler {
	
	/**
	 * Stays null until setListener is called, and every decoding branch dereferences it.
	 */
	protected TextGameListener listener; // componente que recibe los mensajes decodificados

	/**
	 * Dada una lista de categorias, las formatea en un solo string, y las agrega a un
	 * mensaje con un prefijo predefinido por el protocol handler.
	 * 
	 * @param categorias la lista de categorias.
	 */
	public static String encodeCategories(List<Category> categorias) {
		// Each description has its delimiter escaped with a backslash before joining. For example,
		// ["a,b","c"] becomes "CCATa\,b,c".
		StringBuffer categoryMessage = new StringBuffer();
		for (Category categoria : categorias) {
			categoryMessage.append(
					categoria.getDescription().replace(BaseProtocol.delimiter, "\\" + BaseProtocol.delimiter));
			categoryMessage.append(BaseProtocol.delimiter);
		}
		// This drops the trailing delimiter left by the loop. An empty list encodes as the bare
		// tag "CCAT".
		if (categoryMessage.length() > 0) {
			categoryMessage.delete(categoryMessage.length() - 1, categoryMessage.length());
		}
		return BaseProtocol.categoryTag + categoryMessage; // CCAT + "delimiter separated categories"
	}

	/**
	 * Dado un mapa de categorias, las formatea en un solo string, y las agrega a un
	 * mensaje con el prefijo respectivo.
	 * 
	 * @param idOpcion        id del firulete
	 * @param mapaCategorias  mapa de categorias
	 * @return String
	 */
	public static String encodeCategoryMap(String idOpcion, Map<Category, String> mapaCategorias) {
		StringBuffer categoryMapMessage = new StringBuffer();
		// Pairs are written in the map's key order, so the receiver must not depend on order.
		// idOpcion itself is not escaped, so it must not contain the delimiter.
		for (Category categoria : mapaCategorias.keySet()) {
			categoryMapMessage.append(
					categoria.getDescription().replace(BaseProtocol.delimiter, "\\" + BaseProtocol.delimiter));
			categoryMapMessage.append(BaseProtocol.delimiter);
			categoryMapMessage.append(mapaCategorias.get(categoria).replace(BaseProtocol.delimiter,
					"\\" + BaseProtocol.delimiter));
			categoryMapMessage.append(BaseProtocol.delimiter);
		}
		if (categoryMapMessage.length() > 0) {
			categoryMapMessage.delete(categoryMapMessage.length() - 1, categoryMapMessage.length());
		}
		// Layout is id, then description and value pairs. For example, "DELW7,a,x,b,y".
		return BaseProtocol.deleteWordTag + idOpcion + BaseProtocol.delimiter + categoryMapMessage; // DELW +
																									// "idFiruleteOpción,
																									// delimiter
																									// separated
																									// (category,
																									// string) pairs
	}

	/**
	 * Dados los puntajes de todos los jugadores, los convierte en JSON y los
	 * predige de un prefijo antes de enviarlos, seguido de una lista indicando los
	 * jugadores que terminaron en primer lugar, i.e. ganadores, al final de la
	 * partida, y de un valor booleano que indica si se acabó el juego.
	 * 
	 * @param puntajes Special JSON mapa of scores
	 */
	public static String encodeGameResult(Map<String, Integer> puntajes, List<String> ganadores, boolean finJuego) {
		// The org.json-style JSONArray wraps the map as a JSON object and the list as a JSON
		// array, giving a three-element array.
		JSONArray arr = new JSONArray();
		arr.put(puntajes);
		arr.put(ganadores);
		arr.put(finJuego);
		return BaseProtocol.pointsTag + arr.toString(); // PUNR + "[jsonMapaPuntajes, ganadores, finJuego]"
	}

	/**
	 * Decodifica el mensaje segun su prefijo y lo entrega al listener. Los
	 * mensajes con un prefijo desconocido se ignoran; las excepciones se
	 * relanzan sin envolver.
	 * 
	 * @param message String to parse
	 */
	public void handleMessage(String message) {
		// A null message is thrown as an Exception and reaches the caller unwrapped.
		try {
			if (message == null)
				throw new Exception("Mensaje null");
			if (message.startsWith(BaseProtocol.saleTag)) {
				listener.onSale(message.substring(4));
			} else if (message.startsWith(BaseProtocol.openTag)) {
				listener.onOpen();
			} else if (message.startsWith(BaseProtocol.startTag)) {
				// The layout is fixed width: index 4 is a single pareja character, index 5 is the
				// flag, and the rest is firulete. For example, "STARx1abc" gives ("x", true,
				// "abc"). A message shorter than 6 characters throws.
				listener.onStart(message.substring(4).substring(0, 1), "1".equals(message.substring(5).substring(0, 1)),
						message.substring(6));
			} else if (message.startsWith(BaseProtocol.reviewOldTag)) {
				// The split ignores escaped delimiters, so an escaped description stays one field.
				// Exactly three fields are required.
				String[] partes = message.substring(4).split(BaseProtocol.splitPattern);
				if (partes.length != 3)
					throw new Exception("Mal mensaje REVISION_OK");
				listener.onOldReview(partes[0], partes[1],
						new Category(
								partes[2].replace("\\" + BaseProtocol.delimiter, BaseProtocol.delimiter), null, null));
			} else if (message.startsWith(BaseProtocol.reviewNewTag)) {
				String[] partes = message.substring(4).split(BaseProtocol.splitPattern);
				if (partes.length != 3)
					throw new Exception("Mal mensaje REVISION_OK");
				listener.onNewReview(partes[0], partes[1],
						new Category(
								partes[2].replace("\\" + BaseProtocol.delimiter, BaseProtocol.delimiter), null, null));
			} else if (message.startsWith(BaseProtocol.reviewApproveTag)) {
				listener.onApprove(message.substring(4));
			} else if (message.startsWith(BaseProtocol.timerMessageTag)) {
				listener.onTimerMessage(message.substring(4));
			} else if (message.startsWith(BaseProtocol.timerCancelTag)) {
				listener.onTimerCancel(message.substring(4));
			} else if (message.startsWith(BaseProtocol.deleteWordTag)) { // DELW + "idFiruleteOpción, delimiter
																			// separated (category, string) pairs
				String[] partes = message.substring(4).split(BaseProtocol.splitPattern);
				Map<Category, String> categoryMap = new HashMap<Category, String>();
				// Field 0 is the id, and pairs start at (1,2), then (3,4). An unpaired last field
				// is dropped. For example, "DELW7,a,x,b,y" gives id "7" and {a:x, b:y}.
				for (int i = 2; i < partes.length; i += 2) {
					categoryMap.put(
							new Category(partes[i - 1].replace("\\" + BaseProtocol.delimiter, BaseProtocol.delimiter),
									null, null),
							partes[i].replace("\\" + BaseProtocol.delimiter, BaseProtocol.delimiter));
				}
				listener.onCategoryMap(partes[0], categoryMap);
			} else if (message.startsWith(BaseProtocol.pointsTag)) { // PUNR + "[jsonMapaPuntajes, ganadores, finJuego]"
				Map<String, Object> puntajes = parseGameResult(message);
				listener.onGameResult((Map<String, Integer>) puntajes.get("mapPuntajes"),
						(List<String>) puntajes.get("ganadores"), (Boolean) puntajes.get("finJuego"));
			} else if (message.startsWith(BaseProtocol.estimateTag)) {
				String[] partes = message.substring(4).split(BaseProtocol.splitPattern);
				listener.onEstimate(partes[0], Integer.valueOf(partes[1]));
			} else if (message.startsWith(BaseProtocol.currentTimeTag)) {
				listener.onTimer(Integer.valueOf(message.substring(4)));
			} else if (message.startsWith(BaseProtocol.categoryTag)) {
				// An empty payload splits into one empty string, which is skipped, so "CCAT"
				// yields an empty list.
				String[] partes = message.substring(4).split(BaseProtocol.splitPattern);
				List<Category> lista = new ArrayList<Category>();
				for (int i = 0; i < partes.length; i++) {
					if (!"".equals(partes[i])) {
						lista.add(new Category(
								partes[i].replace("\\" + BaseProtocol.delimiter, BaseProtocol.delimiter), null, null));
					}
				}
				listener.onCategories(lista);
			} else if (message.startsWith(BaseProtocol.victoryTag)) {
				// Index 4 must be a single digit and the rest is the player id. For example,
				// "CVIC3p7" gives (3, "p7").
				listener.onVictory(Integer.parseInt(message.substring(4).substring(0, 1)),
						message.substring(5));
			} else if (message.startsWith(BaseProtocol.aidTag)) {
				listener.onAid(message.substring(4));
			} else if (message.startsWith(BaseProtocol.disconnectTag)) {
				listener.onDisconnect(message.substring(4));
			} else if (message.startsWith(BaseProtocol.connectTag)) {
				listener.onConnect(message.substring(4));
			} else if (message.startsWith(BaseProtocol.cardInfoTag)) {
				String substr = message.substring(4);
				int idCarta = 0;
				try {
					// A non-numeric id only prints the stack trace, and the listener still
					// receives 0.
					idCarta = Integer.parseInt(substr);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				listener.onCardInfo(idCarta);
			}
		} catch (Exception e) {
			throw rethrow(e);
		}
		
	}

	/**
	 * Codifica el mensaje a enviar, anteponiendo el prefijo.
	 * 
	 * @param idCarta identificador de carta (tipo de firulete)
	 * @return String con la informacion codificada
	 */
	public static String encodeCardInfo(int idCarta) {
		// The id is written as plain decimal text after CARI, which the CARI branch parses back
		// with Integer.parseInt.
		return BaseProtocol.cardInfoTag + idCarta;
	}
	
	/**
	 * Codifica el mensaje a enviar, anteponiendo el prefijo.
	 * 
	 * @param idUsuario identificador del usuario
	 * @return String con la informacion codificada
	 */
	public static String encodeAid(String idUsuario) {
		return BaseProtocol.aidTag + idUsuario; // AIDI + "idJugador"
	}
	
	/**
	 * Codifica el mensaje a enviar, anteponiendo el prefijo.
	 * 
	 * @param idAuxiliar valor a codificar
	 * @return String con la informacion codificada
	 */
	public static String encodeTimer(int idAuxiliar) {
		// The value is written as plain decimal text after CTIM, which the CTIM branch parses back
		// as an Integer.
		return BaseProtocol.currentTimeTag + idAuxiliar;
	}
	
	/**
	 * Codifica el mensaje a enviar, anteponiendo el prefijo.
	 * 
	 * @param idEstado  estado (un digito)
	 * @param idJugador identificador del jugador
	 * @return String con la informacion codificada
	 */
	public static String encodeVictory(int idEstado, String idJugador) {
		// idEstado must be a single digit from 0 to 9, because the decoder reads exactly one
		// character. Values of 10 or more, or negative values, would shift the player id.
		return BaseProtocol.victoryTag + idEstado + idJugador;
	}
	
	/**
	 * Codifica el mensaje a enviar, anteponiendo el prefijo.
	 * 
	 * @return String con la informacion codificada
	 */
	public static String encodeOpen() {
		// OPEN carries no payload; the decoder ignores anything after the tag.
		return BaseProtocol.openTag;
	}
	
	/**
	 * Codifica el mensaje a enviar, anteponiendo el prefijo.
	 * 
	 * @param idAprobacion
	 * @return String con la informacion codificada
	 */
	public static String encodeApprove(String idAprobacion) {
		return BaseProtocol.reviewApproveTag + idAprobacion; // REVA + "idOpción"
	}

	/**
	 * Codifica el mensaje a enviar, anteponiendo el prefijo.
	 * 
	 * @param idOpcion
	 * @param idJuego
	 * @param clave
	 * @return String con la informacion codificada
	 */
	public static String encodeNewReview(String idOpcion, String idJuego, Category clave) {
		// Only the description is escaped. idOpcion and idJuego must not contain the delimiter, or
		// the decoder will not find exactly three fields.
		return BaseProtocol.reviewNewTag + idOpcion + BaseProtocol.delimiter + idJuego + BaseProtocol.delimiter
				+ clave.getDescription().replace(BaseProtocol.delimiter, "\\" + BaseProtocol.delimiter); // REVN +
																											// "idOpción,
																											// idFiruleteNuevo,
																											// CLAVE(categoría)"
	}

	/**
	 * Codifica el mensaje a enviar, anteponiendo el prefijo.
	 * 
	 * @param idOpcion
	 * @param idJuegoAntiguo
	 * @param clave
	 * @return String con la informacion codificada
	 */
	public static String encodeOldReview(String idOpcion, String idJuegoAntiguo, Category clave) {
		return BaseProtocol.reviewOldTag + idOpcion + BaseProtocol.delimiter + idJuegoAntiguo + BaseProtocol.delimiter
				+ clave.getDescription().replace(BaseProtocol.delimiter, "\\" + BaseProtocol.delimiter); // REVO +
																											// "idOpción,
																											// idFiruleteAntiguo,
																											// CLAVE(categoría)"
	}

	/**
	 * Codifica el mensaje a enviar, anteponiendo el prefijo.
	 * 
	 * @param idJuego
	 * @return String con la informacion codificada
	 */
	public static String encodeSale(String idJuego) {
		return BaseProtocol.saleTag + idJuego; // SALE + "idJuego"
	}

	/**
	 * Codifica el mensaje a enviar, anteponiendo el prefijo.
	 * 
	 * @param idFirulete
	 * @param estimado
	 * @return String con la informacion codificada
	 */
	public static String encodeEstimate(String idFirulete, int estimado) {
		return BaseProtocol.estimateTag + idFirulete + BaseProtocol.delimiter + estimado; // JEST + "idFirulete,
																							// estimado"
	}

	/**
	 * Codifica el mensaje a enviar, anteponiendo el prefijo.
	 * 
	 * @param pareja
	 * @param aux
	 * @param firulete
	 * @return String con la informacion codificada
	 */
	public static String encodeStart(String pareja, boolean aux, String firulete) {
		// pareja must be exactly one character, because the decoder takes only index 4 for it.
		return BaseProtocol.startTag + pareja + (aux ? "1" : "0") + firulete; // STAR + pareja + 0 ó 1 +
																				// "idFiruleteOpción"
	}

	/**
	 * Codifica el mensaje a enviar, anteponiendo el prefijo.
	 * 
	 * @param idOpcion
	 * @return String con la informacion codificada
	 */
	public static String encodeTimerCancel(String idOpcion) {
		return BaseProtocol.timerCancelTag + idOpcion; // TIMC + "idOpción"
	}

	/**
	 * Codifica el mensaje a enviar, anteponiendo el prefijo.
	 * 
	 * @param idOpcion
	 * @return String con la informacion codificada
	 */
	public static String encodeTimerMessage(String idOpcion) {
		return BaseProtocol.timerMessageTag + idOpcion; // TIMM + "idOpción"
	}

	/**
	 * Pasa la sesion al listener.
	 */
	public void setSession(LineReader sesion) {
		// Requires setListener first, or this throws NullPointerException.
		listener.setSession(sesion);
	}

	/**
	 * Asigna el listener que recibe los mensajes decodificados.
	 */
	public void setListener(TextGameListener oyente) {
		this.listener = oyente;
	}

	/** Relanza la excepcion sin envolverla, aunque sea comprobada. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased, so the original exception is thrown as it is, including
		// checked ones.
		throw (T) thrown;
	}

}
