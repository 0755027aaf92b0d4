/*
 * Builds a scrollable settings panel where a player picks a round length and a set of categories,
 * then reports only what changed. The constructor builds every view once. A seek bar maps its
 * progress to seconds, and a panel collects categories from an official picker dialog, a free-text
 * dialog or setCategorias. After each addition or panel click, the count of eight categories
 * decides whether the two add-blocks are shown. setIdiomas has to deliver a language before either
 * hand-add path works, and on save the time and categories are compared with the provider's
 * session so the listener gets a RoundStats holding just the differences.
 */
package app.game.settings;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.core.IdGenerator;
import app.core.ThemeResources;
import app.game.GameManager;
import app.game.RoundStats;
import com.bumptech.glide.Glide;
import game.lan.LanGameManager;
import app.model.Category;
import app.model.Language;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import widget.CategoriaView;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.desafios.view.creacion.CategoriasDialog;
import com.lannenia.valdelia.desafios.view.creacion.PanelCategoriasView;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.ToastHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressLint("NewApi")
public class GameConfigView extends RelativeLayout {

	/**
	 * Receives the session that requestSession hands over; setIdiomas makes its language choice
	 * inside this callback.
	 */
	public interface SessionCallback {
		void onSession(GameManager session);
	}

	/**
	 * Source of the game session: getSession is read directly on save and on the free-category
	 * button, while requestSession is used by setIdiomas.
	 */
	public interface SessionProvider {
		GameManager getSession();
		void requestSession(SessionCallback callback);
	}

	/**
	 * Lower bound of the round length in seconds; seek bar progress is offset by it, so progress 0
	 * means 5 seconds and the maximum of 115 means 120 seconds.
	 */
	private static int minTime = 5;

	private final CategoryListener listener;
	private final ImageView officialImage;
	private LinearLayout container;
	private LinearLayout categoryButtons;
	private LinearLayout freeCategoryLayout;
	private SeekBar timeSeekBar;
	/**
	 * Field initializers run after super(ctx), so getContext() already returns the context here.
	 */
	private Typeface typeface = ThemeResources.getInstance().getNunitoTypeface(getContext());
	private Language language;
	private AutoResizeTextView timeLabel;
	private int textColor = ThemeResources.getInstance().getBlueColor();
	/**
	 * One percent of the longer screen side (maxUnit) and of the shorter side (minUnit), in
	 * pixels; sizes and margins in the constructor are multiples of these.
	 */
	private float maxUnit;
	private float minUnit;
	private final SessionProvider provider;
	/**
	 * Round length in seconds; it starts at 0 and is set only by setTiempo or when the user
	 * releases the seek bar, so the label can show another value until then.
	 */
	private int time;
	private PanelCategoriasView categoriesPanel;

	/**
	 * Builds a RoundStats with only the changes: total is set only when time differs from
	 * session.remainingTime, and answers only when the panel's categories differ from the
	 * session's as a multiset; with no session or an empty panel it shows a toast and calls
	 * nothing.
	 */
	private OnClickListener saveListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RoundStats round = new RoundStats();
			GameManager session = provider.getSession();
			if (session == null) {
				ToastHelper.showIconLong(GameConfigView.this.getContext().getApplicationContext(), GameConfigView.this.getResources().getString(R.string.no_disponible_oficiales),R.drawable.remove);
				return;
			}
			int previousTime = session.remainingTime;
			List<Category> successful = session.getCategories();
			List<Category> current = categoriesPanel.getCategorias();

			if (current == null || current.size() == 0) {
				ToastHelper.showIcon(GameConfigView.this.getContext().getApplicationContext(), GameConfigView.this.getResources().getString(R.string.faltan_categorias_live),R.drawable.tag);
				return;
			}

			// A session without categories counts as an empty list, so any non-empty selection is
			// reported as changed.
			if (successful == null) {
				successful = new ArrayList<Category>();
			}

			// Example: with remainingTime 60 and time 90 the round gets total 90; with both at 60
			// total stays unset.
			if (previousTime != time) {
				round.setTotal(time);
			}

			if (!sameElements(successful, current)) {
				round.setAnswers(current);
			}

			GameConfigView.this.listener.onCategory(round);
		}
	};

	public GameConfigView(Context ctx, CategoryListener categoriaListener, SessionProvider session) {
		super(ctx);

		this.listener = categoriaListener;
		this.provider = session;

		// Takes the shorter screen side for minUnit and the longer one for maxUnit whatever the
		// orientation: 1080x1920 gives 10.8 and 19.2, and 1920x1080 gives the same after the swap
		// below.
		minUnit = (float) getResources().getDisplayMetrics().widthPixels / 100f;
		maxUnit = (float) getResources().getDisplayMetrics().heightPixels / 100f;

		if( minUnit > ((float) getResources().getDisplayMetrics().heightPixels / 100)){
			minUnit = ((float) getResources().getDisplayMetrics().heightPixels / 100);
			maxUnit = ((float) getResources().getDisplayMetrics().widthPixels / 100);
		}

		// The underline bitmap is scaled to a 15-unit square, tiled horizontally and pinned to the
		// bottom; this one drawable backs both subtitles and the separator, and the cast requires
		// the resource to be a bitmap drawable.
		Drawable textBack = getResources().getDrawable(R.drawable.subrayado);
		BitmapDrawable scaledBack = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(((BitmapDrawable)textBack).getBitmap(), (int)(minUnit *15), (int)(minUnit *15), true));
		scaledBack.setTileModeX(Shader.TileMode.REPEAT);    
		scaledBack.setGravity(Gravity.BOTTOM);

		container = new LinearLayout(ctx);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundResource(R.drawable.papel1_9);
		container.setLayoutTransition(new LayoutTransition());
		
		AutoResizeTextView title = new AutoResizeTextView(ctx);
		title.setText(R.string.configuracion);
		title.setMinTextSize(1);
		title.setHeight((int) (minUnit *15));
		title.setTextColor(textColor);
		title.setTypeface(typeface);
		title.setGravity(Gravity.CENTER);
		title.setBackgroundColor(0);
		container.addView(title);

		// Layout params are read only after addView, because a new view has none until the
		// LinearLayout parent creates them.
		ViewGroup.MarginLayoutParams lp = (LinearLayout.LayoutParams) title.getLayoutParams();
		lp.setMargins(0, 0, 0, (int) (minUnit *10));
		title.setLayoutParams(lp);


		AutoResizeTextView timeTitle = new AutoResizeTextView(ctx);
		timeTitle.setText(R.string.tiempo_subtitulo);
		timeTitle.setMinTextSize(1);
		timeTitle.setTextColor(textColor);		
		timeTitle.setTypeface(typeface);
		timeTitle.setGravity(Gravity.CENTER);
		timeTitle.setHeight((int) (minUnit *15));
		timeTitle.setBackgroundDrawable(scaledBack);
		container.addView(timeTitle);

		lp = (LinearLayout.LayoutParams) timeTitle.getLayoutParams();
		lp.setMargins(0, 0, 0, (int) (minUnit *2));
		timeTitle.setLayoutParams(lp);

		timeLabel= new AutoResizeTextView(ctx);
		timeLabel.setMinTextSize(1);
		// Shows 01:00 at first; the setProgress call below runs before the seek bar listener
		// exists, so it does not update this label.
		timeLabel.setText(formatTime(60));		
		timeLabel.setHeight((int) (minUnit *12));
		timeLabel.setTextColor(textColor);		
		timeLabel.setTypeface(typeface);
		timeLabel.setGravity(Gravity.CENTER);
		title.setBackgroundColor(0);
		container.addView(timeLabel);

		LinearLayout.LayoutParams timeLayout = (LinearLayout.LayoutParams) timeLabel.getLayoutParams();
		timeLayout.setMargins(0, 0, 0, (int) (minUnit *5));
		timeLayout.gravity=Gravity.CENTER;
		timeLabel.setLayoutParams(timeLayout);


		timeSeekBar = new SeekBar(ctx);
		// Progress runs from 0 to 115, and adding minTime gives 5 to 120 seconds.
		timeSeekBar.setMax(120 -minTime);
		timeSeekBar.setProgress(1);
		// Glide loads the clock icon at a 15-unit square and sets it as the thumb when it arrives;
		// until then the default thumb is shown.
		Glide.with(this).asBitmap().load(R.drawable.clock64).into(new SimpleTarget<Bitmap>((int)(minUnit *15),(int)(minUnit *15)) {
			@Override
			public void onResourceReady(Bitmap image, Transition<? super Bitmap> transition) {
				BitmapDrawable bd = new BitmapDrawable(GameConfigView.this.getResources(), image);
				timeSeekBar.setThumb(bd);
			}
		});
		timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar s) {
				// time changes only on release, while the label follows every move; dragging to
				// progress 55 shows 01:00 and sets time to 60 when the finger lifts.
				time = s.getProgress() + minTime;
			}

			@Override
			public void onStartTrackingTouch(SeekBar s) {}

			@Override
			public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
				timeLabel.setText(formatTime(progress + minTime));
			}

		});
		container.addView(timeSeekBar);
		timeSeekBar.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		lp = (LinearLayout.LayoutParams) timeSeekBar.getLayoutParams();
		lp.setMargins(0, 0, 0, (int) (minUnit *10));

		AutoResizeTextView categoriasTitle = new AutoResizeTextView(ctx);
		categoriasTitle.setMinTextSize(1);
		categoriasTitle.setId(IdGenerator.nextId());
		categoriasTitle.setText(R.string.categorias_subtitulo);
		categoriasTitle.setHeight((int)(minUnit *15));
		categoriasTitle.setTextColor(textColor);		
		categoriasTitle.setTypeface(typeface);
		categoriasTitle.setGravity(Gravity.CENTER);
		categoriasTitle.setBackgroundDrawable(scaledBack);
		container.addView(categoriasTitle);

		LinearLayout.LayoutParams catTitleParam = (LinearLayout.LayoutParams) categoriasTitle.getLayoutParams();
		catTitleParam.setMargins(0, 0, 0, (int) (minUnit *5));
		catTitleParam.gravity=Gravity.CENTER;
		categoriasTitle.setLayoutParams(catTitleParam);

		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// inflate with a non-null root attaches the snippet to container and returns container
		// itself, so the lookups below search the whole container.
		View categoryInicialLayout = inflater.inflate(R.layout.categorias_picker_snipet, this.container);

		categoriesPanel = new PanelCategoriasView(ctx);
		container.addView(categoriesPanel);
		// categoryButtons first points at the button row to give it a layout transition, then is
		// reassigned to the official-category block, which all later visibility changes use.
		categoryButtons = (LinearLayout) categoryInicialLayout.findViewById(R.id.desafio_mundial_categorias_botones);
		categoryButtons.setLayoutTransition(new LayoutTransition());

		// === CATEGORÍAS OFICIALES === 
		
		categoryButtons = (LinearLayout) categoryInicialLayout.findViewById(R.id.desafio_mundial_categoria_oficial);
		categoryButtons.getLayoutParams().width = (int)(minUnit * 35);
		
		this.officialImage = (ImageView) categoryInicialLayout.findViewById(R.id.desafio_mundial_img_categoria_oficial);
		officialImage.getLayoutParams().width = (int)( minUnit * 20);
		officialImage.getLayoutParams().height = (int)( minUnit * 20);
		// Tapping the official image opens the picker, which needs a language set by setIdiomas.
		officialImage.setOnClickListener(v -> openCategoryPicker(v));

		int foregroundColorid = ThemeResources.getInstance().getBlueColor();
		AutoResizeTextView defaultCategTitle = (AutoResizeTextView) categoryInicialLayout.findViewById(R.id.desafio_mundial_categoria_oficial_titulo);
		defaultCategTitle.getLayoutParams().width =  (int) (minUnit * 30);
		defaultCategTitle.getLayoutParams().height = (int) ( minUnit * 15);
		defaultCategTitle.setMinTextSize(1);
		defaultCategTitle.setMaxLines(2);
		defaultCategTitle.setTypeface(typeface);			
		defaultCategTitle.setTextColor(foregroundColorid);

		// === CONFIGURACIÓN LIBRE ===
		
		freeCategoryLayout = (LinearLayout) categoryInicialLayout.findViewById(R.id.desafio_mundial_categoria_libre);
		freeCategoryLayout.getLayoutParams().width = (int)( minUnit * 35);
		
		if (categoriesPanel.getCount() >= 8 ) {
			freeCategoryLayout.setVisibility(INVISIBLE);
			categoryButtons.setVisibility(INVISIBLE);
		}

		final EditText input = new EditText(ctx);
		// Free category names are capped at 25 characters.
		input.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(25)});

		// Accept goes to addCustomCategory and cancel only hides the keyboard;
		// setCancelable(false) keeps back and outside taps from closing the dialog without one of
		// the two buttons.
		AlertDialog d = new AlertDialog.Builder(ctx).setIcon(R.drawable.tag).setTitle(R.string.config_nueva_categoria).setMessage(R.string.nueva_categoria_info_live).setView(input).setPositiveButton(getResources().getString(R.string.aceptar), (D, which) -> addCustomCategory(input, D, which) )
				.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						hideKeyboard(input);
					}
				}).setCancelable(false).create();

		// Opens the keyboard when the dialog appears, so the user can type at once.
		d.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				showKeyboard(input);
			}
		});

		final AlertDialog finalDialog = d;

		ImageView freeImage = (ImageView) categoryInicialLayout.findViewById(R.id.desafio_mundial_img_categoria_libre);
		freeImage.getLayoutParams().width = (int)(minUnit * 20);
		freeImage.getLayoutParams().height = (int)(minUnit * 20);
		freeImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Free categories are refused while there is no session or it is paused; otherwise
				// the input is cleared so the previous name does not show again.
				if (provider.getSession() == null || provider.getSession().isPaused()) {
					ToastHelper.showIconLong(GameConfigView.this.getContext().getApplicationContext(), GameConfigView.this.getResources().getString(R.string.no_disponible_oficiales),R.drawable.remove);
					return;
				}

				input.setText("");
				finalDialog.show();
			}
		});

		AutoResizeTextView freeCategoryTitle = (AutoResizeTextView) categoryInicialLayout.findViewById(R.id.desafio_mundial_categoria_libre_titulo);
		freeCategoryTitle.getLayoutParams().width = (int)( minUnit * 30);
		freeCategoryTitle.getLayoutParams().height = (int) (  minUnit * 15);
		freeCategoryTitle.setMinTextSize(1);
		freeCategoryTitle.setMaxLines(2);
		freeCategoryTitle.setTypeface(typeface);		
		freeCategoryTitle.setTextColor(foregroundColorid);	

		d.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				showKeyboard(input);
			}
		});

		TextView separator = new TextView(ctx);
		separator.setId(IdGenerator.nextId());
		separator.setTextSize(5);
		separator.setBackgroundDrawable(scaledBack);
		container.addView(separator);

		LinearLayout internal = new LinearLayout(ctx);		
		internal.setId(IdGenerator.nextId());
		internal.addView(container);
		// Top padding is 10% of the longer screen side.
		internal.setPadding(0, (int) (maxUnit *10), 0, 0);

		ScrollView scroller = new ScrollView(ctx);
		scroller.setId(IdGenerator.idFor("configuracion.scroll"));
		scroller.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		scroller.getLayoutParams().width= LayoutParams.MATCH_PARENT;
		scroller.addView(internal);
		addView(scroller);

		// ScrollView extends FrameLayout, so after addView the inner layout carries
		// FrameLayout.LayoutParams; it is centred and given the full shorter side (100 units) as
		// width.
		FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) internal.getLayoutParams();
		l.gravity = Gravity.CENTER_HORIZONTAL;
		l.width = (int)(100 * minUnit);
		internal.setLayoutParams(l);

		ImageView saveImage = new ImageView(ctx);
		saveImage.setId(IdGenerator.nextId());
		Glide.with(this.getContext()).load(R.drawable.btn_tick_blue_148).into(saveImage);
		saveImage.setOnClickListener(saveListener);
		container.addView(saveImage);
		saveImage.getLayoutParams().width = (int) (minUnit *30);
		saveImage.getLayoutParams().height = (int) (minUnit *30);
		LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) saveImage.getLayoutParams();
		llp.gravity = Gravity.CENTER;
		saveImage.setLayoutParams(llp);

		AutoResizeTextView saveChanges = new AutoResizeTextView(ctx);
		saveChanges.setId(IdGenerator.nextId());
		saveChanges.setGravity(Gravity.CENTER);
		saveChanges.setWidth((int)(minUnit *50));
		saveChanges.setHeight((int)(minUnit *10));
		saveChanges.setMaxLines(1);
		saveChanges.setPadding((int)(minUnit *2), 0,(int)(minUnit *2), (int)(minUnit *1));
		saveChanges.setText(R.string.aplicar_cambios);
		saveChanges.setTypeface(typeface);
		saveChanges.setTextColor(ThemeResources.getInstance().getBlueColor());

		// Glide delivers the paper background into this target asynchronously; onLoadCleared does
		// nothing, so the last background stays on the label.
		CustomTarget<Drawable> target = new CustomTarget<Drawable>(){
			@Override
			public void onLoadCleared(Drawable placeholder) {

			}

			@Override
			public void onResourceReady(Drawable bitmap, Transition<? super Drawable> transition) {
				saveChanges.setBackground(bitmap);
			}
		};

		Glide.with(GameConfigView.this.getContext()).load(R.drawable.papel_rect_bla_200).into(target);
		container.addView(saveChanges);
		saveChanges.getLayoutParams().width = (int)(minUnit *50);
		saveChanges.getLayoutParams().height = (int)(minUnit *10);
		((LinearLayout.LayoutParams) saveChanges.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

		// container sits inside the inner LinearLayout, hence LinearLayout.LayoutParams, and gets
		// the same 100-unit width.
		LinearLayout.LayoutParams contentparams = (LinearLayout.LayoutParams) container.getLayoutParams();
		contentparams.width = (int)(100 * minUnit);
		container.setLayoutParams(contentparams);
	}

	/**
	 * Handler for the accept button: the text is trimmed, so a name of only spaces is dropped, and
	 * the keyboard is hidden before any early return; the new category gets null as its second
	 * argument and the current language's id.
	 */
	private void addCustomCategory(EditText input,DialogInterface dialog, int whichButton) {
		String text = input.getText().toString().trim();
		hideKeyboard(input);

		if ("".equals(text)) {
			return;
		}

		// A language has to be set by setIdiomas first.
		if (language == null) {
			ToastHelper.showAlert(this.getContext().getApplicationContext(), getResources().getString(R.string.problema_idiomas));
			return;
		}
		addCategory(new Category(text, null, language.getId()));

		if (categoriesPanel.getCount() >= 8) {
			freeCategoryLayout.setVisibility(GONE);
			categoryButtons.setVisibility(GONE);
		}
	}

	/**
	 * Asks for the keyboard through the activity held by LanGameManager and does nothing without
	 * one; SHOW_FORCED keeps it up until it is hidden explicitly, as both dialog buttons do.
	 */
	private void showKeyboard(View v) {
		if (LanGameManager.getInstance().getActivity() == null) {
			return;
		}

		InputMethodManager m = (InputMethodManager) LanGameManager.getInstance().getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		m.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Skips a category whose description exactly equals (case-sensitive) that of a view already in
	 * the panel, so a repeated name from any source is added once; each new view gets a click
	 * callback that may show the add-blocks again, and the limit of eight is kept by hiding the
	 * add-blocks rather than by refusing here.
	 */
	private void addCategory(Category c) {
		for (CategoriaView view : categoriesPanel.getCategoriasView()) {
			if (c.getDescription().equals(view.getDescripcion())) {
				return;
			}
		}

		CategoriaView view2 = new CategoriaView(this.getContext(), c, true);
		categoriesPanel.addCategoriaView(view2, clicked -> showCategoryButtons(clicked));

		if (categoriesPanel.getCount() >= 8) {
			freeCategoryLayout.setVisibility(GONE);
			categoryButtons.setVisibility(GONE);
		}
	}

	/**
	 * Multiset comparison using equals: each element of current removes one match from a copy of
	 * successful. For example, [A,B] against [B,A] is true, [A,A] against [A,B] fails on B, and
	 * [A,B] against [A] leaves B and is false.
	 */
	private boolean sameElements(List<?> successful, List<?> current) {
		ArrayList<?> copy = new ArrayList<>(successful);

		for (Object a : current) {
			if (!copy.remove(a)) {
				return false;
			}
		}

		return copy.isEmpty();
	}

	/**
	 * Uses the given view's window token; does nothing without an activity, a view or an input
	 * manager.
	 */
	private void hideKeyboard(View v) {
		if (LanGameManager.getInstance().getActivity() == null) {
			return;
		}

		InputMethodManager m = (InputMethodManager)LanGameManager.getInstance().getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (v != null && m != null) {
			m.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Panel click callback: while the panel holds fewer than 8 categories, the free block comes
	 * back, and the official block comes back only for an official language.
	 */
	private void showCategoryButtons(View v) {

		if (categoriesPanel.getCount() < 8) {
			freeCategoryLayout.setVisibility(VISIBLE);

			if (language != null && language.isOfficial()) {
				categoryButtons.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * Picker callback: adds the choice and, once 8 categories are reached, closes the picker so no
	 * more can be picked from it.
	 */
	private void addPickedCategory(CategoriasDialog d, Category c) {
		addCategory(c);

		if (categoriesPanel.getCount() >= 8) {
			freeCategoryLayout.setVisibility(GONE);
			categoryButtons.setVisibility(GONE);
			d.dismiss();
		}
	}

	private void openCategoryPicker(View v) {
		if (language == null) {
			ToastHelper.showAlert(this.getContext().getApplicationContext(), getResources().getString(R.string.problema_idiomas));
			return;
		}

		// The picker gets all categories of the language together with the current selection.
		CategoriasDialog dialog = new CategoriasDialog(getContext(),language.getCategories(), categoriesPanel.getCategorias());
		dialog.setListener(c -> addPickedCategory(dialog, c));
		dialog.show();
	}

	/**
	 * Each category goes through addCategory, so duplicate descriptions are skipped; null is
	 * ignored.
	 */
	public void setCategorias(List<Category> categorias) {
		if (categorias == null) {
			return;
		}

		for (Category c : categorias) {
			addCategory(c);
		}
	}

	/**
	 * Sets time directly because onStopTrackingTouch fires only on user release; 90 gives progress
	 * 85 and label 01:30. The seek bar clamps progress to its range, but time and the label keep
	 * the value as given.
	 */
	public void setTiempo(int t) {
		timeSeekBar.setProgress(t - minTime);
		this.time = t;
		timeLabel.setText(formatTime(t));
	}

	/**
	 * Pads minutes and seconds to two digits: 125 gives 02:05 and 60 gives 01:00; more than 99
	 * minutes prints in full.
	 */
	private String formatTime(int t) {
		StringBuilder tiempoText = new StringBuilder();
		int minutos = t / 60;
		tiempoText.append(minutos < 10 ? "0" + minutos : minutos).append(":");
		int segundos = t % 60;
		tiempoText.append(segundos < 10 ? "0" + segundos : segundos);
		return tiempoText.toString();
	}

	/**
	 * Chooses the language once the session arrives: the first language is the default, then any
	 * language whose id equals the session's player count replaces it, with the last match
	 * winning; the official block is then shown only for an official language with fewer than 8
	 * categories.
	 */
	public void setIdiomas(Collection<Language> idiomas) {
		this.provider.requestSession(new SessionCallback() {
			@Override
			public void onSession(GameManager s) {
				int position = s.getPlayerCount();
				int i = 0;
				
				for (Language l : idiomas) {
					if (i == 0) {
						language = l;
					}

					if (l.getId() != null && l.getId().equals(position)) {
						language = l;
					}
					i++;
				}

				// Actualizo la visibilidad
				boolean visible = language.isOfficial() && categoriesPanel.getCount() < 8;
				categoryButtons.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Receives the RoundStats from the save button, where an unset field means that value did not
	 * change.
	 */
	public interface CategoryListener {
		void onCategory(RoundStats roundStats);
	}
}
