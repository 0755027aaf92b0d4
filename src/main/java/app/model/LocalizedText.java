/*
 * Gson model of one description and the language code it belongs to, read by
 * Language.getDescriptionFor.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocalizedText implements Serializable {

	@SerializedName("codigo")
	protected String code;
	
	@SerializedName("descripcion")
	protected String description;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
	
}
