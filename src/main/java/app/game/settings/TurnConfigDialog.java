/*
 * Shows a full-screen dialog with three text labels and an OK label that dismisses it. computeSize
 * makes the dialog a square of 90% of the rectangle's shorter side, and createContentView sizes
 * every label from the inherited width and height.
 */
package app.game.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.FullScreenDialog;

import app.core.IdGenerator;
import app.core.ThemeResources;

public class TurnConfigDialog extends FullScreenDialog {

	/**
	 * Assigned in createContentView and null before it runs.
	 */
	protected AutoResizeTextView turnLabel;
	protected AutoResizeTextView startLabel;
	protected AutoResizeTextView changeLabel;

	@Override
	protected View createContentView(Context context) {
		
		// Captured for the OK click listener, where this would refer to the listener.
		final FullScreenDialog dialog = this;
		LinearLayout root = new LinearLayout(context);		
		root.setOrientation(LinearLayout.VERTICAL);
		root.setId(IdGenerator.nextId());
		
		this.turnLabel = new AutoResizeTextView(context);
		turnLabel.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		turnLabel.setText(R.string.tu_turno_configurar);
		turnLabel.setMinTextSize(1);
		turnLabel.setWidth(width);
		// Heights split the square: 20% each for the first two labels and OK and 35% for the
		// third, 95% in all; width 972 gives 194, 194, 340 and 194 pixels with 48 pixels of
		// padding per side.
		turnLabel.setHeight((int)( height * 0.2));
		turnLabel.setPadding((int)(width * 0.05), 0, (int)(width * 0.05), 0);
		turnLabel.setId(IdGenerator.nextId());
		turnLabel.setGravity(Gravity.CENTER);
		turnLabel.setTextColor(Color.BLACK);
		root.addView(turnLabel);
		
		this.startLabel = new AutoResizeTextView(context);
		startLabel.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		startLabel.setText(R.string.empieza_el_juego);
		startLabel.setWidth(width);
		startLabel.setMinTextSize(1);
		startLabel.setHeight((int) (height * 0.2));
		startLabel.setPadding((int)(width * 0.05), 0, (int)(width * 0.05), 0);
		startLabel.setId(IdGenerator.nextId());
		startLabel.setGravity(Gravity.CENTER);
		startLabel.setTextColor(Color.BLACK);
		root.addView(startLabel);
		
		this.changeLabel = new AutoResizeTextView(context);
		changeLabel.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		changeLabel.setText(getContext().getResources().getString(R.string.cambia_la_config));
		changeLabel.setMinTextSize(1);
		changeLabel.setWidth(width);
		changeLabel.setHeight((int) (height * 0.35));
		changeLabel.setPadding((int)(width * 0.05), 0, (int)(width * 0.05), 0);
		changeLabel.setId(IdGenerator.nextId());
		changeLabel.setGravity(Gravity.CENTER);
		changeLabel.setTextColor(Color.BLACK);
		root.addView(changeLabel);

		AutoResizeTextView ok = new AutoResizeTextView(context);
		ok.setId(IdGenerator.nextId());
		ok.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		ok.setText(R.string.ok);
		ok.setWidth(width);
		ok.setHeight((int) (height * 0.2));
		ok.setTextColor(Color.BLACK);
		ok.setGravity(Gravity.CENTER);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(ok);
		
		return root;
	}

	@Override
	protected void computeSize(Rect r) {
		// A 1080x1920 rectangle gives width and height 972, which is 90% of 1080.
		width = (int)((r.height() < r.width() ? r.height() : r.width()) * 0.9f );
		height = width;
	}

	public TurnConfigDialog(Context ctx) {
		super(ctx);
	}
}
