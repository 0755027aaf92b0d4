/*
 * Vertical list of category views that animates additions and removals through a LayoutTransition.
 * Every child must be a CategoriaView, because each getter and removeInvalid casts children to
 * that type. addCategoriaView wires the remove button only for removable views, and the callback
 * receives the button rather than the category view.
 */
package com.lannenia.valdelia.desafios.view.creacion;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.model.Category;

import widget.CategoriaView;

import java.util.ArrayList;
import java.util.List;

public class PanelCategoriasView extends LinearLayout {

    public interface OnCategoriaRemovedListener {

        void onCategoriaRemoved(View view);
    }

    public PanelCategoriasView(Context context) {
        super(context);
        init();
    }

    public PanelCategoriasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        setOrientation(VERTICAL);
        setLayoutTransition(new LayoutTransition());
    }

    /**
     * For a removable view the listener must be non-null, since the click handler calls it without
     * checking.
     */
    public void addCategoriaView(CategoriaView categoriaView, OnCategoriaRemovedListener listener) {
        addView(categoriaView);
        if (!categoriaView.isRemovable()) {
            return;
        }
        categoriaView.getRemoveButton().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the button's parent, which works only when the remove button is a direct
                // child of the CategoriaView; the panel's view is removed before the listener is
                // called.
                removeView((View) v.getParent());
                listener.onCategoriaRemoved(v);
            }
        });

    }

    /**
     * Removes every view whose category is official. The matches are collected first, because
     * removing children inside the index loop would shift the later children and skip some of
     * them.
     */
    public void removeInvalid() {
        List<View> toDelete = new ArrayList<>();
        for(int i=0;i<getChildCount();++i){
            CategoriaView categoriaView = (CategoriaView) getChildAt(i);
            if(categoriaView.getCategoria().isOfficial()){
                toDelete.add(categoriaView);
            }
        }
        for(View viewToDelete:toDelete){
            removeView(viewToDelete);
        }
    }

    /**
     * Sets the language id on the Category of every current child, including null if null is
     * passed; views added later are not affected.
     */
    public void setLetraInicial(Integer id) {
        for (int i = 0; i < getChildCount(); ++i) {
            CategoriaView categoriaView = (CategoriaView) getChildAt(i);
            categoriaView.getCategoria().setLanguageId(id);
        }
    }

    /**
     * Returns a new list in display order, holding the same Category objects the views hold.
     */
    public List<Category> getCategorias() {
        List<Category> categorias = new ArrayList<>();
        for (int i = 0; i < getChildCount(); ++i) {
            CategoriaView categoriaView = (CategoriaView) getChildAt(i);
            Category categoria = categoriaView.getCategoria();
            categorias.add(categoria);
        }
        return categorias;
    }

    public List<CategoriaView> getCategoriasView() {
        List<CategoriaView> categorias = new ArrayList<>();
        for (int i = 0; i < getChildCount(); ++i) {
            CategoriaView categoriaView = (CategoriaView) getChildAt(i);
            categorias.add(categoriaView);
        }
        return categorias;
    }

    public int getCount() {
        return getChildCount();
    }
}
