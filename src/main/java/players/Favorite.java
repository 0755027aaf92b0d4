/*
 * Exposes getId, getNombre, getCountryCode and getFoto for a favorite entry.
 */
package players;

public interface Favorite {
	
	Integer getId();

	String getNombre();

	String getCountryCode();

	String getFoto();
}
