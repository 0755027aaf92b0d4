/*
 * Account link identified by an id and a type, where the static constants give 1 and 2 for the two
 * kinds. Two accounts are equal when both id and type match, and accounts sort by type.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FacebookAccount implements Serializable, Comparable<FacebookAccount> {

	public static transient int TYPE_FACEBOOK = 1;
	public static transient int TYPE_GOOGLE = 2;
	
	@SerializedName("idcuenta")
	protected String accountId;
	
	@SerializedName("token")
	protected String token;
	
	@SerializedName("tipo")
	protected int type;
	
	public FacebookAccount(String id,int type)
	{
		this.accountId = id;
		this.type = type;
	}
	
	public String getPictureUrl() {
		// Puts the account id in place of the placeholder in a large-size profile picture URL.
		return "https://graph.facebook.com/{faceId}/picture?type=large".replace("{faceId}", accountId);
	}

	@Override
	public int compareTo(FacebookAccount another) {
		// Higher types sort first: comparing a type 2 account against a type 1 account returns -1.
		return another.getType() == getType() ? 0 : another.getType() > getType() ? 1 : -1;
	}

	public int getType() {
		return type;
	}
	
	public void setAccountId(String id) {
		this.accountId = id;
	}

	public void setToken(String token)
	{
		this.token = token;
	}
	
	@Override
	public boolean equals(Object o)
	{
		FacebookAccount account = (FacebookAccount) o;
		return account.getId().equals(getId()) && account.getType() == getType();
	}

	public String getId() {
		return accountId;
	}
	
	@Override
	public int hashCode() {
		// Sums the id's hash and the type, and uses the same two fields as equals.
		return this.getId().hashCode() + getType();
	}
}
