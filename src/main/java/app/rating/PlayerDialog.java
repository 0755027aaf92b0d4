/*
 * Shows a titleless dialog holding a scrollable player profile. Its width is the screen's shorter
 * side and its height is 97% of the visible height. The size is computed first because the profile
 * is bound with a scale of 1% of that width.
 */
package app.rating;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.core.IdGenerator;
import app.model.Player;
import players.Favorite;

import com.lannenia.valdelia.R;

public class PlayerDialog extends Dialog {
	protected int width;
	protected int height;
	protected Favorite player;

	public PlayerDialog(final Context context, final Favorite player, final ChallengeItem ci) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Rect frame = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(this.getWindow().getAttributes());
		this.computeSize(frame);
		params.width = this.width;
		params.height = this.height;
		this.setBackgroundColor6(0);
		this.getWindow().setAttributes(params);
		// This sets the enter and exit animation style directly on the window's attributes.
		this.setWindowAnimation(R.style.PostitDialogAnimation);
		this.player = player;
		final PlayerProfileView profile = new PlayerProfileView(context);
		// The Favorite passed in must really be a Player, or this cast throws a
		// ClassCastException.
		final Player player2 = (Player)this.player;
		final double size = this.width;
		Double.isNaN(size);
		profile.bind(context, player2, size * 0.01, ci);
		final ScrollView scroll = new ScrollView(this.getContext());
		scroll.setId(IdGenerator.idFor("jugadorDialog.scroll"));
		scroll.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
		scroll.getLayoutParams().width = this.width;
		scroll.addView(profile);
		this.setContentView(scroll);
		// This is set after addView, once the profile has the ScrollView's layout params.
		profile.getLayoutParams().height = -1;
	}

	protected void computeSize(final Rect frame) {
		this.width = frame.width();
		if (frame.height() < this.width) {
			this.width = frame.height();
		}
		// For example, a 1080x1920 frame gives 1080x1862, and a 1920x1080 frame gives 1080x1047.
		this.height = (int)(frame.height() * 0.97f);
	}

	private void setWindowAnimation(final int animation) {
		this.getWindow().getAttributes().windowAnimations = animation;
	}

	protected void setBackgroundColor6(final int i) {
		this.getWindow().getDecorView().setBackgroundColor(i);
	}
}
