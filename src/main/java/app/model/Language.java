/*
 * Gson model of a language with a default description, descriptions per language code, its
 * categories, an image, id, official flag and code. Both collections start as empty lists in
 * either constructor, since their initializers run before the constructor body.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class Language implements Serializable
{
	@SerializedName("descripcion")
	protected String description;
	
	@SerializedName("descripciones")
	protected Collection<LocalizedText> descriptions = new ArrayList<LocalizedText>();
	
	@SerializedName("categorias")
	protected Collection<Category> categories = new ArrayList<Category>();
	
	@SerializedName("imagen")
	protected String image;
	
	@SerializedName("id")
	protected Integer id;
	
	@SerializedName("oficial")
	protected Boolean official;
	
	@SerializedName("codigo")
	protected String code;
	
	public Language()
	{
		
	}
	
	/**
	 * Scans every localized text and keeps the last one whose code equals languageCode. When none
	 * matches it falls back to the default description; the codes must not be null.
	 */
	public String getDescriptionFor(String languageCode) {
		String description = null;
		for (LocalizedText text : descriptions) {
			if (text.getCode().equals(languageCode)) {
				description = text.getDescription();
			}
		}
		
		return description == null ? this.description : description;
	}
	
	/**
	 * Sets only the scalar fields and leaves descriptions and categories as the empty lists from
	 * their initializers.
	 */
	public Language(String description, Integer id, String image,
			Boolean official, String code) {
		this.description = description;
		this.image = image;
		this.id = id;
		this.official = official;
		this.code = code;
	}

	public Collection<Category> getCategories() {
		return categories;
	}
	
	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public Integer getId() {
		return id;
	}

	public String getImage() {
		return image;
	}
	
	public boolean hasImage() {
		return image != null && !image.equals(""); 
	}
	
	public Boolean isOfficial() {
		return official;
	}
}
