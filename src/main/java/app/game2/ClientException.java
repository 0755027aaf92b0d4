/*
 * A checked exception that carries only a message string.
 */
package app.game2;

public class ClientException extends Exception {

    public ClientException(String msg) {
        super(msg);
    }
}
