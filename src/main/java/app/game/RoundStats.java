/*
 * Round statistics sent as JSON, where each setter also raises a presence flag that is serialized
 * too. This lets a reader tell an unset total or answer list apart from a real 0 or empty one.
 */
package app.game;

import app.model.Category;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RoundStats implements Serializable {
    @SerializedName("t")
    protected int total;

    @SerializedName("cs")
    protected List<Category> answers;

    @SerializedName("it")
    protected boolean hasTotal;

    @SerializedName("ics")
    protected boolean hasAnswers;

    public void setAnswers(List<Category> answers) {
        this.answers = answers;
        hasAnswers = true;
    }

    /**
     * setTotal(0) gives total 0 with hasTotal true, unlike a RoundStats that was never set, where
     * hasTotal stays false.
     */
    public void setTotal(int total) {
        this.total = total;
        hasTotal = true;
    }


    public List<Category> getAnswers() {
        return answers;
    }


    public int getTotal() {
        return total;
    }

    public boolean hasAnswers() {
        return hasAnswers;
    }

    public boolean hasTotal() {
        return hasTotal;
    }
}
