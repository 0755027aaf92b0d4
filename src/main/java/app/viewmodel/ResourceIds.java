/*
 * Exposes one fixed integer constant, ID, for use by other code.
 */
package app.viewmodel;

public final class ResourceIds {
  public static final int ID = 2131231376;
}
