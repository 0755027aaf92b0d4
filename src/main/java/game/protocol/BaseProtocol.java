package game.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import twitter4j.JSONArray;
import twitter4j.JSONException;
import twitter4j.JSONObject;

/**
 * Clase que funciona como protocolo base en el cual las clases hijas se basan.
 * 
 */
public class BaseProtocol {

	/** Version del protocolo */
	protected static int protocolVersion = 1; 

	/** Codigo que define el delimitador, por defecto se utiliza la coma */
	protected static String delimiter = ",";  

	/** Mensaje tag de conexion */
	protected static String connectTag = "CONX";

	/** Mensaje tag de ayuda */
	protected static String aidTag = "AIDI";

	/** Mensaje tag de desconexion */
	protected static String disconnectTag = "DCNX";

	/** Mensaje tag de apertura */
	protected static String openTag = "OPEN";

	/** Mensaje tag de inicio */
	protected static String startTag = "STAR";

	/** Mensaje tag acerca de un temporizador */
	protected static String timerMessageTag = "TIMM"; 
	
	/** Mensaje tag acerca de los valores del temporizador */
	protected static String timerValueTag = "TIMV";   

	/** Mensaje tag acerca de la cancelacion de un temporizador */
	protected static String timerCancelTag = "TIMC";  

	/** Mensaje tag acerca de eliminar una palabra */
	protected static String deleteWordTag = "DELW";

	/** Mensaje tag acerca de una revision anterior */
	protected static String reviewOldTag = "REVO";

	/** Mensaje tag acerca de una revision nueva */
	protected static String reviewNewTag = "REVN";

	/** Mensaje tag acerca de una revision aprobada */
	protected static String reviewApproveTag = "REVA";

	/** Mensaje tag acerca de los puntajes finales */
	protected static String pointsTag = "PUNR";        

	/** Mensaje tag SALE */
	protected static String saleTag = "SALE";          

	/** Mensaje tag acerca del tiempo actual */
	protected static String currentTimeTag = "CTIM";   

	/** Mensaje tag acerca de las categorias */
	protected static String categoryTag = "CCAT";

	/** Mensaje tag acerca de una victoria */
	protected static String victoryTag = "CVIC";

	/** Mensaje tag acerca del valor estimado en la partida */
	protected static String estimateTag = "JEST";   

	/** Mensaje tag acerca de la informacion de una carta */
	protected static String cardInfoTag = "CARI";   

	/** Mensaje tag acerca de la informacion del cliente */
	protected static String clientInfoTag = "CLIV"; 

	/** Mensaje tag acerca de la configuracion de un juego */
	protected static String joinConfigTag = "JCFG"; 

	/** Expresion regular que separa por el delimitador no precedido de una barra invertida */
	protected static String splitPattern = "(?<=[^\\\\])[" + delimiter + "]";

	/**
	 *  Metodo que parsea un una cadena a objetos map.
	 * 
	 *  @param message  la cadena a transformar
	 *  @return Map con el mensaje parseado
	 */
	protected Map<String, Object> parseGameResult(String message) throws JSONException {
		// The payload after the four-character tag must be a score object, a winners array and a
		// boolean, in that order. Anything else throws JSONException.
		JSONArray arr = new JSONArray(message.substring(4));
		JSONObject puntajes = arr.getJSONObject(0);
		JSONArray ganadores = arr.getJSONArray(1);
		boolean finJuego = arr.getBoolean(2);
		// Keys stay strings here, while the JSON subclass converts them to Integer.
		Map<String, Integer> mapPuntajes = new HashMap<String, Integer>();
		Iterator<?> keys = puntajes.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			mapPuntajes.put(key, puntajes.getInt(key));
		}
		List<String> listaGanadores = new ArrayList<String>();
		for (int i = 0; i < ganadores.length(); i++) {
			// getString is used for winners here, while the JSON subclass reads them with getInt.
			listaGanadores.add(ganadores.getString(i));
		}
		// These three keys form the contract that the callers' unchecked casts depend on.
		Map<String, Object> response = new HashMap<String, Object>();
		response.put("finJuego", finJuego);
		response.put("mapPuntajes", mapPuntajes);
		response.put("ganadores", listaGanadores);
		return response;
	}

	/**
	 * Metodo que pasa como parametro el identificador de un cliente 
	 * y lo retorna con el prefijo respectivo.
	 * 
	 *  @param id identificador de usuario (cliente)
	 *  @return String codificado con el identificador del usuario
	 */
	public static String encodeDisconnect(String id) {
		// The id is appended unescaped. The JSON decoder reads the first character after DCNX as a
		// separate digit.
		return BaseProtocol.disconnectTag + id; // DCNX + "idJugador"
	}
	
	/**
	 * Metodo que codifica la conexion de un cliente.
	 * 
	 *  @param id identificador del usuario conectado
	 *  @return String con el identificador del cliente conectado con el prefijo respectivo
	 */
	public static String encodeConnect(String id) {
		// The id follows the four-character tag directly, with no delimiter.
		return BaseProtocol.connectTag + id; // CONX + "idNuevoJugador"
	}
	
	/**
	 * Metodo que retorna la version actual del protocolo
	 * 
	 * @return La version actual del protocolo
	 */
	public static int getProtocolVersion() {
		// This only reports the static value; nothing here checks it against the peer's version.
		return protocolVersion;
	}

}
