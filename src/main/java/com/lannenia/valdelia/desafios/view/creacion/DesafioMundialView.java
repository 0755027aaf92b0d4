/*
 * Builds a challenge-setup screen as a LinearLayout: it inflates R.layout.desafio_mundial into
 * itself, sizes every child as a multiple of scale, and wires the handlers that add players, pick
 * a language, add categories, set rounds and time, and start. The current player's GameLevel, read
 * once, caps how many players, categories and rounds are allowed, and every add path checks it.
 * Language lists arrive later through the IdiomasProvider setters; setIdiomas picks
 * selectedLanguage and refreshLanguage updates the label and the category panel. The language
 * dialog and both category buttons refuse to work until that data is present. The play button
 * copies the spinners, panels and language into a Game for Callbacks.onStartGame, and showContent
 * and hideWithTransition slide the content in and out.
 */
package com.lannenia.valdelia.desafios.view.creacion;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputFilter;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.utils.NumericSpinnerView;
import com.lannenia.valdelia.view.commons.ToastHelper;

import app.model.Category;
import app.model.Game;
import app.model.Language;
import app.model.Player;

import connection.GameConnection;

import levels.GameLevel;

import app.service.GameApi;

import app.rating.PlayerCardView;

import widget.CategoriaView;
import filter.DesafiosFilter;

import app.core.ThemeResources;

import facebook.FacebookConfig;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the category-removal listener for its own PanelCategoriasView, registers itself as a
 * DesafiosFilter through ViewRegistrar, and feeds the language lists to IdiomasDialog as its
 * IdiomasProvider.
 */
public class DesafioMundialView extends LinearLayout implements PanelCategoriasView.OnCategoriaRemovedListener, DesafiosFilter, IdiomasDialog.IdiomasProvider {
	// One percent of the smaller screen side, used to size every child view
	protected float scale;
	/**
	 * Shared by every add-player path (blank card, favourites, friends, picker); each path
	 * compares getCount with limits.getLevelNumber before adding.
	 */
	protected PanelJugadoresView playersPanel;
	private NumericSpinnerView timeSpinner;
	private NumericSpinnerView roundsSpinner;
	private PanelCategoriasView categoriesPanel;
	/**
	 * Built once in setupViews and reused on every click; kept as a field so its positive button
	 * can pass it to addCategory, which dismisses it when the category cap is reached.
	 */
	private AlertDialog newCategoryDialog;
	/**
	 * Hidden together with officialCategoryLayout when the category panel reaches
	 * limits.getMaxFavorites, and shown again by onCategoriaRemoved.
	 */
	private LinearLayout freeCategoryLayout;
	private LinearLayout officialCategoryLayout;
	private ImageView officialLanguageIcon;
	/**
	 * Stays null until setIdiomasOficiales runs; while this or freeLanguages is null, the language
	 * dialog shows a loading toast instead of opening.
	 */
	protected Collection<Language> officialLanguages;
	protected Collection<Language> freeLanguages;
	/**
	 * Null until setIdiomas or the language dialog sets it. Both category-add paths refuse to run
	 * while it is null, and the play button passes it to the Game as it is.
	 */
	private Language selectedLanguage;
	private LinearLayout contentWrapper;
	protected Provider provider;
	/**
	 * Flipped by the geo button on each tap; its new value is reported through
	 * callbacks.onLocationToggled.
	 */
	protected boolean geoActive = false;
	protected AutoResizeTextView locationText;
	/**
	 * The current player's level, read once in the constructor. It supplies the caps for players,
	 * categories and rounds, and the hints shown when a cap is hit.
	 */
	private GameLevel limits;
	protected AutoResizeTextView chosenLanguageText;
	protected ViewRegistrar registrar;
	protected Callbacks callbacks;
	/**
	 * Field initializers run after super(context), so getContext already returns the view's
	 * context here.
	 */
	protected Typeface typeface = ThemeResources.getInstance().getNunitoTypeface(getContext());
	protected int titleColor = ThemeResources.getInstance().getBlueColor();
	protected int textColor = ThemeResources.getInstance().getGreyColor();

	/**
	 * Order matters: limits and scale must be set before setupViews, which reads both. Example: a
	 * 1080x1920 screen gives 10.8 from width and 19.2 from height, so scale is 10.8 and a 20*scale
	 * icon is 216 px. registerView runs last, so the registrar receives a view whose children
	 * already exist.
	 */
	public DesafioMundialView(Context context, ViewRegistrar registrar, Callbacks callbacks) {
		super(context);
		this.registrar = registrar;
		this.callbacks = callbacks;
		this.limits = GameApi.getInstance().getCurrentPlayer(context).getLevel();
		scale = getResources().getDisplayMetrics().widthPixels / 100.0f;
		if (scale > getResources().getDisplayMetrics().heightPixels / 100.0f) {
			scale = getResources().getDisplayMetrics().heightPixels / 100.0f;
		}
		setupViews(context);
		registrar.registerView(this);
	}

	/**
	 * Walks the ContextWrapper chain through getBaseContext until it finds an Activity, returning
	 * null when the chain ends without one.
	 */
	private Activity getActivity() {
		Context context = getContext();
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) return (Activity) context;
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	/**
	 * Adds a category to the panel, enforcing the cap and rejecting duplicates. If the panel is
	 * already full, it hides both add layouts, shows the hint and adds nothing, leaving d open. A
	 * category whose description equals one already shown is ignored silently. After a successful
	 * add the cap is checked again; with a max of 3 and a count of 2, the add brings it to 3, so
	 * the add layouts are hidden and d is dismissed. Both checks use ==, so they depend on the
	 * count never passing the max.
	 */
	private void addCategory(Category c, Dialog d) {
		if (categoriesPanel.getCount() == limits.getMaxFavorites()) {
			freeCategoryLayout.setVisibility(View.GONE);
			officialCategoryLayout.setVisibility(View.GONE);
			limits.showCategoriesHint(getContext());
			return;
		}
		for (CategoriaView cv : categoriesPanel.getCategoriasView()) {
			if (c.getDescription().equals(cv.getDescripcion())) return;
		}
		final CategoriaView catView = new CategoriaView(this.getContext(), c, true);
		categoriesPanel.addCategoriaView(catView, this);
		if (categoriesPanel.getCount() == limits.getMaxFavorites()) {
			freeCategoryLayout.setVisibility(View.GONE);
			officialCategoryLayout.setVisibility(View.GONE);
			limits.showCategoriesHint(getContext());
			d.dismiss();
		}
	}

	/**
	 * Hides the soft keyboard using the view's window token, and does nothing when view or the
	 * InputMethodManager is null.
	 */
	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (view != null && imm != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Inflates the layout into this view, then sizes and styles each child and attaches its
	 * listener, in screen order from top to bottom. The local titleTf and titleColor hide the
	 * fields of the same names but hold the same theme values.
	 */
	private void setupViews(final Context context) {
		Typeface titleTf = ThemeResources.getInstance().getNunitoTypeface(context);
		int titleColor = ThemeResources.getInstance().getBlueColor();
		// Animates the layout changes of this view's direct children.
		this.setLayoutTransition(new LayoutTransition());
		View container = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.desafio_mundial, this);
		// Scales the underline bitmap to a square of 10*scale px (108 px when scale is 10.8),
		// tiled along X and pinned to the bottom. This one drawable instance is shared as the
		// background of every separator.
		Drawable background = new BitmapDrawable(this.getResources(), Bitmap.createScaledBitmap(((BitmapDrawable) this.getResources().getDrawable(R.drawable.subrayado)).getBitmap(), (int) (scale * 10), (int) (scale * 10), true));
		((BitmapDrawable) background).setTileModeX(Shader.TileMode.REPEAT);
		((BitmapDrawable) background).setGravity(Gravity.BOTTOM);
		ImageView img = (ImageView) container.findViewById(R.id.desafio_mundial_img_mundo);
		img.getLayoutParams().width = (int) (scale * 20);
		img.getLayoutParams().height = (int) (scale * 20);
		contentWrapper = (LinearLayout) container.findViewById(R.id.desafio_mundial_content_wrapper);
		// Starts invisible so that showContent can slide it in; hideWithTransition sets it back to
		// invisible.
		contentWrapper.setVisibility(View.INVISIBLE);
		LinearLayout mainWrapper = (LinearLayout) container.findViewById(R.id.desafio_mundial_content);
		// Takes 99% of the short screen side, with top and bottom margins of 10% each.
		mainWrapper.getLayoutParams().width = (int) (scale * 99);
		((LinearLayout.LayoutParams) mainWrapper.getLayoutParams()).setMargins(0, (int) (scale * 10), 0, (int) (scale * 10));
		locationText = (AutoResizeTextView) container.findViewById(R.id.desafio_mundial_geo);
		locationText.getLayoutParams().width = (int) (scale * 90);
		locationText.getLayoutParams().height = (int) (scale * 6);
		((FrameLayout.LayoutParams) locationText.getLayoutParams()).setMargins(0, (int) (22 * scale), 0, 0);
		locationText.setMinTextSize(1);
		locationText.setMaxLines(1);
		locationText.setTypeface(titleTf);
		locationText.setTextColor(textColor);
		// Shows a placeholder string until setUbicacion is called with a real place.
		setUbicacion(context.getResources().getString(R.string.lugar_misterioso));
		ImageView geoButton = (ImageView) container.findViewById(R.id.desafio_mundial_georef);
		geoButton.getLayoutParams().width = (int) (10 * scale);
		geoButton.getLayoutParams().height = (int) (10 * scale);
		((FrameLayout.LayoutParams) geoButton.getLayoutParams()).setMargins(-(int) (15 * scale), (int) (5 * scale), 0, 0);
		geoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The assignment flips geoActive and the branch then tests the new value: blue
				// drawable when it is now on, grey when off.
				if (geoActive = !geoActive)
					com.bumptech.glide.Glide.with(getContext()).load(R.drawable.btn_geo_azul).into(geoButton);
				else
					com.bumptech.glide.Glide.with(getContext()).load(R.drawable.btn_geo_gris).into(geoButton);
				// Reports the state after the flip, so the callback and the icon always agree.
				callbacks.onLocationToggled(geoActive);
			}
		});
		AutoResizeTextView title = (AutoResizeTextView) container.findViewById(R.id.desafio_mundial_titulo);
		title.getLayoutParams().width = (int) (90 * scale);
		title.getLayoutParams().height = (int) (14 * scale);
		((LinearLayout.LayoutParams) title.getLayoutParams()).setMargins(0, -(int) (1 * scale), 0, 0);
		title.setMinTextSize(1);
		title.setMaxLines(1);
		title.setTypeface(titleTf);
		title.setTextColor(titleColor);
		LinearLayout separator = (LinearLayout) container.findViewById(R.id.desafio_mundial_separador1);
		separator.getLayoutParams().width = (int) (90 * scale);
		separator.setBackgroundDrawable(background);
		AutoResizeTextView newFriendsTitle = (AutoResizeTextView) container.findViewById(R.id.desafio_mundial_selJugadores);
		((LinearLayout.LayoutParams) newFriendsTitle.getLayoutParams()).setMargins(0, 0, (int) (5 * scale), 0);
		newFriendsTitle.getLayoutParams().width = (int) (90 * scale);
		newFriendsTitle.getLayoutParams().height = (int) (10 * scale);
		newFriendsTitle.setMinTextSize(1);
		newFriendsTitle.setMaxLines(1);
		newFriendsTitle.setTypeface(titleTf);
		newFriendsTitle.setTextColor(titleColor);
		ImageView newFriendsButton = (ImageView) container.findViewById(R.id.desafio_mundial_add_jugadores1);
		newFriendsButton.getLayoutParams().width = (int) (20 * scale);
		newFriendsButton.getLayoutParams().height = (int) (20 * scale);
		((LinearLayout.LayoutParams) newFriendsButton.getLayoutParams()).setMargins((int) (3 * scale), 0, (int) (5 * scale), 0);
		newFriendsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank-card add is refused once the panel holds as many players as
				// limits.getLevelNumber.
				if (playersPanel.getCount() >= limits.getLevelNumber()) {
					limits.showPlayersHint(context);
					return;
				}
				// The placeholder player gets the anonymous name, a null Integer and a fixed
				// drawable URI.
				Player player = new Player(getContext().getResources().getString(R.string.anonimo), (Integer) null, "android.resource://com.example.valdelia/drawable/user128");
				final PlayerCardView jugCard = new PlayerCardView(getContext(), player, (int) (30 * scale));
				playersPanel.addJugador(jugCard);
				// Tapping the card removes it again through the panel.
				jugCard.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playersPanel.removeJugador(v);
					}
				});
			}
		});
		ImageView favoritesButton = (ImageView) container.findViewById(R.id.desafio_mundial_add_jugadores2);
		favoritesButton.getLayoutParams().width = (int) (20 * scale);
		favoritesButton.getLayoutParams().height = (int) (20 * scale);
		((LinearLayout.LayoutParams) favoritesButton.getLayoutParams()).setMargins((int) (5 * scale), 0, (int) (5 * scale), 0);
		// Which listener the favourites button gets is decided once, at construction. When
		// getMinFavorites is 0, every tap only shows the favourites hint.
		if (limits.getMinFavorites() > 0) {
			favoritesButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (playersPanel.getCount() >= limits.getLevelNumber()) {
						limits.showPlayersHint(context.getApplicationContext());
						return;
					}
					// Passes this view to the provider, which can then use public methods of the
					// view such as showFavoritesPicker.
					getProvider().onAddFavoritesRequested(DesafioMundialView.this);
				}
			});
		} else {
			favoritesButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					limits.showFavoritesHint(context.getApplicationContext());
				}
			});
		}
		// When FacebookConfig.requestFriendsPermission is on, the button is sized and wired like
		// the favourites one. It is subject to the same player cap and sends the request to
		// onAddFriendsRequested.
		ImageView facebookButton = (ImageView) container.findViewById(R.id.desafio_mundial_add_jugadores3);
		// When FacebookConfig.requestFriendsPermission is off, the friends button is removed from
		// the layout entirely.
		if (FacebookConfig.requestFriendsPermission) {
			facebookButton.getLayoutParams().width = (int) (20 * scale);
			facebookButton.getLayoutParams().height = (int) (20 * scale);
			((LinearLayout.LayoutParams) facebookButton.getLayoutParams()).setMargins((int) (5 * scale), 0, 0, 0);
			facebookButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (playersPanel.getCount() >= limits.getLevelNumber()) {
						limits.showPlayersHint(context);
						return;
					}
					getProvider().onAddFriendsRequested(DesafioMundialView.this);
				}
			});
		} else {
			facebookButton.setVisibility(View.GONE);
		}
		// Assigned after the listeners above that use it. This works because those listeners read
		// the field only when clicked.
		playersPanel = (PanelJugadoresView) container.findViewById(R.id.desafio_mundial_panelJugs);
		playersPanel.setLayoutTransition(new LayoutTransition());
		LinearLayout separator2 = (LinearLayout) container.findViewById(R.id.desafio_mundial_separadorJugs);
		separator2.getLayoutParams().width = (int) (90 * scale);
		separator2.setBackgroundDrawable(background);
		AutoResizeTextView languageTitle = (AutoResizeTextView) container.findViewById(R.id.desafio_mundial_idioma);
		((LinearLayout.LayoutParams) languageTitle.getLayoutParams()).setMargins(0, 0, 0, 0);
		languageTitle.getLayoutParams().width = (int) (90 * scale);
		languageTitle.getLayoutParams().height = (int) (10 * scale);
		((LinearLayout.LayoutParams) languageTitle.getLayoutParams()).setMargins(0, -(int) (5 * scale), 0, 0);
		languageTitle.setMinTextSize(1);
		languageTitle.setMaxLines(1);
		languageTitle.setTypeface(titleTf);
		languageTitle.setTextColor(titleColor);
		officialLanguageIcon = (ImageView) container.findViewById(R.id.desafio_mundial_idiomaOficial);
		officialLanguageIcon.getLayoutParams().width = (int) (10 * scale);
		officialLanguageIcon.getLayoutParams().height = (int) (10 * scale);
		((LinearLayout.LayoutParams) officialLanguageIcon.getLayoutParams()).gravity = Gravity.BOTTOM;
		((LinearLayout.LayoutParams) officialLanguageIcon.getLayoutParams()).setMargins((int) (12 * scale), 0, 0, (int) (2 * scale));
		ImageView languageImageButton = (ImageView) container.findViewById(R.id.desafio_mundial_img_idioma);
		languageImageButton.getLayoutParams().width = (int) (20 * scale);
		languageImageButton.getLayoutParams().height = (int) (20 * scale);
		// The image forwards its tap to chosenLanguageText, so both open the same language dialog.
		languageImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chosenLanguageText.callOnClick();
			}
		});
		chosenLanguageText = (AutoResizeTextView) container.findViewById(R.id.desafio_mundial_idiomaElegido);
		chosenLanguageText.getLayoutParams().width = (int) (60 * scale);
		chosenLanguageText.getLayoutParams().height = (int) (15 * scale);
		chosenLanguageText.setMinTextSize(1);
		chosenLanguageText.setMaxLines(1);
		chosenLanguageText.setTypeface(titleTf);
		chosenLanguageText.setTextColor(titleColor);
		chosenLanguageText.setText("...");
		// Disabled until setIdiomasLibres or setIdiomasOficiales supplies a list; the label shows
		// "..." until then.
		chosenLanguageText.setEnabled(false);
		chosenLanguageText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog reads both lists through getLibres and getOficiales, so it opens only
				// when neither is null.
				if (officialLanguages == null || freeLanguages == null) {
					ToastHelper.showAlert(getContext().getApplicationContext(), getContext().getApplicationContext().getResources().getString(R.string.cargando_idiomas));
					return;
				}
				IdiomasDialog ad = new IdiomasDialog(getContext(), DesafioMundialView.this);
				ad.setListener(new IdiomasDialog.OnIdiomaSelectedListener() {
					@Override
					public void onIdiomaSelected(Language l) {
						// Stores the pick, then refreshLanguage updates the label, the
						// official-category option and the panel's filter.
						selectedLanguage = l;
						refreshLanguage();
					}
				});
				ad.show();
			}
		});
		((LinearLayout.LayoutParams) chosenLanguageText.getLayoutParams()).gravity = Gravity.BOTTOM;
		LinearLayout separator3 = (LinearLayout) container.findViewById(R.id.desafio_mundial_separadorIdioma);
		separator3.getLayoutParams().width = (int) (90 * scale);
		separator3.setBackgroundDrawable(background);
		AutoResizeTextView categoriesTitle = (AutoResizeTextView) container.findViewById(R.id.desafio_mundial_categoriasTitulo);
		((LinearLayout.LayoutParams) categoriesTitle.getLayoutParams()).setMargins(0, 0, (int) (5 * scale), 0);
		categoriesTitle.getLayoutParams().width = (int) (90 * scale);
		categoriesTitle.getLayoutParams().height = (int) (10 * scale);
		categoriesTitle.setMinTextSize(1);
		categoriesTitle.setMaxLines(1);
		categoriesTitle.setTypeface(titleTf);
		categoriesTitle.setTextColor(titleColor);
		officialCategoryLayout = (LinearLayout) container.findViewById(R.id.desafio_mundial_categoria_oficial);
		officialCategoryLayout.getLayoutParams().width = (int) (35 * scale);
		ImageView officialCategoryAdd = (ImageView) container.findViewById(R.id.desafio_mundial_img_categoria_oficial);
		officialCategoryAdd.getLayoutParams().width = (int) (20 * scale);
		officialCategoryAdd.getLayoutParams().height = (int) (20 * scale);
		officialCategoryAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The official categories come from the selected language, so nothing can be added
				// before one is chosen.
				if (selectedLanguage == null) {
					ToastHelper.showAlert(getContext().getApplicationContext(), getResources().getString(R.string.problema_idiomas));
					return;
				}
				// Receives the categories already in the panel as well as the language's own list.
				CategoriasDialog cd = new CategoriasDialog(getContext(), selectedLanguage.getCategories(), categoriesPanel.getCategorias());
				cd.setListener(new CategoriasDialog.OnCategoriaSelectedListener() {
					// Passes the dialog into addCategory so it can be dismissed once the cap is
					// reached.
					private void addFromDialog(CategoriasDialog dialog, Category c) {
						addCategory(c, dialog);
					}

					@Override
					public void onCategoriaSelected(Category c) {
						addFromDialog(cd, c);
					}
				});
				cd.show();
			}
		});
		AutoResizeTextView officialCategoryTitle = (AutoResizeTextView) container.findViewById(R.id.desafio_mundial_categoria_oficial_titulo);
		officialCategoryTitle.getLayoutParams().width = (int) (30 * scale);
		officialCategoryTitle.getLayoutParams().height = (int) (15 * scale);
		officialCategoryTitle.setMinTextSize(1);
		officialCategoryTitle.setMaxLines(2);
		officialCategoryTitle.setTypeface(titleTf);
		officialCategoryTitle.setTextColor(titleColor);
		freeCategoryLayout = (LinearLayout) container.findViewById(R.id.desafio_mundial_categoria_libre);
		freeCategoryLayout.getLayoutParams().width = (int) (35 * scale);
		// One EditText is reused for every new-category prompt; LengthFilter caps names at 25
		// characters.
		final EditText categoryNameInput = new EditText(context);
		categoryNameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
		// Marked not cancelable, so the dialog closes only through its two buttons, and both hide
		// the keyboard.
		newCategoryDialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.tag)
				.setTitle(R.string.config_nueva_categoria)
				.setMessage(R.string.nueva_categoria_info)
				.setView(categoryNameInput)
				.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The name is trimmed first, so a name of only spaces counts as blank and
						// is ignored.
						String categoryName = categoryNameInput.getText().toString().trim();
						hideKeyboard(categoryNameInput);
						if ("".equals(categoryName)) return;
						// A language has to be chosen first. The new category takes the selected
						// language's id.
						if (selectedLanguage == null) {
							ToastHelper.showAlert(getContext().getApplicationContext(), getResources().getString(R.string.problema_idiomas));
							return;
						}
						// Builds the free category with a null second argument and the selected
						// language's id.
						addCategory(new Category(categoryName, null, selectedLanguage.getId()), newCategoryDialog);
					}
				})
				.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						hideKeyboard(categoryNameInput);
					}
				})
				.setCancelable(false)
				.create();
		// Opens the keyboard on the input as soon as the dialog is shown.
		newCategoryDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				showKeyboard(categoryNameInput);
			}
		});
		ImageView freeCategoryAdd = (ImageView) container.findViewById(R.id.desafio_mundial_img_categoria_libre);
		freeCategoryAdd.getLayoutParams().width = (int) (20 * scale);
		freeCategoryAdd.getLayoutParams().height = (int) (20 * scale);
		freeCategoryAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the last entry because the same EditText and dialog are reused.
				categoryNameInput.setText("");
				newCategoryDialog.show();
			}
		});
		AutoResizeTextView freeCategoryTitle = (AutoResizeTextView) container.findViewById(R.id.desafio_mundial_categoria_libre_titulo);
		freeCategoryTitle.getLayoutParams().width = (int) (30 * scale);
		freeCategoryTitle.getLayoutParams().height = (int) (15 * scale);
		freeCategoryTitle.setMinTextSize(1);
		freeCategoryTitle.setMaxLines(2);
		freeCategoryTitle.setTypeface(titleTf);
		freeCategoryTitle.setTextColor(titleColor);
		ImageView jugarImg = (ImageView) container.findViewById(R.id.desafio_mundial_play);
		jugarImg.getLayoutParams().width = (int) (30 * scale);
		jugarImg.getLayoutParams().height = (int) (30 * scale);
		jugarImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the game from the current state of the screen. Example: rounds 2, time 60
				// and two players in the panel give generateLetters(2), a time limit of 60 and
				// setIndex(3), because the index is the player count plus one. Each start gets its
				// own GameConnection.
				Game g = new Game();
				g.generateLetters(roundsSpinner.getValue());
				g.setTimeLimit(timeSpinner.getValue());
				g.setPlayers(playersPanel.getJugadores());
				g.setIndex(playersPanel.getJugadores().size() + 1);
				g.setLanguage(selectedLanguage);
				g.setCategories(categoriesPanel.getCategorias());
				g.setConnection(new GameConnection());
				callbacks.onStartGame(g);
			}
		});
		// 40% of the short side, shared by both spinner titles and both spinners.
		int spinnerWidth = (int) (scale * 40);
		((LinearLayout.LayoutParams) ((LinearLayout) container.findViewById(R.id.desafio_mundial_rondas)).getLayoutParams()).setMargins(0, 0, (int) (5 * scale), 0);
		ImageView img2 = (ImageView) container.findViewById(R.id.desafio_mundial_img_rondas);
		img2.getLayoutParams().width = (int) (25 * scale);
		img2.getLayoutParams().height = (int) (25 * scale);
		AutoResizeTextView rondasTitulo = (AutoResizeTextView) container.findViewById(R.id.desafio_mundial_rondas_titulo);
		rondasTitulo.getLayoutParams().width = spinnerWidth;
		rondasTitulo.getLayoutParams().height = (int) (scale * 10);
		rondasTitulo.setMinTextSize(1);
		rondasTitulo.setMaxLines(1);
		rondasTitulo.setTypeface(titleTf);
		rondasTitulo.setTextColor(titleColor);
		roundsSpinner = (NumericSpinnerView) container.findViewById(R.id.desafio_mundial_rondas_desc);
		roundsSpinner.setWidth(spinnerWidth);
		roundsSpinner.setHeight((int) (scale * 14));
		// Rounds start at 2 and go from 1 up to limits.getCategoryCount. Trying to pass a limit
		// shows the rounds hint.
		roundsSpinner.setValue(2);
		roundsSpinner.setMin(1);
		roundsSpinner.setMax(limits.getCategoryCount());
		roundsSpinner.getText().setTypeface(titleTf);
		roundsSpinner.getText().setTextColor(titleColor);
		roundsSpinner.setListener(new NumericSpinnerView.OnLimitReachedListener() {
			@Override
			public void onLimitReached(int value) {
				limits.showRoundsHint(context);
			}
		});
		((LinearLayout.LayoutParams) ((LinearLayout) container.findViewById(R.id.desafio_mundial_tiempo)).getLayoutParams()).setMargins((int) (5 * scale), 0, 0, 0);
		ImageView img3 = (ImageView) container.findViewById(R.id.desafio_mundial_img_tiempo);
		img3.getLayoutParams().width = (int) (25 * scale);
		img3.getLayoutParams().height = (int) (25 * scale);
		AutoResizeTextView tiempoTitulo = (AutoResizeTextView) container.findViewById(R.id.desafio_mundial_tiempo_titulo);
		tiempoTitulo.getLayoutParams().width = spinnerWidth;
		tiempoTitulo.getLayoutParams().height = (int) (scale * 10);
		tiempoTitulo.setMinTextSize(1);
		tiempoTitulo.setMaxLines(1);
		tiempoTitulo.setTypeface(titleTf);
		tiempoTitulo.setTextColor(titleColor);
		timeSpinner = (NumericSpinnerView) container.findViewById(R.id.desafio_mundial_tiempo_desc);
		timeSpinner.setWidth(spinnerWidth);
		timeSpinner.setHeight((int) (scale * 14));
		// Time starts at 60 and moves in steps of 5 between 5 and 120, which gives 24 possible
		// values.
		timeSpinner.setValue(60);
		timeSpinner.setMin(5);
		timeSpinner.setMax(120);
		timeSpinner.setStep(5);
		timeSpinner.getText().setTypeface(titleTf);
		timeSpinner.getText().setTextColor(titleColor);
		LinearLayout separator5 = (LinearLayout) container.findViewById(R.id.desafio_mundial_separador2);
		separator5.getLayoutParams().width = (int) (90 * scale);
		separator5.setBackgroundDrawable(background);
		// Its LayoutTransition animates cards as they are added or removed, and its bottom margin
		// is 10% of the short side.
		categoriesPanel = (PanelCategoriasView) container.findViewById(R.id.desafio_mundial_categorias_panel);
		categoriesPanel.getLayoutParams().width = (int) (99 * scale);
		((LinearLayout.LayoutParams) categoriesPanel.getLayoutParams()).setMargins(0, 0, 0, (int) (scale * 10));
		categoriesPanel.setLayoutTransition(new LayoutTransition());
		LinearLayout separator6 = (LinearLayout) container.findViewById(R.id.desafio_mundial_separador3);
		separator6.getLayoutParams().width = (int) (90 * scale);
		separator6.setBackgroundDrawable(background);
		AutoResizeTextView jugarTitulo = (AutoResizeTextView) container.findViewById(R.id.desafio_mundial_jugar);
		jugarTitulo.getLayoutParams().width = (int) (scale * 90);
		jugarTitulo.getLayoutParams().height = (int) (scale * 10);
		jugarTitulo.setMinTextSize(1);
		jugarTitulo.setMaxLines(1);
		jugarTitulo.setTypeface(titleTf);
		jugarTitulo.setTextColor(titleColor);
	}

	/**
	 * Requires selectedLanguage to be set. The label is shown in the device locale's language. The
	 * official-category option is visible only for official languages, which also get a green
	 * tick; other languages clear the icon. The panel is then given the language id, and
	 * removeInvalid is called on it.
	 */
	private void refreshLanguage() {
		chosenLanguageText.setText(selectedLanguage.getDescriptionFor(Locale.getDefault().getLanguage()));
		officialCategoryLayout.setVisibility(selectedLanguage.isOfficial() ? View.VISIBLE : View.GONE);
		if (selectedLanguage.isOfficial()) {
			com.bumptech.glide.Glide.with(getContext()).load(R.drawable.tick_green_128).into(officialLanguageIcon);
		} else {
			officialLanguageIcon.setImageResource(android.R.color.transparent);
		}
		categoriesPanel.setLetraInicial(selectedLanguage.getId());
		categoriesPanel.removeInvalid();
	}

	/**
	 * Requests the keyboard with SHOW_FORCED for the given view.
	 */
	private void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Called by the panel after a card is removed. At or below the cap, both category add layouts
	 * are shown again.
	 */
	@Override
	public void onCategoriaRemoved(View v) {
		if (categoriesPanel.getCount() <= limits.getMaxFavorites()) {
			freeCategoryLayout.setVisibility(View.VISIBLE);
			officialCategoryLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens a ChallengeCreationView with the candidate list and the players already chosen;
	 * multiple turns the invite option on. Each click is checked against the player cap, and a new
	 * removable card is built from the player rather than using the card passed in. When
	 * addJugador returns false, no listener is attached.
	 */
	protected void showPlayerPicker(List<Player> jugadores, String title, boolean multiple) {
		ChallengeCreationView cv = new ChallengeCreationView(getContext(), jugadores, playersPanel.getJugadores());
		cv.setTitle(title);
		cv.setInviteEnabled(multiple);
		cv.setListener(new ChallengeCreationView.ChallengeCreationListener() {
			@Override
			public void onPlayerClicked(PlayerCardView jugView, Player player, boolean add) {
				if (playersPanel.getCount() >= limits.getLevelNumber()) {
					limits.showPlayersHint(getContext());
					return;
				}
				jugView = new PlayerCardView(getContext(), player, (int) (30 * scale), true, true);
				if (!playersPanel.addJugador(jugView)) return;
				jugView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playersPanel.removeJugador(v);
					}
				});
			}

			@Override
			public void onInviteClicked() {
				// Inviting is handed to the host through onCancel2.
				callbacks.onCancel2();
			}
		});
		cv.show();
	}

	/**
	 * On API 21 and above, slides the content out over 500 ms with an anticipate curve and calls
	 * onDone when the transition ends. Older versions skip the animation and call onDone at once.
	 */
	public void hideWithTransition(final OnDoneListener listener) {
		if (Build.VERSION.SDK_INT >= 21) {
			Transition transition = new Slide();
			transition.setDuration(500);
			transition.setInterpolator(new AnticipateInterpolator());
			transition.addListener(new Transition.TransitionListener() {
				@Override
				public void onTransitionStart(Transition transition) {

				}

				@Override
				public void onTransitionEnd(Transition transition) {
					listener.onDone();
				}

				@Override
				public void onTransitionCancel(Transition transition) {

				}

				@Override
				public void onTransitionPause(Transition transition) {

				}

				@Override
				public void onTransitionResume(Transition transition) {

				}
			});
			TransitionManager.beginDelayedTransition(contentWrapper, transition);
			contentWrapper.setVisibility(View.INVISIBLE);
		} else {
			listener.onDone();
		}
	}

	/**
	 * The first language becomes the default, and any language whose code matches the device
	 * locale replaces it, with the last match winning. Example: with en and es on a Spanish
	 * device, es is chosen. With an empty collection the earlier selection is kept.
	 */
	@Override
	public void setIdiomas(Collection<Language> languages) {
		// Defaults to the first language, preferring the one matching the device locale
		int i = 0;
		for (Language l : languages) {
			if (i == 0) selectedLanguage = l;
			if (Locale.getDefault().getLanguage().equals(l.getCode()))
				selectedLanguage = l;
			i++;
		}
		refreshLanguage();
	}

	@Override
	public void setIdiomasLibres(Collection<Language> languages) {
		this.freeLanguages = languages;
		// Either list alone enables the label, but the dialog still waits for both.
		chosenLanguageText.setEnabled(true);
	}

	@Override
	public void setIdiomasOficiales(Collection<Language> languages) {
		this.officialLanguages = languages;
		chosenLanguageText.setEnabled(true);
	}

	@Override
	public Collection<Language> getLibres() {
		return freeLanguages;
	}

	@Override
	public Collection<Language> getOficiales() {
		return officialLanguages;
	}

	/**
	 * Returns whatever setProvider stored last; the add-favourites and add-friends buttons call it
	 * on each tap.
	 */
	public Provider getProvider() {
		return provider;
	}

	/**
	 * Posted with a 10 ms delay, and the body runs later on the UI thread. On API 21 and above the
	 * content slides in over 750 ms; older versions just become visible.
	 */
	public void showContent() {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= 21) {
					Transition transition = new Slide();
					transition.setDuration(750);
					transition.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
					transition.addTarget(contentWrapper);
					TransitionManager.beginDelayedTransition(contentWrapper, transition);
				}
				contentWrapper.setVisibility(View.VISIBLE);
			}
		}, 10);
	}

	/**
	 * Adds the challenged player's card directly, with no cap check and no tap-to-remove listener,
	 * so it cannot be removed by tapping.
	 */
	public void setDesafiado(Player p) {
		playersPanel.addJugador(new PlayerCardView(getContext(), p, (int) (30 * scale)));
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	public void setUbicacion(String location) {
		locationText.setText(location);
	}

	/**
	 * Friends picker: multiple is true, so the invite option is enabled.
	 */
	public void showFacebookPicker(List<Player> playerList) {
		showPlayerPicker(playerList, getResources().getString(R.string.amigos_face), true);
	}

	/**
	 * Favourites picker: invite is off, and the title is formatted with limits.getMinFavorites.
	 */
	public void showFavoritesPicker(List<Player> playerList) {
		showPlayerPicker(playerList, String.format(getResources().getString(R.string.mis_x_favoritos), limits.getMinFavorites()), false);
	}

	/**
	 * Called once hideWithTransition has finished or been skipped.
	 */
	public interface OnDoneListener {
		void onDone();
	}

	/**
	 * Host hooks for the invite action, starting a game and the location toggle.
	 */
	public interface Callbacks {
		void onCancel2();

		void onStartGame(Game g);

		void onLocationToggled(boolean active);
	}

	/**
	 * Receives this view when the user asks for favourites or friends.
	 */
	public interface Provider {
		void onAddFavoritesRequested(DesafioMundialView v);

		void onAddFriendsRequested(DesafioMundialView v);
	}

	/**
	 * Receives the view at the end of its constructor.
	 */
	public interface ViewRegistrar {
		void registerView(DesafiosFilter dm);
	}
}
