/*
 * Lays out the round results screen: a BoardLayout inside a full-size ScrollView, with padding
 * above and below, plus a next button fixed to the bottom that starts scoring on the shared
 * LanGameManager. refresh, updateWord and reset forward to the board, so callers drive the screen
 * through the Refreshable and ActivityCallbacks methods, while the pause and resume callbacks do
 * nothing.
 */
package app.round;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.core.IdGenerator;
import com.bumptech.glide.Glide;
import app.mode.ActivityCallbacks;
import app.mode.Refreshable;
import app.model.Category;
import app.game2.PlayerScore;

import com.lannenia.valdelia.R;

import game.lan.LanGameManager;

public class RoundView extends RelativeLayout implements Refreshable,
ActivityCallbacks {

	/**
	 * Each tap asks the shared game manager to start scoring.
	 */
	private android.view.View.OnClickListener nextListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			LanGameManager.getInstance().startScoring();
		}
	};
	private float unitHeight;
	private float unitSize;
	BoardLayout board;

	@SuppressLint("ClickableViewAccessibility")
	public RoundView(Context context) {
		super(context);

		// Portrait only when width is strictly less than height; a square screen is treated as
		// landscape.
		boolean onPortrait = false;
		if (getResources().getDisplayMetrics().widthPixels < getResources()
				.getDisplayMetrics().heightPixels) {
			onPortrait = true;
		}

		// unitHeight sets the vertical padding; on a 1080x1920 screen 10 and 15 units give 192 px
		// above and 288 px below. unitSize becomes 1% of the smaller side.
		unitHeight = (float) getResources().getDisplayMetrics().heightPixels
				/ 100;
		unitSize = (float) getResources().getDisplayMetrics().widthPixels / 100;
		if (unitSize > (float) getResources().getDisplayMetrics().heightPixels
				/ 100)
			unitSize = (float) getResources().getDisplayMetrics().heightPixels
					/ 100;

		// create board layout
		board = new BoardLayout(context);
		board.setId(IdGenerator.nextId());

		LinearLayout l = new LinearLayout(context);
		l.setId(IdGenerator.nextId());
		l.addView(board);
		l.setPadding(0, (int) (10 * unitHeight), 0, (int) (15 * unitHeight));

		// create scrollview with that layout and add to this
		ScrollView sc = new ScrollView(context);
		sc.setId(IdGenerator.idFor("resultadosRonda.scroll"));
		sc.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		sc.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
		sc.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
		sc.addView(l);
		addView(sc);

		// center layout
		FrameLayout.LayoutParams boardParams = (FrameLayout.LayoutParams) l
				.getLayoutParams();
		boardParams.gravity = Gravity.CENTER_HORIZONTAL;
		boardParams.width = (int) (100 * unitSize);
		l.setLayoutParams(boardParams);

		// scroll content
		LinearLayout.LayoutParams boardLayoutParams = (LinearLayout.LayoutParams) board
				.getLayoutParams();
		boardLayoutParams.width = (int) (100 * unitSize);
		board.setLayoutParams(boardLayoutParams);

		// next button
		float bs = unitSize;
		ImageView nextBt = new ImageView(context);
		Glide.with(getContext()).load(R.drawable.btn_netx_256).into(nextBt);
		nextBt.setOnClickListener(nextListener);
		addView(nextBt);

		// button layout
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nextBt
				.getLayoutParams();
		// A 30-unit square, centred at the bottom in portrait and at the bottom right in
		// landscape.
		params.width = (int) (30 * bs);
		params.height = (int) (30 * bs);
		params.addRule(onPortrait ? RelativeLayout.CENTER_HORIZONTAL
				: RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nextBt.setLayoutParams(params);
	}

	public void refresh() {
		board.refresh();
	}

	public void updateWord(PlayerScore playerScore, Category category,
			int totalUsers) {
		board.updateWord(playerScore, category, totalUsers);
	}

	@Override
	public void reset() {
		board.resetLoader();
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

}
