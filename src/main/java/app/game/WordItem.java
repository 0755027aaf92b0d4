/*
 * One word option offered to a player, mapped to JSON through Gson, with its id, text, an option
 * id, an image file, points and a correctness flag.
 */
package app.game;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WordItem implements Serializable {
    @SerializedName("id")
    private Integer wordId;

    @SerializedName("n")
    private String word;

    /**
     * Boxed, so it is null when the JSON has no "oid" key.
     */
    @SerializedName("oid")
    private Long optionId;

    @SerializedName("f")
    private String imageFile;

    /**
     * No setter exists for points or correct, so only deserialization sets them; items built in
     * code keep 0 and false.
     */
    @SerializedName("p")
    private int points;

    @SerializedName("c")
    private boolean correct;

    public Integer getWordId() {
        return wordId;
    }

    public String getWord() {
        return word;
    }

    public Long getOptionId() {
        return optionId;
    }

    public String getImageFile() {
        return imageFile;
    }

    public int getPoints() {
        return points;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setWordId(Integer wordId) {
        this.wordId = wordId;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setOptionId(Long optionId) {
        this.optionId = optionId;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }
}
