/*
 * Builds a word-entry board: a letter badge over a column of three paper-textured strips, where
 * the middle strip holds a hidden header and one labelled text field per category from the game's
 * listener. All sizes derive from one scale unit, and textures are loaded asynchronously by Glide
 * into fixed target sizes. The constructor leaves everything invisible; restart rebuilds the rows,
 * reloads the letter and runs animateIn, which slides the content in, then drops the letter, then
 * calls animationListener.onStart. animateOut plays the reverse order, hides the game timer and
 * ends with onEnd. Each field edit goes to textListener and, in timed games only, to Stats.
 */
package app.game.ui;

import com.bumptech.glide.request.target.SimpleTarget;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.IdGenerator;
import app.core.SoundManager;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;
import app.model.Category;

import com.bumptech.glide.request.transition.Transition;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.ConfirmView;
import com.lannenia.valdelia.view.commons.LetterResources;

import stats.Stats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordBoardView extends FrameLayout {

	/**
	 * Called from every field's afterTextChanged with no null check, so it must be non-null.
	 */
	private TextChangeListener textListener;
	/**
	 * Optional; both animation chains check it for null before notifying.
	 */
	private JuegoView.JuegoAnimationListener animationListener;

	/**
	 * inputColor is reapplied on every edit, so any other colour given to a field is reverted as
	 * soon as its text changes.
	 */
	private int labelColor= ThemeResources.getInstance().getGreenColor();
	private int inputColor= ThemeResources.getInstance().getGreyColor();

	/**
	 * Created once by the first setUp and re-added to rowsLayout on each later setUp; resetHeader
	 * and setOnCLickClose rely on it existing.
	 */
	private ConfirmView header;

	private final LinearLayout contentLayout;

    private JuegoView game;
    /**
     * Set only for timed games; when null, edits are not recorded and getRecorder returns null.
     */
    private Stats recorder;
    private LinearLayout rowsLayout;
    private TextView letterView;
    private Typeface labelTypeface;
    private Typeface inputTypeface;


    /**
     * Keyed by Category and cleared and refilled by setUp, so it holds only the fields of the
     * latest build.
     */
    public Map<Category, EditText> inputs = new HashMap<>();

    /**
     * One hundredth of the smaller screen side in pixels; for a 1080x1920 screen it is 10.8.
     */
    private float scale;
    private float baseSize;

    public interface TextChangeListener{
        void onTextEdited(Editable s);
    }


	@SuppressLint("NewApi")
	public WordBoardView(Context context, JuegoView game, TextChangeListener textListener) {
		super(context);
		this.textListener = textListener;
        this.game = game;

        if (game.isTimed()) {
            recorder = Stats.instance;
        }

        // Takes the smaller of width/100 and height/100, so 100*scale never exceeds either screen
        // side.
        float density = getResources().getDisplayMetrics().widthPixels / 100f;

        float height = getResources().getDisplayMetrics().heightPixels / 100f;
        if (density > height) density = height;

        scale = density;

        // Truncated to int before being stored; with scale 10.8, 66*10.8 = 712.8 becomes 712.
        baseSize = (int)(66*scale);

        labelTypeface = ThemeResources.getInstance().getNunitoTypeface(context);
        inputTypeface = ThemeResources.getInstance().getChilankaTypeface(context);

        rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(LinearLayout.VERTICAL);
        rowsLayout.setPadding((int)(5*scale),(int)(1*scale), (int)(2*scale), (int)(scale));

        // Animates rows as they are added or removed, for example when restart clears and rebuilds
        // them.
        rowsLayout.setLayoutTransition(new LayoutTransition());

        // Must run after rowsLayout, scale and both typefaces are set, because setUp adds the
        // header and rows to rowsLayout using them.
        setUp(context);

        int width = (int)(100 * scale);

		final RelativeLayout L = new RelativeLayout(context);
		// The top strip keeps a 605:34 aspect ratio; with width 1080 its target height is
		// 1080*34/605 = 60.
		Glide.with(this).asBitmap()
                .load(R.drawable.papel2_1_tex)
                .into(new SimpleTarget<Bitmap>(width, (int)(width*34/605f)){
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        BitmapDrawable b = new BitmapDrawable(getResources(), bitmap);
                        L.setBackgroundDrawable(b);
                    }
                });

		final RelativeLayout label = new RelativeLayout(context);
        // The target size is capped at 605x34; with width 1080 it is 605 by min(60, 34) = 34, and
        // the bitmap is then stretched as a background.
        Glide.with(this).asBitmap()
                .load(R.drawable.papel2_3_tex)
                .into(new SimpleTarget<Bitmap>(Math.min(width, 605), Math.min(width*34/605, 34)){
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        BitmapDrawable b = new BitmapDrawable(getResources(), bitmap);
                        label.setBackgroundDrawable(b);
                    }
                });

		// The middle strip's target is likewise capped at 605x753, and the bitmap is then
		// stretched over the rows area.
		Glide.with(this).asBitmap()
                .load(R.drawable.papel2_2_tex)
                .into(new SimpleTarget<Bitmap>(Math.min(width, 605), Math.min(width*753/605, 753)){
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        BitmapDrawable b = new BitmapDrawable(getResources(), bitmap);
                        rowsLayout.setBackgroundDrawable(b);
                    }
                });

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

		// Stacking order is top strip, then rows, then bottom strip; the width assignments below
		// come after addView because the layout params are created by it.
		contentLayout.addView(L);
		contentLayout.addView(rowsLayout);
		contentLayout.addView(label);

        L.getLayoutParams().width = width;
        label.getLayoutParams().width = width;

        // The top padding of one badge size leaves room for the letter badge, which sits above the
        // content in this FrameLayout.
        contentLayout.setPadding(0, (int)baseSize, 0, 0);

        addView(contentLayout);
        // Stays hidden until animateIn makes it visible when its slide-in starts.
        contentLayout.setVisibility(INVISIBLE);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)rowsLayout.getLayoutParams();
		lp.width = (int) (100 * scale);
		rowsLayout.setLayoutParams(lp);

        String letter = game.listener.getName();

        // The fallback letter applies only here; it picks the badge drawable through
        // LetterResources.letterIds.
        if (letter == null) letter = "A";

		letterView = new TextView(context);
        letterView.setId(IdGenerator.nextId());
		letterView.setTextColor(Color.WHITE);
        letterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(baseSize * .7));
        letterView.setGravity(Gravity.CENTER);

        Glide.with(this).asBitmap()
                .load(LetterResources.letterIds.get(letter))
                .into(new SimpleTarget<Bitmap>((int)baseSize, (int)baseSize){
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        BitmapDrawable b = new BitmapDrawable(getResources(), bitmap);
                        letterView.setBackgroundDrawable(b);
                    }
                });

        addView(letterView);
		LayoutParams p = (LayoutParams) letterView.getLayoutParams();
        p.width = (int)baseSize;
        p.height = (int)baseSize;

        // With baseSize 712 the badge gets a 237 px top margin and a 118 px bottom margin.
        p.setMargins(0, (int)(baseSize/3), 0, (int)(baseSize/6));

		p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        letterView.setLayoutParams(p);
		letterView.setVisibility(INVISIBLE);
	}


    /**
     * animateIn is reached only from here, so the board first becomes visible after a restart.
     * Removing all views first also detaches the header, which setUp re-adds.
     */
    public void restart(){
        rowsLayout.removeAllViews();
        setUp(getContext());

        Glide.with(this).asBitmap()
                .load(LetterResources.letterIds.get(game.listener.getName()))
                .into(new SimpleTarget<Bitmap>((int)baseSize, (int)baseSize){
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        BitmapDrawable b = new BitmapDrawable(getResources(), bitmap);
                        letterView.setBackgroundDrawable(b);
                    }
                });

        animateIn();
    }


	/**
	 * Chained order: content slides in, and its end starts the letter drop, whose end notifies
	 * onStart.
	 */
	private void animateIn() {
		final Animation letterAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.bajando);
		final Animation contentAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.subiendo);

        letterView.setVisibility(INVISIBLE);

        contentLayout.startAnimation(contentAnimation);

        contentAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				// Made visible only when the slide begins, so the content does not show in place
				// before the animation.
				contentLayout.setVisibility(VISIBLE);
                SoundManager.getInstance().playSlide(getContext());
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				letterView.startAnimation(letterAnimation);
			}
		});

		letterAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				letterView.setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (animationListener != null) animationListener.onStart();
			}
		});
	}

    /**
     * Reverse chain: letter leaves first, then its end hides it, starts the content slide and
     * hides the game timer; the content's end hides it and notifies onEnd.
     */
    public void animateOut() {
        final Animation contentAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.bajando_out);
        final Animation letterAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.subiendo_out);

        letterView.startAnimation(letterAnimation);

        letterAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				letterView.setVisibility(INVISIBLE);
				contentLayout.startAnimation(contentAnimation);
                game.hideTimer();
			}
		});

        contentAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentLayout.setVisibility(INVISIBLE);
                if (animationListener != null) animationListener.onEnd();
            }
        });
    }

	/**
	 * Keys are category descriptions, matched by a linear scan of inputs, and keys with no match
	 * are ignored. If several categories share a description, the one iterated last wins. setText
	 * fires afterTextChanged, so filling also notifies textListener and, in timed games, records
	 * each value.
	 */
	public void setPalabras(HashMap<String, String> palabras) {
		if (palabras == null) return;

		for (String desc: palabras.keySet()) {
			EditText i = null; for (Category c : inputs.keySet()) if (c.getDescription().equals(desc)) i = inputs.get(c);
			if (i != null) i.setText(palabras.get(desc));
		}
	}

    /**
     * Callers must empty rowsLayout first; otherwise rows pile up, and re-adding the header, which
     * still has a parent, throws IllegalStateException.
     */
    public void setUp(Context context) {

        List<Category> list = game.listener.getCells();

        Resources res = getResources();

        inputs.clear();

        // The underline bitmap is scaled to a 12*scale square and tiled horizontally along the
        // bottom edge; this one drawable instance is shared by every field.
        Bitmap b = ((BitmapDrawable)res.getDrawable(R.drawable.subrayado)).getBitmap();
        Bitmap bb = Bitmap.createScaledBitmap(b, (int)(12*scale), (int)(12*scale), true);

        BitmapDrawable d = new BitmapDrawable(getResources(), bb);
        d.setTileModeX(Shader.TileMode.REPEAT);
        d.setGravity(Gravity.BOTTOM);


        if (header == null) {
            header = new ConfirmView(context);
        }

        // Hidden until resetHeader calls show.
        header.setVisibility(GONE);
        rowsLayout.addView(header);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)header.getLayoutParams();
        lp.gravity = Gravity.CENTER;

        header.setLayoutParams(lp);

        // 1-based position of the current row, used to pick the first-row and last-row margins.
        int cantidad = 0;

        for (Category item: list) {
            cantidad++;

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);

            AutoResizeTextView label = new AutoResizeTextView(context);
            label.setId(IdGenerator.nextId());
            label.setTypeface(labelTypeface);
            label.setTextColor(labelColor);
            label.setText(item.getDescription());
            label.setMinTextSize(2);
            label.setMaxLines(2);
            label.setGravity(Gravity.BOTTOM);
            // The label takes 34 units of width and the field 65, at a shared 12-unit height,
            // bottom-aligned.
            label.setWidth((int)(34*scale));
            label.setHeight((int)(12*scale));

            label.setPadding(0,0,0,0);
            row.addView(label);

            ((LinearLayout.LayoutParams) label.getLayoutParams()).gravity = Gravity.BOTTOM;
            ((LinearLayout.LayoutParams)label.getLayoutParams()).setMargins(0,0,0,0);

            EditText input = new EditText(context);
            input.setId(IdGenerator.nextId());
            input.setTypeface(inputTypeface);
            input.setTextColor(inputColor);
            input.setTextSize(TypedValue.COMPLEX_UNIT_PX, 7*scale);
            input.setPadding((int)(scale),0,0,0);
            input.setGravity(Gravity.BOTTOM);
            input.setWidth((int)(65*scale));
            input.setHeight((int)(12*scale));

            input.setBackgroundDrawable(d);
            // Caps each answer at 45 characters.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(45)});

            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    input.setTextColor(inputColor);
                    textListener.onTextEdited(s);
                    // Stores the text under its Category object, not its description.
                    if (recorder != null) recorder.record(item, s.toString());
                }
            });
            row.addView(input);

            ((LinearLayout.LayoutParams) input.getLayoutParams()).setMargins(0,0,0,0);
            ((LinearLayout.LayoutParams) input.getLayoutParams()).gravity = Gravity.BOTTOM;

            inputs.put(item, input);

            rowsLayout.addView(row);

            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)row.getLayoutParams();
            p.height = (int)(15 * scale);

            // Each setMargins call replaces all four margins. With baseSize 712 the first row gets
            // 237 on top and the last row 237 below.
            if (cantidad == 1) p.setMargins(0, (int)(baseSize/3), 0, 0);
            if (cantidad == list.size()) p.setMargins(0, 0, 0, (int)(baseSize/3));

            // With a single row both earlier cases apply, and the second clears the top margin, so
            // this call sets 356 on top and 237 below.
            if (1 == list.size()) p.setMargins(0, (int)(baseSize/2), 0, (int)(baseSize/3));

            row.setLayoutParams(p);

        }

    }

	/**
	 * Returns null when the game is not timed.
	 */
	public Stats getRecorder() {
		return recorder;
	}


    /**
     * Shows the header that setUp hides.
     */
    public void resetHeader() {
        header.show();
    }

    public void setJuegoAnimationListener(JuegoView.JuegoAnimationListener listener) {
        this.animationListener = listener;
    }

    /**
     * Routes the header's OK click to the given listener.
     */
    public void setOnCLickClose(OnClickListener listener) {
        header.setOnClickOk(listener);
    }
}
