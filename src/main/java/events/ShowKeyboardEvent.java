package events;

import android.view.View;

/**
 * Asks the screen to show the soft keyboard for a text field; with no field it hides it.
 */
public class ShowKeyboardEvent {
	private final View view;

	public ShowKeyboardEvent(View view) {
		this.view = view;
	}

	/**
	 * Derived from the view: a null view means hide the keyboard.
	 */
	public boolean isShow() {
		return view != null;
	}

	public View getView() {
		return view;
	}
}
