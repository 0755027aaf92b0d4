/*
 * Shows a scrollable dialog that lets the user pick a word language from two sorted sections, the
 * provider's official languages and its free ones. Each section has a heading and an explanatory
 * text, followed by one row per language with an optional Glide-loaded image and the language's
 * name for the device locale. The provider's two collections are read once, in the constructor;
 * refreshLists rebuilds both sections from those stored collections, and the dialog does not ask
 * the provider again. Tapping a row sends its Language to the listener, if one is set, and always
 * closes the dialog.
 */
package com.lannenia.valdelia.desafios.view.creacion;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;

import com.bumptech.glide.Glide;

import app.model.Language;

import app.core.IdGenerator;

import app.core.ThemeResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IdiomasDialog extends Dialog {

	public interface OnIdiomaSelectedListener {
		
		void onIdiomaSelected(Language idioma);

	}
	
	public interface IdiomasProvider {
		
		Collection<Language> getLibres();

		Collection<Language> getOficiales();

	}
	IdiomasProvider provider;
	private Collection<Language> libres;
	private Collection<Language> oficiales;
	private Map<View, Language> viewIdiomas;
	
	private OnIdiomaSelectedListener listener;
		
	protected int dialogWidth;
	protected int dialogHeight;

	/**
	 * These field initializers run before the constructor body, so the colors are ready when
	 * createContent builds the text views.
	 */
	private int colorTexto=ThemeResources.getInstance().getBlueColor();
	private int colorTextoSecundario=ThemeResources.getInstance().getGreyColor();

	/**
	 * Created by createContent and filled by refreshLists; refreshLists must not run before
	 * createContent has created both containers.
	 */
	private LinearLayout oficialesLayout;

	private LinearLayout libresLayout;
	
	public IdiomasDialog(Context applicationContext, IdiomasProvider provider) {
		super(applicationContext);
		this.provider=provider;
		this.libres = provider.getLibres();
		this.oficiales = provider.getOficiales();
		this.viewIdiomas = new HashMap<>();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(getWindow().getAttributes());
		// Must come before createContent, since every size in the layout is a fraction of
		// dialogWidth; a 1080x1920 frame gives dialogWidth 1058 and dialogHeight 1881.
		computeSize(rect);
		params.width = dialogWidth;
		params.height = dialogHeight;
		setBackgroundColor(0);
		getWindow().setAttributes(params);
		setWindowAnimation(R.style.PostitDialogAnimation);

		View mainView = createContent(applicationContext);
		setContentView(mainView);
		mainView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
	}
	
	/**
	 * Builds one row: a square image 15% of dialogWidth on each side, after a left margin of the
	 * same size, then a name 70% wide. With dialogWidth 1000 that is 150 px of margin, a 150 px
	 * image and 700 px of text, 1000 px in total. The row is not yet in viewIdiomas; refreshLists
	 * adds it after creating it.
	 */
	private LinearLayout createIdiomaView(Language idioma){
		LinearLayout idiomaLayout = new LinearLayout(getContext());
		idiomaLayout.setOrientation(LinearLayout.HORIZONTAL);
		ImageView image = new ImageView(getContext());
		// Without an image, the ImageView stays empty but still takes up its square, so names stay
		// aligned across rows.
		if(idioma.hasImage()){
			Glide.with(getContext()).load(idioma.getImage()).into(image);
		}
		idiomaLayout.addView(image);
		image.getLayoutParams().width = (int) (dialogWidth*0.15);
		image.getLayoutParams().height = (int) (dialogWidth*0.15);
		((LinearLayout.LayoutParams)image.getLayoutParams()).setMargins((int) (dialogWidth*0.15), 0,0,0);
		AutoResizeTextView nombre = new AutoResizeTextView(getContext());
		nombre.setId(IdGenerator.nextId());
		nombre.setMinTextSize(1f);
		
		nombre.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
		nombre.setTextColor(colorTexto);
		nombre.setWidth((int) (dialogWidth*0.7));
		nombre.setHeight((int) (dialogWidth*0.15));
		// The name shown is the description for the device's current language code, while sorting
		// in refreshLists uses getDescription.
		nombre.setText(idioma.getDescriptionFor(Locale.getDefault().getLanguage()));
		nombre.setPadding((int) (dialogWidth*0.02), 0,0,0);		
		idiomaLayout.addView(nombre);

		idiomaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener!=null){
					// v is the row layout itself, which is the key refreshLists stores in
					// viewIdiomas.
					listener.onIdiomaSelected(viewIdiomas.get(v));
				}
				closeDialog();
			}
		});
		return idiomaLayout;
	}
	
	@SuppressLint("NewApi") 
	protected View createContent(Context applicationContext) {
		final LinearLayout root=new LinearLayout(applicationContext);

		// Loads the paper background asynchronously, so root has no background until
		// onResourceReady runs; onLoadCleared does nothing, so a background that has been set
		// stays.
		Glide.with(getContext()).load(R.drawable.papel1_9).into(new CustomTarget<Drawable>() {
			@Override
			public void onLoadCleared(Drawable placeholder) {}

			@Override
			public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
				root.setBackground(resource);
			}

		});


		root.setOrientation(LinearLayout.VERTICAL);

        Resources res = getContext().getResources();
		// Builds the underline used behind the free-languages banner: the bitmap is scaled to a
		// square tile 10% of dialogWidth on each side, repeated across the width and drawn along
		// the bottom. The cast requires this resource to decode as a BitmapDrawable.
		Bitmap subrayado = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.subrayado)).getBitmap();
		int h = (int) (dialogWidth * 0.1);
		int w = (int) (dialogWidth * 0.10);
		subrayado = Bitmap.createScaledBitmap(subrayado, w, h, true);
		BitmapDrawable bd = new BitmapDrawable(res, subrayado);
        bd.setTileModeX(Shader.TileMode.REPEAT);
		bd.setGravity(Gravity.BOTTOM);
		
		ScrollView scroll=new ScrollView(applicationContext);
		scroll.setId(IdGenerator.nextId());
		scroll.setId(IdGenerator.idFor("servers.scroll"));
		scroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		scroll.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
		scroll.addView(root);
		root.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
		((android.widget.FrameLayout.LayoutParams)root.getLayoutParams()).gravity=Gravity.CENTER_HORIZONTAL;
		LinearLayout titleRow = new LinearLayout(applicationContext);
  		titleRow.setOrientation(LinearLayout.HORIZONTAL);
    	root.addView(titleRow);
		AutoResizeTextView title = new AutoResizeTextView(applicationContext);
		title.setMinTextSize(1f);
		title.setTypeface(ThemeResources.getInstance().getNunitoTypeface(applicationContext));
		title.setText("Idioma de las palabras");
		title.setTextColor(colorTexto);
		title.setWidth(dialogWidth);
		title.setHeight((int)(dialogWidth*0.12));
		title.setPadding((int)(dialogWidth*0.05),0, (int)(dialogWidth*0.05),0);
		title.setMaxLines(1);
		title.setId(IdGenerator.nextId());
		title.setGravity(Gravity.CENTER);
		titleRow.addView(title);

		// The order of addView calls on root sets the visual order: title row, icon, official
		// heading and text, official rows, underline banner, free heading and text, free rows.
		ImageView gift = new ImageView(applicationContext);
		gift.setId(IdGenerator.nextId());
		root.addView(gift);

		// The icon is a square one fifth of dialogWidth, for example 200 px when dialogWidth is
		// 1000, with 10% of dialogWidth below it.
		gift.getLayoutParams().width =dialogWidth/5;
		gift.getLayoutParams().height =dialogWidth/5;
		((LinearLayout.LayoutParams)gift.getLayoutParams()).gravity=Gravity.CENTER;
		((LinearLayout.LayoutParams)gift.getLayoutParams()).setMargins(0,0,0, (int) (dialogWidth*0.1));
		Glide.with(getContext()).load(R.drawable.idioma_256).into(gift);
		title = new AutoResizeTextView(applicationContext);
		title.setMinTextSize(1f);
		title.setTypeface(ThemeResources.getInstance().getNunitoTypeface(applicationContext));
		title.setText("idiomas oficiales");
		title.setTextColor(colorTexto);
		title.setWidth(dialogWidth);
		title.setHeight((int)(dialogWidth*0.12));
		title.setPadding((int)(dialogWidth*0.05),0, (int)(dialogWidth*0.05),0);
		title.setMaxLines(1);
		title.setGravity(Gravity.CENTER);
		title.setId(IdGenerator.nextId());
		root.addView(title);

		AutoResizeTextView textoExplicacion = new AutoResizeTextView(applicationContext);
		textoExplicacion.setMinTextSize(1f);
		textoExplicacion.setTypeface(ThemeResources.getInstance().getNunitoTypeface(applicationContext));
		textoExplicacion.setText(applicationContext.getResources().getString(R.string.corregidas_automaticamente));
		textoExplicacion.setTextColor(colorTextoSecundario);
		textoExplicacion.setWidth(dialogWidth);
		textoExplicacion.setHeight((int)(dialogWidth*0.17));
		textoExplicacion.setPadding((int)(dialogWidth*0.05),0, (int)(dialogWidth*0.05),0);
		textoExplicacion.setMaxLines(2);
		textoExplicacion.setGravity(Gravity.CENTER);
		textoExplicacion.setId(IdGenerator.nextId());
		root.addView(textoExplicacion);

		// Left empty here; refreshLists fills it, so it only holds the position of the official
		// rows between their explanation and the banner.
		oficialesLayout = new LinearLayout(applicationContext);
		oficialesLayout.setOrientation(LinearLayout.VERTICAL);
		root.addView(oficialesLayout);



		Context mContext = getContext();

		// Has no children, so all it shows is the tiled underline background, 80% of dialogWidth
		// wide and centered.
		LinearLayout idiomasLibresBanner = new LinearLayout(mContext);
		idiomasLibresBanner.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(idiomasLibresBanner);

		idiomasLibresBanner.getLayoutParams().width = (int) (dialogWidth*0.80);
		((LinearLayout.LayoutParams)idiomasLibresBanner.getLayoutParams()).gravity=Gravity.CENTER;
		idiomasLibresBanner.setBackgroundDrawable(bd);

		title = new AutoResizeTextView(applicationContext);
		title.setMinTextSize(1f);
		title.setTypeface(ThemeResources.getInstance().getNunitoTypeface(applicationContext));
		title.setText(applicationContext.getResources().getString(R.string.idiomas_libres));
		title.setTextColor(colorTexto);
		title.setWidth(dialogWidth);
		title.setHeight((int)(dialogWidth*0.12));
		title.setPadding((int)(dialogWidth*0.05),0, (int)(dialogWidth*0.05),0);
		title.setMaxLines(1);
		title.setGravity(Gravity.CENTER);
		title.setId(IdGenerator.nextId());
		root.addView(title);

		textoExplicacion = new AutoResizeTextView(applicationContext);
		textoExplicacion.setMinTextSize(1f);
		textoExplicacion.setTypeface(ThemeResources.getInstance().getNunitoTypeface(applicationContext));
		textoExplicacion.setText(applicationContext.getResources().getString(R.string.corregidas_manualamente));
		textoExplicacion.setTextColor(colorTextoSecundario);
		textoExplicacion.setWidth(dialogWidth);
		textoExplicacion.setHeight((int)(dialogWidth*0.17));
		textoExplicacion.setPadding((int)(dialogWidth*0.05),0, (int)(dialogWidth*0.05),0);
		textoExplicacion.setMaxLines(2);
		textoExplicacion.setGravity(Gravity.CENTER);
		textoExplicacion.setId(IdGenerator.nextId());
		root.addView(textoExplicacion);

		libresLayout = new LinearLayout(applicationContext);
		libresLayout.setOrientation(LinearLayout.VERTICAL);
		root.addView(libresLayout);
		((LinearLayout.LayoutParams)libresLayout.getLayoutParams()).setMargins(0,0,0, (int) (dialogWidth*0.05));

		// Runs only after both containers are attached, since it writes into them.
		refreshLists();
		return scroll;
	}

	protected void computeSize(Rect rect) {
		int size=rect.width();
		if(rect.height()<size){
			size=rect.height();
		}
		dialogWidth = (int) (size * 0.98f);
		dialogHeight = (int) (rect.height()*0.98f);
	}
	
	/**
	 * Sorts each collection by getDescription, which uses plain String order, so for example
	 * "English" comes before "french" because uppercase letters sort first. Both containers are
	 * cleared before rows are added, so calling this again does not duplicate rows. A language
	 * present in both collections gets one row in each section.
	 */
	public void refreshLists() {
		List<Language> oficialesOrdenados = new ArrayList<Language>(oficiales);
		Comparator<? super Language> comparator = new Comparator<Language>() {
			
			@Override
			public int compare(Language l0, Language l1) {
				return l0.getDescription().compareTo(l1.getDescription());
			}
		};
		Collections.sort(oficialesOrdenados, comparator );
		oficialesLayout.removeAllViews();
		for(Language idioma:oficialesOrdenados){
			LinearLayout idiomaView = createIdiomaView(idioma);
			oficialesLayout.addView(idiomaView);
			// Registers the row so the click handler can map it back to its Language.
			viewIdiomas.put(idiomaView, idioma);
		}
		List<Language> libresOrdenados = new ArrayList<Language>(libres);
		Collections.sort(libresOrdenados, comparator );
		libresLayout.removeAllViews();
		for(Language idioma:libresOrdenados){
			LinearLayout idiomaView = createIdiomaView(idioma);
			libresLayout.addView(idiomaView);
			viewIdiomas.put(idiomaView, idioma);
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		closeDialog();
	}
	
	private void setWindowAnimation(int id) {
		getWindow().getAttributes().windowAnimations = id;
	}

	protected void closeDialog() {
		dismiss();
	}

	protected void setBackgroundColor(int color) {
		View decorView = getWindow().getDecorView();
		decorView.setBackgroundColor(color);
	}

	public void setListener(OnIdiomaSelectedListener listener) {
		this.listener = listener;
	}

}
