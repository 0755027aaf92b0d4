/*
 * Pairs a category id with a word, read from or written to JSON through Gson.
 */
package app.game;

import com.google.gson.annotations.SerializedName;

public class CategoryWord {
    @SerializedName("idCategoria")
    Integer categoryId;

    @SerializedName("palabra")
    String word;

    public CategoryWord() {

    }

    public CategoryWord (int categoryId, String word) {
        this.categoryId = categoryId;
        this.word = word;
    }

    public Integer getCategoryId() {
        return categoryId;
    }
}
