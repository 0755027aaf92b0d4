/*
 * Draws a fruit-tree mini-game screen. It has a tree with three slots, each showing either a
 * pulsing flower or a fruit, a swaying basket with a click callback, counters for fruits on the
 * tree and in the basket, and a countdown. The constructor sizes everything from one unit taken
 * from the screen and builds the layout through initViews. Only then does it fill the counter
 * texts, so initViews must run first. Timer events on the main thread compare the current player's
 * fruit count with the tree and turn one flower into a fruit per tick through collectFruit. The
 * animationViews map ties each flower's pulse to its view, so the endless pulse can be stopped by
 * mapping it to null.
 */
package game.fruit;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.ValdeLiaApp;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.MyScroll;

import app.model.Player;

import app.event.TimerEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.service.GameApi;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.core.ThemeResources;

public class FruitTreeView extends FrameLayout {
	private RelativeLayout treeContainer;
	private AutoResizeTextView timeText, treeCountText, basketCountText;
	private ImageView basketImage;
	// fruits on the tree and in the basket
	private int fruitsOnTree, fruitsInBasket;
	/**
	 * One hundredth of the smaller screen side in pixels; every size and margin in this view is a
	 * multiple of it.
	 */
	private float unitSize;
	/**
	 * Centres of the three tree slots in pixels relative to the tree container, filled in
	 * initViews before any fruit or flower is placed.
	 */
	private List<Point>	fruitPositions;
	private List<ImageView> treeFruits;
	private List<ImageView> fallingFruits;
	/**
	 * Maps each flower's pulse animation to the view it restarts on; a null value ends that loop
	 * at the next animation end.
	 */
	private Map<Animation, View> animationViews;
	private BasketListener basketListener;

	/**
	 * Negative tree counts are clamped to zero, while the basket count is passed on as given. The
	 * counter texts are set only after initViews has looked them up, because before that the
	 * fields are null.
	 */
	@SuppressWarnings("deprecation")
	public FruitTreeView(Context context, long level, int fruitsOnTree,
			int fruitsInBasket, BasketListener fListener) {
		super(context);
		this.fruitsOnTree =  fruitsOnTree < 0 ? 0 : fruitsOnTree;
		this.fruitsInBasket = fruitsInBasket;
		this.basketListener = fListener;
		// Takes the smaller of width/100 and height/100, so on a 1080 by 2340 screen the unit is
		// 10.8 pixels in either orientation.
		unitSize = (getResources().getDisplayMetrics().widthPixels / 100f) > (getResources()
				.getDisplayMetrics().heightPixels / 100f) ? (getResources()
				.getDisplayMetrics().heightPixels / 100f) : (getResources()
				.getDisplayMetrics().widthPixels / 100f);		

		fruitPositions = new ArrayList<Point>(3);
		animationViews = new HashMap<Animation, View>();
		treeFruits = new ArrayList<ImageView>();
		for (int i=0;i<3; i++) {
			treeFruits.add(null);
		}
		fallingFruits = new ArrayList<ImageView>();
		for (int i=0;i<3; i++) {
			fallingFruits.add(null);
		}


		initViews(context);
		this.treeCountText.setText(this.fruitsOnTree + "");
		setFrutasCanasta(fruitsInBasket);
	}
	/**
	 * Places a 7 by 7 unit flower at slot count, centred on its point by subtracting half its size
	 * from the margins. It then starts a pulse that restarts itself from onAnimationEnd for as
	 * long as animationViews maps the animation to a view.
	 */
	private void addFlower(final RelativeLayout container, int count) {
		// the cast applies to the product, so the unit's fraction counts
		int width = (int) (unitSize * 7), height = (int) (unitSize * 7);
		ImageView fruitImage = new ImageView(getContext());
		container.addView(fruitImage);
		fruitImage.getLayoutParams().width = width;
		fruitImage.getLayoutParams().height = height;
		Glide.with(getContext())
				.load(R.drawable.flor).into(fruitImage);
		((RelativeLayout.LayoutParams) fruitImage.getLayoutParams())
				.setMargins(fruitPositions.get(count).x - (width / 2), fruitPositions.get(count).y - (height / 2), 0, 0);
		treeFruits.add(count, fruitImage);
		Random rand = new Random();
		final Animation flowerAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(),
				R.anim.zoom_in_out);
		animationViews.put(flowerAnimation, fruitImage);
		flowerAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Looking the view up again, rather than capturing it, lets collectFruit stop the
				// loop by storing null for this animation.
				View view = animationViews.get(flowerAnimation);
				if (view != null) {
					view.startAnimation(animation);
				}
			}
		});
		// A random delay of 0 to 499 ms keeps the three flowers from pulsing in step.
		flowerAnimation.setStartOffset(rand.nextInt(500));
		fruitImage.startAnimation(flowerAnimation);

	}
	/**
	 * Places a 10 by 8 unit fruit image centred on slot count and plays a single zoom-in with
	 * nothing chained after it.
	 */
	private ImageView addFruit(final RelativeLayout fruitTreeLayout, int count) {
		// the cast applies to the product, so the unit's fraction counts
		int width = (int) (unitSize * 10), height = (int) (unitSize * 8);
		ImageView fruitImage = new ImageView(getContext());
		fruitTreeLayout.addView(fruitImage);
		fruitImage.getLayoutParams().width = width;
		fruitImage.getLayoutParams().height = height;
		Glide.with(getContext())
				.load(R.drawable.fruta_128).into(fruitImage);
		((RelativeLayout.LayoutParams) fruitImage.getLayoutParams())
				.setMargins(fruitPositions.get(count).x - (width / 2), fruitPositions.get(count).y - (height / 2), 0, 0);
		fallingFruits.add(count, fruitImage);
		Animation fi = AnimationUtils.loadAnimation(getContext().getApplicationContext(),
				R.anim.zoom_in);

		fi.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		fruitImage.startAnimation(fi);
		return fruitImage;
	}
	/**
	 * Turns the flower in slot fruitsOnTree into a fruit, so slots fill in index order; nothing
	 * happens once all three hold fruit.
	 */
	private void collectFruit() {
		if (fruitsOnTree < 3 ) { // Se recoge de arriba a abajo.
			ImageView fruit = treeFruits.get(fruitsOnTree);
			if (fruit != null) {
				Animation fruitAnimation = fruit.getAnimation();
				// Mapping the animation to null first means its end callback finds no view and
				// does not restart the pulse.
				animationViews.put(fruitAnimation, null);
				fruit.clearAnimation();
			}
			treeFruits.set(fruitsOnTree, null);
			// The fruit is added before the flower is removed, and the count rises only after
			// both, since it is the slot index for both steps.
			addFruit(treeContainer, fruitsOnTree);
			treeContainer.removeView(fruit);
			fruitsOnTree++;
			this.treeCountText.setText(fruitsOnTree + "");
		}
	}

	/**
	 * Formats seconds as zero-padded minutes and seconds, so 125 gives "02:05" and 3725 gives
	 * "62:05". Zero or negative input yields an empty string, which blanks the timer.
	 */
	private String formatTime(long seconds) {
		if (seconds <= 0) {
			return "";
		}
		StringBuilder ret = new StringBuilder();
		ret.append(((seconds / 60) < 10 ? "0" + (seconds / 60) : (seconds / 60)));
		ret.append(":");
		ret.append(((seconds % 60) < 10 ? "0" + (seconds % 60) : (seconds % 60)));

		return ret.toString();
	}


	@SuppressWarnings("deprecation")
	private void initViews(Context context) {

        Typeface t = ThemeResources.getInstance().getNunitoTypeface(context);

		LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflo la vista principal
        View view = inflater.inflate(R.layout.desafio_frutas, this);

		RelativeLayout papelContainer = (RelativeLayout) view
					.findViewById(R.id.desafio_frutas_papel_contaniner);

		papelContainer.getLayoutParams().width = (int) (unitSize * 100);

		MyScroll root = (MyScroll) view
				.findViewById(R.id.desafio_frutas_scroll);
		root.setListener(new MyScroll.ScrollListener() {

			@Override
			public void onScrolledUp(int dx) {

			}

			@Override
			public void onScrolledDown(int dx) {
			}

		});

		papelContainer.setPadding(0, (int) (unitSize * 0f), 0, 0);

		int widthArbol = (int) (unitSize * 80f);
		// Keeps the tree image's 581 by 645 aspect; with a 10.8 pixel unit the tree is 864 by 959
		// pixels.
		int heightArbol = (int) (unitSize * 80f * 645f / 581f);

		treeContainer = (RelativeLayout) view
				.findViewById(R.id.desafio_frutas_arbol_container);

		((RelativeLayout.LayoutParams)treeContainer.getLayoutParams()).setMargins(0, (int) (unitSize * 5f), 0, 0);

		// Papel de fondo

		ImageView fondoPapelIV = (ImageView) view.findViewById(R.id.desafio_frutas_papel_fondo);
		fondoPapelIV.getLayoutParams().width = (int) (unitSize * 100f);
		fondoPapelIV.getLayoutParams().height = (int) (unitSize * 125f);
		fondoPapelIV.setScaleType(ImageView.ScaleType.FIT_XY);

		Glide.with(getContext())
				.load(R.drawable.papel1).into(fondoPapelIV);

		// ARBOL
		ImageView arbolIV = (ImageView) view.findViewById(R.id.desafio_frutas_arbol);

		arbolIV.getLayoutParams().width = (int) (widthArbol);
		arbolIV.getLayoutParams().height = (int) (heightArbol);
		arbolIV.setScaleType(ImageView.ScaleType.FIT_XY);

		Glide.with(getContext())
				.load(R.drawable.arbol_600).into(arbolIV);

		
		//###### TIEMPO	

		final int textHeight = (int) (unitSize * 8f);
		timeText = (AutoResizeTextView) view.findViewById(R.id.desafio_frutas_tiempo);
		timeText.getLayoutParams().width =(int) (unitSize * 40f);
		timeText.getLayoutParams().height = textHeight;
	    timeText.setMinTextSize(1.0f);
	    timeText.setMaxLines(1);
	    timeText.setTypeface(t);
	    timeText.setTextColor(ThemeResources.getInstance().getDarkRedColor());

	    // Slot points are fractions of the tree size. For 864 by 959 the first is (336, 240), and
	    // a 75-pixel flower there gets left and top margins of 299 and 203.
	    fruitPositions.add(new Point((int)(widthArbol * 0.390), (int)(heightArbol * 0.251)));
	    fruitPositions.add(new Point((int)(widthArbol * 0.668), (int)(heightArbol * 0.189)));
	    fruitPositions.add(new Point((int)(widthArbol * 0.517),(int)(heightArbol * 0.458)));
        // The first fruitsOnTree slots get fruit and the rest get flowers, matching the order in
        // which collectFruit fills them.
        for (int i=0; i<fruitsOnTree;i++) {
            addFruit(treeContainer, i);
        }
        for (int i=fruitsOnTree; i<3;i++) {
            addFlower(treeContainer, i);
        }

		final int canastaWidth = (int) (unitSize * 17f);
		// Canasta
		
		basketImage = ((ImageView) view.findViewById(R.id.desafio_frutas_canasta));
		basketImage.getLayoutParams().width = canastaWidth;
		// Height keeps the basket image ratio using integer division, so a 183-pixel width gives
		// 201.
		basketImage.getLayoutParams().height = canastaWidth * 164 / 149;
		
		((RelativeLayout.LayoutParams) basketImage.getLayoutParams()).setMargins(
				0,
				0, 
				(int)(unitSize * 4f),
				-(int)(unitSize * 1f));

		Glide.with(getContext())
				.load(R.drawable.basket_empty).into(basketImage);

		// Clicks go to the listener passed to the constructor; the view does not change the basket
		// count itself.
		basketImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				basketListener.onBasketClick();
			}
		});

		final Animation basketAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(),
																		R.anim.balanceo_circular);
		basketAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The restart has no condition, unlike the flower loop, so nothing in this class
				// stops the basket's sway.
				basketImage.startAnimation(basketAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		basketImage.startAnimation(basketAnimation);

		// Frutas en canasta

		basketCountText = (AutoResizeTextView) view
				.findViewById(R.id.desafio_frutas_enCanasta);
		basketCountText.getLayoutParams().width = canastaWidth;
		basketCountText.getLayoutParams().height = textHeight;
	    basketCountText.setMinTextSize(1.0f);
	    basketCountText.setMaxLines(1);
	    basketCountText.setTypeface(t);
	    basketCountText.setTextColor(ThemeResources.getInstance().getDarkRedColor());

		((RelativeLayout.LayoutParams) basketCountText.getLayoutParams()).setMargins(
				0, 
				0, 
				(int)(unitSize * 3f),
				0);

		// Frutas en Arbol

		treeCountText = (AutoResizeTextView) view
				.findViewById(R.id.desafio_frutas_enArbol);
		treeCountText.getLayoutParams().width = canastaWidth;
		treeCountText.getLayoutParams().height = textHeight;
	    treeCountText.setMinTextSize(1.0f);
	    treeCountText.setMaxLines(1);

	    treeCountText.setTypeface(t);
	    treeCountText.setTextColor(ThemeResources.getInstance().getDarkRedColor());


		// Flecha canasta
		ImageView canastaArrow = (ImageView) view.findViewById(R.id.desafio_frutas_flechaCanasta);
		canastaArrow.getLayoutParams().width = (int)(unitSize * 7f);
		canastaArrow.getLayoutParams().height = (int)(unitSize * 7f);
		
		((RelativeLayout.LayoutParams)canastaArrow.getLayoutParams()).setMargins(
                0,
                -(int)(unitSize * 3f),
                (int)(unitSize * 10f),
                0);

		Glide.with(getContext())
                .load(R.drawable.flecha_canasta).into(canastaArrow);

		// Flecha Arbol
		
		ImageView treeArrow = (ImageView) view.findViewById(R.id.desafio_frutas_flechaArbol);
		treeArrow.getLayoutParams().width = (int)(unitSize * 14f);
		treeArrow.getLayoutParams().height = (int)(unitSize * 14f);
		
		((RelativeLayout.LayoutParams)treeArrow.getLayoutParams()).setMargins(
                (int) (unitSize * 4f),
                (int) (unitSize * 2f),
                0,
                -(int) (unitSize * 9f));

		Glide.with(getContext())
                .load(R.drawable.flecha_fruta).into(treeArrow);

		// Llenar canasta

		final AutoResizeTextView collectText = (AutoResizeTextView) view.findViewById(R.id.desafio_frutas_llenar);
		collectText.getLayoutParams().width = (int) (unitSize * 50f);
		collectText.getLayoutParams().height = (int) (unitSize * 15f);
        collectText.setMinTextSize(1.0f);
        collectText.setMaxLines(2);
        collectText.setTypeface(t);
        collectText.setTextColor(ThemeResources.getInstance().getDarkRedColor());

		((RelativeLayout.LayoutParams)collectText.getLayoutParams()).setMargins(
                0,
                -(int) (unitSize * 3f),
                (int) (unitSize * 10f),
                0);
	}

	/**
	 * ThreadMode.MAIN makes EventBus deliver on the main thread, which this needs because it
	 * touches views. It returns early when there is no current player.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTimerTick(TimerEvent event) {
        Player player = GameApi.getInstance().getCurrentPlayer(ValdeLiaApp.getInstance().getApplicationContext());

        if (player == null) {
            return;
        }


        // At most one slot changes per tick, so a gap of several fruits closes over several ticks.
        if (fruitsOnTree < player.getFruits()) {
            collectFruit();
        }
        // While the player has fewer than three fruits, the timer shows the growth interval minus
        // the pending seconds; at three or more it is blank.
        timeText.setText(player.getFruits() < 3 ? formatTime(player.getGrowthInterval() - player.getPending()) : "");
    }


    /**
     * Sets the count and its text only; the tree images are not redrawn to match.
     */
    public void setFrutasArbol(int fruits) {
        fruitsOnTree = fruits;
        this.treeCountText.setText(String.format("%d", fruits));
    }

    /**
     * Stores and shows the basket count, then picks the empty image for zero and the full image
     * for any other value, negatives included. It needs basketCountText and basketImage, so it can
     * run only after initViews.
     */
    public void setFrutasCanasta(int fruits) {
        fruitsInBasket = fruits;
        this.basketCountText.setText(String.format("%d", fruits));

		if (fruits == 0) {
            Glide.with(getContext())
                    .load(R.drawable.basket_empty).into(basketImage);
        } else {
            Glide.with(getContext())
                    .load(R.drawable.basket_full).into(basketImage);
        }
    }
}
