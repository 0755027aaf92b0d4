/*
 * Gson model read from short JSON keys, with getters only and no setters or declared constructor,
 * so its values come from parsing. All fields but the name are primitives, so a key missing from
 * the JSON leaves zero.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomInfo implements Serializable {

	@SerializedName("cn")
	protected String countryName;

	@SerializedName("id")
	protected long id;
	
	/**
	 * Separate from id; each value has its own JSON key.
	 */
	@SerializedName("idLocal")
	protected long localId;
	
	@SerializedName("cid")
	protected int categoryId;
	
	@SerializedName("ttl")
	protected long totalTime;
	
	@SerializedName("tl")
	protected long turnLimit;
	
	@SerializedName("tc")
	protected long createdAt;
	
	@SerializedName("tuf")
	protected long updatedAt;
	
	@SerializedName("fc")
	protected int foundCount;
	
	@SerializedName("ed")
	protected int edition;
	
	@SerializedName("estado")
	protected int status;
	
	@SerializedName("f")
	protected int flags;
	
	/**
	 * Returns the countryName field under the name getName.
	 */
	public String getName() {
		return countryName;
	}

	public int getStatus() {
		return status;
	}

	public int getEdition() {
		return edition;
	}
	
	public int getFlags() {
		return flags;
	}
	
	public int getFoundCount() {
		return foundCount;
	}
	
	public int getCategoryId() {
		return categoryId;
	}
	
	public long getLocalId() {
		return localId;
	}

	public long getId() {
		return id;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public long getTurnLimit() {
		return turnLimit;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

}
