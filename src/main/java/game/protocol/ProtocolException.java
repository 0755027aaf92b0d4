package game.protocol;

/**
 *  Excepcion propia del protocolo.
 */

public class ProtocolException extends Exception {

}
