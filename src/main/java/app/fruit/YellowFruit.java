/*
 * Yellow fruit kind: apply hands the parent view to ChallengeView2.addToOpponentTurn, and the
 * getters give yellow drawables, the letter id under "D" and the theme's blue colour. Construction
 * subscribes the instance to the default EventBus; from then on each TimerEvent's time goes to the
 * parent's updateTimer on the main thread, until unregister is called.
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

public class YellowFruit extends Fruit  {

	public YellowFruit(ChallengeView parent) {
		super(parent);
		EventBus.getDefault().register(this);
	}

    @Override
	public void apply(ChallengeView2 challengeView2) {
		challengeView2.addToOpponentTurn(parent);
	}

    @Override
    public int getButtonRes() {
		return R.drawable.btn_vidrio_ama_256;
    }

    @Override
    public int getPaperRes() {
		return R.drawable.papel_rect_ama_200;
    }

    @Override
    public int getPoints() {
		return LetterResources.letterIds.get("D");
    }

    @Override
    public int getAmount() {
		return ThemeResources.getInstance().getBlueColor();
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
