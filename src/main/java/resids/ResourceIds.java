/*
 * Holds one fixed drawable resource id as a compile-time constant.
 */
package resids;

public final class ResourceIds {
	public static final int drawableId = 2131231373;
}
