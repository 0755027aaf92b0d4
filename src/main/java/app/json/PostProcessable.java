package app.json;

/**
 * A value read by Gson that finishes its own setup once its fields are filled;
 * ReleasingAdapterFactory calls postProcess() after reading it.
 */
public interface PostProcessable {

	/**
	 * Runs once every field is read; Gson may skip constructors, so derived setup belongs here.
	 */
	void postProcess();
}
