/*
 * Holds the views and base points of one board row, for later score updates.
 */
package app.round;

import android.widget.ImageView;
import android.widget.TextView;

public class WordCell {
	public TextView wordView;
	public TextView scoreView;
	public ImageView removeButton;
	public TextView totalView;
	public int points;
	 
}
