/*
 * Holds one word card in a category, with its points, mapped to JSON through Gson; PlayerState
 * indexes these cards by category.
 */
package app.game;

import app.model.Category;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Card implements Serializable {
    @SerializedName("categoria")
    protected Category category;

    @SerializedName("palabra")
    protected String word;

    @SerializedName("puntaje")
    protected int points;

    /**
     * Transient, so Java serialization and Gson's default settings skip it, and a card read back
     * from either starts unselected.
     */
    private transient boolean selected;

    public Card () {

    }

    /**
     * Leaves points at 0, so only deserialized cards carry points.
     */
    public Card (Category category, String word) {
        this.category = category;
        this.word = word;
    }

    public Category getCategory() {
        return category;
    }

    public String getWord() {
        return word;
    }

    public int getPoints() {
        return points;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
