package app.res;

/**
 * Class auxiliary to retrieve resource identifiers.
 */
public final class ResourceIds {

	public static final int resourceId;

	static {
		// Compile-time resource identifier held as a plain constant.
		resourceId = 2131558442;
	}
}
