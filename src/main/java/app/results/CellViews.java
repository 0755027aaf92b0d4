/*
 * Bundles one result row's views with its answer's base points.
 */
package app.results;

import android.widget.ImageView;
import android.widget.TextView;

public class CellViews {
  public int count;
  public TextView answerView;
  public TextView nameView;
  public TextView countView;
  public ImageView iconView;
}
