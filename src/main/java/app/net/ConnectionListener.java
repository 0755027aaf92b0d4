/*
 * Callbacks for connection failures and for requested stops.
 */
package app.net;

public interface ConnectionListener {
	
	void onError(Exception exc);
	void onStop(Exception exc);

}
