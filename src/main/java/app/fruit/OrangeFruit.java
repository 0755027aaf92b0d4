/*
 * Orange fruit kind: apply passes the parent view to ChallengeView2.addToFinished, and the getters
 * return orange drawables, the letter id under "C" and the theme's dark red colour.
 */
package app.fruit;

import app.ui.challenge.ChallengeView;
import app.ui.challenge.ChallengeView2;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.LetterResources;

import app.core.ThemeResources;

public class OrangeFruit extends Fruit {

	public OrangeFruit(ChallengeView parent) {
		super(parent);
	}

    @Override
	public void apply(ChallengeView2 challengeView2) {
		challengeView2.addToFinished(parent);
	}

    @Override
    public int getButtonRes() {
		return R.drawable.btn_vidrio_nar_256;
    }

    @Override
    public int getPaperRes() {
		return R.drawable.papel_rect_nar_200;
    }

    @Override
    public int getPoints() {
		return LetterResources.letterIds.get("C");
    }

    @Override
    public int getAmount() {
		return ThemeResources.getInstance().getDarkRedColor();
    }

	@Override
	public boolean isBonus() {
		return true;
	}

	/**
	 * Empty because this kind never subscribes to the EventBus and so receives no timer ticks.
	 */
	@Override
	public void unregister() {
		
	}
}
