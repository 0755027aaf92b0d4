/*
 * Holds a single compile-time integer resource id, RES_ID, for other code to reference.
 */
package app.res2;

public final class ResourceIdsD {
	public static final int RES_ID = 2131624100;
}
