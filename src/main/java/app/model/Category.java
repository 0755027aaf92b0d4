/*
 * Gson-mapped category with a description, id, language id and official flag. Equality and hashing
 * use the id when it is set and the description otherwise, while sorting always uses the
 * description.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category implements Serializable, Comparable<Category>
{
	@SerializedName("descripcion")
	protected String description;
	
	@SerializedName("id")
	protected Integer id;
	
	@SerializedName("idioma_id")
	protected Integer languageId;
	
	@SerializedName("oficial")
	protected boolean official;
	
	/**
	 * The official flag is not set here, so it stays false.
	 */
	public Category(String description,Integer id,Integer languageId)
	{
		this.description = description;
		this.id = id;
		this.languageId = languageId;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
        if (o == null) return false;
        
        // An Integer is compared by value with the id.
        if (o instanceof Integer) {
        	return o.equals(this.id);
        }
        
        Category aux = (Category) o;
        
        if (this.id != null) {
        	return this.id.equals(aux.id);
        } else {
        	// Reached only when this id is null, so two categories without ids match on their
        	// description text.
        	return this.description.equals(aux.description);
        }
	}
	
	@Override
	public int hashCode() {
		// An id hashes to its own value, so id 7 hashes to 7. Without an id the description's hash
		// is used, which matches the fallback in equals.
		return this.id!=null?this.id:this.description.hashCode();
	}

	@Override
	public int compareTo(Category o)
	{
		return getDescription().compareTo(o.getDescription());
	}
	
	public String getDescription() {
		return description;
	}

	public Integer getId() {
		return id;
	}

	public boolean isOfficial() {
		return official;
	}

	public void setLanguageId(Integer languageId) {
		this.languageId = languageId;
	}
}
