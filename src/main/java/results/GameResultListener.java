package results;

/**
 * Steps of the Bluetooth dialog that wait for an activity result in MainActivity: Bluetooth
 * turned on to host (request 10) or to join (11), the device made discoverable (12).
 */
public interface GameResultListener {

	/**
	 * Each is called from MainActivity's result handling, on the main thread.
	 */
	void onDiscoverable();

	void onDevicePicker();

	void onSessionCheck();
}
