/*
 * Base for the fruit kinds tied to a ChallengeView: subclasses supply drawable ids, points, an
 * amount, a bonus flag, an unregister step and how apply hands the parent to a ChallengeView2.
 */
package app.fruit;

import app.ui.challenge.ChallengeView;
import app.ui.challenge.ChallengeView2;

public abstract class Fruit {

	public interface FruitListener {

		void onChanged(Fruit fruit);

	}

	protected ChallengeView parent;

	protected FruitListener listener;

	public Fruit(ChallengeView parent) {
		super();
		this.parent = parent;
	}

	public abstract void apply(ChallengeView2 challengeView);

	public abstract int getAmount();

	public abstract int getButtonRes();

	public abstract int getPaperRes();

	public ChallengeView getParent() {
		return parent;
	}

	public abstract int getPoints();

	public abstract boolean isBonus();

	/**
	 * Does nothing until setListener has supplied a listener.
	 */
	public void notifyChanged() {
		if (listener != null) listener.onChanged(this);
	}

	public void setListener(FruitListener listener) {
		this.listener = listener;
	}

	public abstract void unregister();

}
