/*
 * Tracks one player in a game: identity, slot, scores, medals, the card chosen in each category,
 * and per-category hit counts. GameManager fills wordsByCategory through indexCards, reads it in
 * hasTie, and clears it with reset or resetRound. Scores and flags are public fields, which
 * GameManager changes directly.
 */
package app.game;

import actions.Actions;
import app.model.Category;
import players.Favorite;
import medals.Medal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerState implements Favorite {
    private Integer playerId;
    private String name;
    /**
     * Set true by GameManager.markAllAnswered and cleared by reset; GameManager.allAnswered checks
     * it only for players with a slot.
     */
    public boolean answered;
    /**
     * Set by GameManager.computeWinners for round winners and cleared by reset.
     */
    public boolean locked;
    public boolean active;
    private String photo;
    public int capacity;
    private Long accountId;

    /**
     * -1 means no slot; hasSlot and GameManager's active-player list depend on this value.
     */
    private int slot;
    public int roundScore;
    public int totalScore;
    /**
     * Counts GameManager.addPicks awards; neither reset method clears it.
     */
    public int picks;

    private List<Medal> entries;
    /**
     * HashMap keyed by Category, so lookups depend on Category's equals and hashCode.
     */
    public Map<Category, Card> wordsByCategory;
    public Map<Category, ConcurrentHashMap<Integer, Integer>> hitsByCategory;

    /**
     * Number of entries recorded for the category, or 0 when there is none.
     */
    public int countAnswers (Category category) {

        Map<Integer, Integer> map = hitsByCategory.get(category);
        return map != null ? map.size() : 0;
    }

    /**
     * Full reset: everything reset clears, plus totalScore.
     */
    public void resetRound () {

        reset();
        totalScore = 0;
    }

    /**
     * Clears round score, cards, hits, medals and flags, but keeps totalScore, picks, slot and
     * capacity.
     */
    public void reset () {

        roundScore = 0;

        wordsByCategory.clear();
        hitsByCategory.clear();

        entries.clear();

        locked = false;
        answered = false;
        active = false;
    }

    public PlayerState() {

        capacity = Actions.DEFAULT;
        slot = -1;
        picks = 0;

        entries = new ArrayList<>();
        wordsByCategory = new HashMap<>();
        hitsByCategory = new HashMap<>();
    }

    /**
     * Rebuilds the map from the list; if two cards share a category, the later one wins.
     */
    public synchronized void indexCards (List<Card> cards) {
        wordsByCategory.clear();
        for (Card card : cards)
            wordsByCategory.put(card.getCategory(), card);
    }

    public void addEntry(Medal entry) {
        entries.add(entry);
    }

    public int getSlot() {
        return slot;
    }

    public Long getAccountId() {
        return accountId;
    }

    public List<Medal> getEntries() {
        return entries;
    }

    public boolean isActive() {
        return active;
    }

    public boolean hasSlot () {
        return slot != -1;
    }

    @Override
    public String getCountryCode() {
        return null;
    }

    @Override
    public String getFoto() {
        return photo;
    }

    @Override
    public Integer getId() {
        return playerId;
    }

    @Override
    public String getNombre() {
        return name;
    }


    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPlayerId(Integer playerId) {
        this.playerId = playerId;
    }

    /**
     * Returns this so calls can be chained.
     */
    public PlayerState setAccountId(Long accountId) {
        this.accountId = accountId;
        return this;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }
}
