package categoria;

import android.content.Context;
import android.view.Gravity;

import app.core.IdGenerator;
import app.core.ThemeResources;
import app.model.Category;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;

/**
 * One category of the pick list, written on a paper note; the dialog sets its width and tilt.
 */
public class CategoriaItemView extends AutoResizeTextView {

	public CategoriaItemView(Context context, Category categoria) {
		super(context);
		// One unit is 1% of the shorter screen side.
		float unit = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) / 100f;
		setId(IdGenerator.nextId());
		setBackgroundResource(R.drawable.papel_rect_bla_200);
		setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		setTextColor(ThemeResources.getInstance().getBlueColor());
		setGravity(Gravity.CENTER);
		setMinTextSize(1);
		// At most two lines, with the text shrinking as far as size 1 to fit.
		setMaxLines(2);
		// 14 units is 14% of the shorter side: 151 px on a 1080 px side. The padding is 4 units at
		// the sides and 1 unit at top and bottom.
		setHeight((int) (14 * unit));
		setPadding((int) (4 * unit), (int) unit, (int) (4 * unit), (int) unit);
		setText(categoria.getDescription());
	}
}
