package app.ui.challenge;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.core.IdGenerator;
import app.core.ThemeResources;
import app.fruit.Fruit;
import app.model.Game;
import app.providers.AlphaChannelProvider;
import app.providers.BetaChannelProvider;
import app.providers.ChannelProvider;
import app.providers.DeltaChannelProvider;
import app.providers.EpsilonChannelProvider;
import app.providers.GammaChannelProvider;

import com.bumptech.glide.Glide;
import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;

import java.util.Locale;

/**
 * One challenge card: its creator on a glass button and a paper label, the time left to play it,
 * and the state piece (Fruit) that picks its list, its colours and the screen a tap opens.
 */
public class ChallengeView extends LinearLayout {

	private final Game desafio;
	private final Fruit fruit;
	private final AutoResizeTextView timerText;

	public ChallengeView(Context context, Game desafio) {
		super(context);
		this.desafio = desafio;
		// The state number picks the provider (see providerFor). The card is handed to it before
		// its state piece is created from it.
		ChannelProvider provider = providerFor(desafio.getConnection().getId());
		provider.setCodec(this);
		fruit = provider.createChannel();

		// One unit is 1% of the shorter screen side; three cards fill a row.
		float unit = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) / 100f;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setClipChildren(false);

		FrameLayout button = new FrameLayout(context);
		button.setClipChildren(false);
		// 24 units square. With a unit of 10.8 px (a 1080 px short side) that is 259 px, the photo
		// 151 px and the mark 97 px.
		addView(button, new LayoutParams((int) (24 * unit), (int) (24 * unit)));
		ImageView glass = new ImageView(context);
		button.addView(glass, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		Glide.with(context).load(fruit.getButtonRes()).into(glass);
		ImageView photo = new ImageView(context);
		button.addView(photo, new FrameLayout.LayoutParams((int) (14 * unit), (int) (14 * unit), Gravity.CENTER));
		if (desafio.getOwner() != null && desafio.getOwner().getFoto() != null) {
			Glide.with(context).load(desafio.getOwner().getFoto()).into(photo);
		}
		ImageView mark = new ImageView(context);
		button.addView(mark, new FrameLayout.LayoutParams((int) (9 * unit), (int) (9 * unit), Gravity.TOP | Gravity.RIGHT));
		// A bonus piece shows the star; otherwise getPoints is what gets loaded into the mark.
		Glide.with(context).load(fruit.isBonus() ? R.drawable.star : fruit.getPoints()).into(mark);

		AutoResizeTextView name = new AutoResizeTextView(context);
		name.setId(IdGenerator.nextId());
		name.setBackgroundResource(fruit.getPaperRes());
		name.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		name.setTextColor(fruit.getAmount());
		name.setGravity(Gravity.CENTER);
		name.setMinTextSize(1);
		name.setMaxLines(1);
		// A challenge without an owner shows an empty name, and its photo stays blank.
		name.setText(desafio.getOwner() != null ? desafio.getOwner().getNombre() : "");
		addView(name, new LayoutParams((int) (30 * unit), (int) (8 * unit)));

		timerText = new AutoResizeTextView(context);
		timerText.setId(IdGenerator.nextId());
		timerText.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		timerText.setTextColor(fruit.getAmount());
		timerText.setGravity(Gravity.CENTER);
		timerText.setMinTextSize(1);
		timerText.setMaxLines(1);
		addView(timerText, new LayoutParams((int) (30 * unit), (int) (5 * unit)));
		// Filled once here so the card has its time before any tick arrives.
		updateTimer(System.currentTimeMillis());

		// A tap tells the card's state piece, whose provider listener opens the screen for it.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fruit.notifyChanged();
			}
		});
	}

	/**
	 * The provider of a challenge state: 1 to play (my turn), 3 to correct (my turn), 2 played and
	 * 0 expired (the others' turn), 4 corrected (the others correct), 5 finished.
	 */
	static ChannelProvider providerFor(int state) {
		// Every other state, 0 and 2 among them, falls to the Delta provider.
		switch (state) {
			case 1:
				return BetaChannelProvider.getInstance();
			case 3:
				return AlphaChannelProvider.getInstance();
			case 4:
				return GammaChannelProvider.getInstance();
			case 5:
				return EpsilonChannelProvider.getInstance();
			default:
				return DeltaChannelProvider.getInstance();
		}
	}

	/**
	 * Shows the time left to play the challenge (its "ttl", in seconds) at the given wall-clock
	 * milliseconds; only a challenge still being played has one.
	 */
	public void updateTimer(long now) {
		int state = desafio.getConnection().getId();
		// Only states 1 and 2 count down; any other state, or a missing end, shows an empty line.
		if ((state != 1 && state != 2) || desafio.getRoundEndedAt() == null) {
			timerText.setText("");
			return;
		}
		// The end is in epoch seconds, so now is divided by 1000. A passed end clamps to 0, never
		// a negative time.
		long left = Math.max(0, desafio.getRoundEndedAt() - now / 1000);
		// Locale.ROOT keeps the digits plain whatever the device locale. E.g. 3725 s left shows
		// "1:02:05".
		timerText.setText(String.format(Locale.ROOT, "%d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
	}

	public Game getDesafio() {
		return desafio;
	}

	public Fruit getFruit() {
		return fruit;
	}

	/**
	 * Takes the state piece off the event bus; the card gets no more ticks.
	 */
	public void release() {
		fruit.unregister();
	}
}
