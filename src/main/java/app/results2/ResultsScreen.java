/*
 * Shows a ResultsView for a finished game inside a vertical ScrollView that fills the screen
 * width, sizing everything from a unit equal to one hundredth of the screen. The constructor
 * builds the whole tree: results view, then a padded container, then the scroll view, then this
 * layout. Only after the container is inside the scroll view are its centering and width set.
 * Share and player-profile events raised by the ResultsView are passed straight on to the
 * ScreenListener given at construction.
 */
package app.results2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.model.Game;

import app.core.IdGenerator;

public class ResultsScreen extends RelativeLayout {
	private ScrollView scrollView;
	private ResultsView resultsView;
	float width, height;

	/**
	 * Receives the events forwarded from the inner ResultsView; it is set before that view is
	 * built, so forwarding works from the first callback.
	 */
	private ScreenListener listener;

	public interface ScreenListener {
		public void onShare(View v);

		public void onPlayerProfile(Integer playerId, ResultsView.PlayerProfileListener listener);
	}

	public ResultsScreen(Context context, Game game, ScreenListener listener) {
		super(context);

		setId(IdGenerator.nextId());

		this.listener = listener;

		int widthPx = getResources().getDisplayMetrics().widthPixels;
		int heightPx = getResources().getDisplayMetrics().heightPixels;
		height = heightPx / (float) 100;
		width = widthPx / (float) 100;
		// Caps the horizontal unit by the height. The comparison uses the integer quotient
		// heightPx / 100, so for 1080x1920 the check is 10.8 > 19, which is false, and width stays
		// 10.8.
		if (width > heightPx / 100) width = height;

		resultsView = new ResultsView(context, game, new ResultsView.ResultsListener() {
			@Override
			public void onShare(View v) {
				// Here listener is the constructor parameter captured by the anonymous class.
				listener.onShare(v);
			}

			@Override
			public void onPlayerProfile(Integer playerId, ResultsView.PlayerProfileListener listener) {
				// The callback's own parameter is also named listener and shadows the field, so
				// the field is reached through ResultsScreen.this.
				ResultsScreen.this.listener.onPlayerProfile(playerId, listener);
			}
		});
		resultsView.setId(IdGenerator.nextId());

		RelativeLayout resultsViewContainer = new RelativeLayout(context);
		resultsViewContainer.setId(IdGenerator.nextId());
		resultsViewContainer.addView(resultsView);
		// Top padding is 5 height units and bottom padding is 10 width units; on 1080x1920 that is
		// 96 px and 108 px.
		resultsViewContainer.setPadding(0, (int) (5 * height), 0, (int) (10 * width));

		scrollView = new ScrollView(context);
		scrollView.setId(IdGenerator.idFor("sala.scroll"));
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Only the width is widened to MATCH_PARENT; the height stays WRAP_CONTENT so the scroll
		// view can scroll its content.
		scrollView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		scrollView.addView(resultsViewContainer);

		addView(scrollView);

		((FrameLayout.LayoutParams) resultsViewContainer.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
		((FrameLayout.LayoutParams) resultsViewContainer.getLayoutParams()).width = (int) (100 * width);
		// Re-setting the same params object makes the view pick up the edited gravity and width.
		resultsViewContainer.setLayoutParams(((FrameLayout.LayoutParams) resultsViewContainer.getLayoutParams()));

		((LayoutParams) resultsView.getLayoutParams()).width = (int) (100 * width);
		resultsView.setLayoutParams(((LayoutParams) resultsView.getLayoutParams()));
	}

	@Override
	protected void onDisplayHint(int hint) {
		super.onDisplayHint(hint);
	}
}
