/*
 * Shows a borderless, near full-screen dialog of category notes, sorted by Category's own ordering
 * and leaving out any category in the excluded collection. Tapping a note removes it from the
 * list, passes its Category to the listener if one is set, and dismisses the dialog once no notes
 * remain. The constructor sizes the window from the visible display frame before it builds the
 * content, because createContent reads dialogWidth for every width, margin and padding.
 * viewCategorias maps each note view back to its Category so the shared click handler can find
 * which one was tapped.
 */
package com.lannenia.valdelia.desafios.view.creacion;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.core.IdGenerator;

import app.model.Category;

import com.lannenia.valdelia.R;

import categoria.CategoriaItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CategoriasDialog extends Dialog {

	public interface OnCategoriaSelectedListener {
		
		void onCategoriaSelected(Category categoria);

	}
	private Collection<Category> categorias;
	private Collection<Category> categoriasExcluidas;
	private Map<View, Category> viewCategorias;
	
	private OnCategoriaSelectedListener listener;
		
	protected int dialogWidth;
	protected int dialogHeight;
	
	public CategoriasDialog(Context applicationContext, Collection<Category> categorias, Collection<Category> categoriasExcluidas) {
		super(applicationContext);
		// Sorts a copy, so the caller's collection keeps its order; Category must be Comparable
		// for Collections.sort to work.
		List<Category> categoriasOrdenadas = new ArrayList<>(categorias);
		Collections.sort(categoriasOrdenadas);
		this.categorias = categoriasOrdenadas;
		this.categoriasExcluidas = categoriasExcluidas;
		this.viewCategorias = new HashMap<>();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(getWindow().getAttributes());
		// Must run before createContent below, which reads dialogWidth. For example, a 1080x1920
		// visible frame gives dialogWidth 1058 and dialogHeight 1881.
		computeSize(rect);
		params.width = dialogWidth;
		params.height = dialogHeight;
		// Color 0 is fully transparent, so only the notes show and not the window's default
		// background.
		setBackgroundColor(0);
		getWindow().setAttributes(params);
		setWindowAnimation(R.style.PostitDialogAnimation);

		View mainView = createContent(applicationContext);
		setContentView(mainView);
		// The content view has layout params only after setContentView, so the height can be set
		// to MATCH_PARENT only at this point.
		mainView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
	}
	
	@SuppressLint("NewApi") 
	protected View createContent(Context applicationContext) {
		final LinearLayout root=new LinearLayout(applicationContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutTransition(new LayoutTransition());
		ScrollView scroll=new ScrollView(applicationContext);
		scroll.setId(IdGenerator.nextId());
		scroll.setId(IdGenerator.idFor("categorias.scroll"));
		scroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		scroll.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
		scroll.addView(root);
		root.setPadding(0,0,0,(int)(dialogWidth*0.10));
		// root's params are FrameLayout params, created when the ScrollView (a FrameLayout)
		// adopted it above, which is what makes the cast below valid.
		root.getLayoutParams().width=ViewGroup.LayoutParams.MATCH_PARENT;
		((android.widget.FrameLayout.LayoutParams)root.getLayoutParams()).gravity=Gravity.CENTER_HORIZONTAL;
		Random r=new Random();
		// Counts only the notes that are shown, so excluded categories do not break the left/right
		// alternation.
		int i=0;
		for(Category categoria:categorias){
			if(categoriasExcluidas.contains(categoria)){
				continue;
			}
			View v=new CategoriaItemView(getContext(), categoria);
			root.addView(v);
			// With dialogWidth 1058, each note is 761 px wide; the staggered left margin and the
			// top margin below are each 52 px.
			v.getLayoutParams().width=(int)(dialogWidth*0.72);
			// Every other note gets a left margin to stagger the list
			((android.widget.LinearLayout.LayoutParams)v.getLayoutParams()).setMargins((int)(dialogWidth*0.05)*(i++%2==0?1:0), (int)(dialogWidth*0.05), 0, 0);
			((android.widget.LinearLayout.LayoutParams)v.getLayoutParams()).gravity=Gravity.CENTER_HORIZONTAL;
			// Tilts each note by a random angle of less than 4 degrees in either direction.
			v.setRotation(4f * r.nextFloat() * (r.nextBoolean()? 1: -1));
			viewCategorias.put(v, categoria);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removing the note first means the child count checked below already excludes
					// it; the LayoutTransition animates the gap closing.
					root.removeView(v);
					if(listener!=null){
						listener.onCategoriaSelected(viewCategorias.get(v));
					}
					if(root.getChildCount()==0){
						closeDialog();
					}
				}
			});
		}

		
		return scroll;
	}

	/**
	 * The width is based on the shorter side of the frame, so the dialog stays about as wide as it
	 * would be in portrait, while the height uses the full frame height.
	 */
	protected void computeSize(Rect rect) {
		int size=rect.width();
		if(rect.height()<size){
			size=rect.height();
		}
		dialogWidth = (int) (size * 0.98f);
		dialogHeight = (int) (rect.height()*0.98f);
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

	public void setListener(OnCategoriaSelectedListener listener) {
		this.listener = listener;
	}

}
