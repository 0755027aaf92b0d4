package widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.core.IdGenerator;
import app.core.ThemeResources;
import app.model.Category;

import com.bumptech.glide.Glide;
import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;

/**
 * A chosen category in a game's category panel: its name on a paper strip and, when it may be
 * taken out, a remove button as a direct child (the panel removes the button's parent).
 */
public class CategoriaView extends LinearLayout {

	private final Category categoria;
	private final boolean removable;
	private ImageView removeButton;

	public CategoriaView(Context context, Category categoria, boolean removable) {
		super(context);
		this.categoria = categoria;
		this.removable = removable;
		// One unit is 1% of the shorter screen side.
		float unit = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) / 100f;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// The button is added first so it sits on the left. It must stay a direct child, because
		// the panel removes the button's parent, which is this view.
		if (removable) {
			removeButton = new ImageView(context);
			removeButton.setId(IdGenerator.nextId());
			// On a 1080×1920 screen unit is 10.8, so the button is 97 px square.
			addView(removeButton, new LayoutParams((int) (9 * unit), (int) (9 * unit)));
			Glide.with(context).load(R.drawable.remove).into(removeButton);
		}
		AutoResizeTextView name = new AutoResizeTextView(context);
		name.setId(IdGenerator.nextId());
		name.setBackgroundResource(R.drawable.papel_rect_bla_200);
		name.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		name.setTextColor(ThemeResources.getInstance().getGreyColor());
		name.setGravity(Gravity.CENTER);
		// With one line and a minimum size of 1, long names shrink to fit the fixed strip instead
		// of wrapping.
		name.setMinTextSize(1);
		name.setMaxLines(1);
		name.setText(categoria.getDescription());
		// The strip is 70×11 units (756×118 px at unit 10.8). The margins below change these same
		// params after addView: 2 units on the left, 1 unit top and bottom.
		addView(name, new LayoutParams((int) (70 * unit), (int) (11 * unit)));
		((LayoutParams) name.getLayoutParams()).setMargins((int) (2 * unit), (int) unit, 0, (int) unit);
	}

	public Category getCategoria() {
		return categoria;
	}

	public String getDescripcion() {
		return categoria.getDescription();
	}

	public boolean isRemovable() {
		return removable;
	}

	public ImageView getRemoveButton() {
		// Null when the view is not removable.
		return removeButton;
	}
}
