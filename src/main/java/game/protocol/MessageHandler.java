/*
 * Shared contract of the text and JSON handlers: take a session, then decode messages one at a
 * time.
 */
package game.protocol;

import io.LineReader;

public interface MessageHandler { 
	
	void setSession(LineReader session) throws ProtocolException;
	
	void handleMessage(String message);
}
