/*
 * Base for medals: each subclass fills the title, icon and level in its constructor and defines
 * how show displays it.
 */
package medals;

import android.content.Context;

public abstract class Medal {

	protected int titleRes;
	protected int iconRes;
	protected int level;

	public boolean isHighlighted() {
		return false;
	}

	public int getTitleRes() {
		return titleRes;
	}

	public int getIconRes() {
		return iconRes;
	}

	public abstract void show(Context context);

}
