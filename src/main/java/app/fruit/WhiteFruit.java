/*
 * White fruit kind that, like the green one, routes its parent through ChallengeView2.addToMyTurn,
 * but with white drawables, the letter id under "A" and the theme's grey colour. Building an
 * instance registers it with the default EventBus, and onTimerTick then forwards each TimerEvent's
 * time to the parent on the main thread until unregister runs.
 */
package app.fruit;

import app.ui.challenge.ChallengeView;
import app.ui.challenge.ChallengeView2;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.LetterResources;

import app.event.TimerEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import app.core.ThemeResources;

public class WhiteFruit extends Fruit  {

	public WhiteFruit(ChallengeView parent) {
		super(parent);
		EventBus.getDefault().register(this);
	}

    @Override
	public void apply(ChallengeView2 challengeView2) {
		challengeView2.addToMyTurn(parent);
	}

    @Override
    public int getButtonRes() {
		return R.drawable.btn_vidrio_bla_256;
    }

    @Override
    public int getPaperRes() {
		return R.drawable.papel_rect_bla_200;
    }

    @Override
    public int getPoints() {
		return LetterResources.letterIds.get("A");
    }

    @Override
    public int getAmount() {
		return ThemeResources.getInstance().getGreyColor();
    }

	@Override
	public boolean isBonus() {
		return false;
	}

	@Override
	public void unregister() {
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimerTick(TimerEvent e) {
		parent.updateTimer(e.time);
	}
}
