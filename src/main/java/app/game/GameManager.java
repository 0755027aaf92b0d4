/*
 * Holds the shared state of one game session: players by id, which answers matched, a short chat
 * log, a letter pool, a selection result and several round flags. Round results flow from
 * recordAnswer and applyRoundScores into computeWinners, which hands out medals once until
 * resetGame or reset clears its guard, and into accumulateScores, which adds round scores to
 * totals. resetGame clears round results but keeps the players, while reset also removes every
 * player and refills the letters. Some methods lock the manager; others rely only on the
 * concurrent player and match maps.
 */
package app.game;

import actions.Actions;
import app.model.Category;
import medals.GameMedal;
import medals.RoundMedal;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GameManager {

    /**
     * Fixed at 60; reset restores remainingTime to this value.
     */
    public final int maxTime;
    public int remainingTime;
    private boolean open;
    /**
     * Starts true; resetAllRounds clears it, and selectPlayers and setRevealed set it.
     */
    private boolean revealed;

    /**
     * Keyed by player id, and a ConcurrentHashMap, so the loops below do not throw
     * ConcurrentModificationException when players join or leave during iteration.
     */
    public Map<Integer, PlayerState> players;

    private List<ChatMessage> messages;

    private int selectedCount;
    private String selectedName;
    private Integer selectedId;
    private Collator collator;

    /**
     * Key is the player id, category id and category description joined as text; the value is
     * whether that answer was accepted.
     */
    private Map<String, Boolean> matches;
    private List<Category> categories;

    private int turnLimit;
    private PlayerState currentPlayer;
    /**
     * Kept equal to players.size() by addPlayer and removePlayer, and set to 0 by reset.
     */
    private int connectedCount;

    public List<String> usedWords;

    /**
     * Pool of letters not yet used; useLetter removes from it and refills it from A to Z once it
     * is empty.
     */
    private List<String> letters;
    private Map<Integer,Integer> roundScores;

    private String hint ;

    private int updateCount;
    private int timeLimit;
    private boolean paused;
    private boolean waiting;
    private boolean ended;


    private RoundView currentView;

    private List<Card> cards;

    private Integer lastPlayerId;
    private String usedWord;
    private int playerCount;

    private RoundView firstView;

    /**
     * Guard that makes computeWinners run only once; resetGame and reset clear it.
     */
    private boolean winnersComputed;


    public GameManager() {
        maxTime = 60;
        remainingTime = 60;


        open = false;
        revealed = true;

        players = new ConcurrentHashMap<>();
        messages =  Collections.synchronizedList(new ArrayList<>());

        matches = new ConcurrentHashMap<>();

        categories = new ArrayList<>();
        usedWords = new ArrayList<>();

        letters = new ArrayList<>();
        fillLetters();
        collator = Collator.getInstance();
        // At primary strength the collator usually treats case and accent variants as equal, so in
        // hasTie "Árbol" and "arbol" count as the same word.
        collator.setStrength(Collator.PRIMARY);
        roundScores = new HashMap<>();

        connectedCount = 0;
        cards = new ArrayList<>();
        currentView = new RoundView();

        firstView = new RoundView();
        firstView.view = Actions.DEFAULT;
        firstView.round = 0;

    }

    // Refills the pool with the letters A to Z.
    private void fillLetters() {

        letters.clear();
        for (char c = 65; c <= 90; c++)
            letters.add(String.valueOf(c));
    }


    public boolean wasAnswered(PlayerState player, Category category) {
        // Builds the same key as recordAnswer, e.g. player 7 with category id 2 and description
        // "Color" gives "72Color"; a key that was never recorded returns false.
        Boolean result = matches.get(player.getId().toString() + category.getId() + category.getDescription());
        return result != null && result;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized PlayerState removePlayer (Integer playerId) {

        PlayerState result = players.remove(playerId);
        // Recounts after the removal, so a removePlayer call for an unknown id still leaves the
        // count correct.
        connectedCount = players.size();

        return result;
    }

    /**
     * Returns true on the first other player whose word for this category equals the player's
     * under the collator. The player itself is skipped by equals, and players with no card for the
     * category are ignored.
     */
    public boolean hasTie (PlayerState player, Category category, Collection<PlayerState> others) {

        for (PlayerState other : others) {

            if (!player.equals(other)) {

                if (player.wordsByCategory.get(category) != null && other.wordsByCategory.get(category) != null) {

                    String word0 = player.wordsByCategory.get(category).word;
                    String word1 = other.wordsByCategory.get(category).word;

                    if (collator.compare(word0, word1) == 0)
                        return true;

                }
            }
        }

        return false;
    }

    public synchronized void resetAllRounds() {

        // resetRound also zeroes totalScore, unlike the reset call used by resetGame.
        for (PlayerState player : players.values())
            player.resetRound();

        revealed = false;
    }

    /**
     * Clears round results, the winner guard and the cards, while keeping the players, their slots
     * and their total scores.
     */
    public synchronized void resetGame() {

        roundScores.clear();

        winnersComputed = false;

        open = false;

        matches.clear();

        waiting = false;

        for (PlayerState player : players.values())
            player.reset();

        cards.clear();
    }


    public boolean allAnswered () {

        // Players without a slot are not counted, so a game with no slotted players counts as all
        // answered.
        for (PlayerState player : players.values())
            if (player.hasSlot() && !player.answered)
                return false;

        return true;
    }

    /**
     * Ids with no matching player are skipped; each remaining winner gets one GameMedal entry and
     * one more pick.
     */
    public void addPicks(List<Integer> winners) {

        for (Integer winner : winners) {
            PlayerState player = players.get(winner);
            if (player != null) {
                player.addEntry(GameMedal.getInstance());
                ++player.picks;
            }

        }
    }

    /**
     * Finds every player holding the highest positive round score; each of them gets a RoundMedal
     * and is locked. With scores 3, 5 and 5, the first 5 resets the list, and the second 5 is
     * added as a tie. A zero score never wins, because max only moves past -1 on a score above 0.
     */
    public void computeWinners () {

        if (winnersComputed)
            return;

        Set<Integer> ids = players.keySet();
        List<Integer> winners = new ArrayList<>();
        int max = -1;

        for (Integer id : ids) {
            int score = players.get(id).roundScore;
            // The equality test runs before the update, so a player who has just raised max is not
            // added a second time.
            if (score == max)
                winners.add(id);
            if (score > max && score > 0) {
                winners.clear();
                winners.add(id);
                max = score;
            }
        }

        for (Integer winner : winners) {
            players.get(winner).addEntry(RoundMedal.getInstance());
            players.get(winner).locked = true;
        }

        winnersComputed = true;
    }

    public void markAllAnswered () {
        for (PlayerState player : players.values())
            player.answered = true;
    }

    /**
     * Each call adds the round scores again, so a second call in the same round counts them twice.
     */
    public synchronized void accumulateScores () {

        for (PlayerState player : players.values())
            player.totalScore += player.roundScore;
    }

    public void applyRoundScores(Map<Integer, Integer> scores) {

        // Overwrites roundScore for each id in the map; ids with no player are ignored, and
        // players missing from the map keep their old score.
        for (Integer playerId : scores.keySet()) {
            PlayerState playerState = players.get(playerId);
            if (playerState != null)
                playerState.roundScore = scores.get(playerId);
        }
    }

    public synchronized void addPlayer(Integer playerId, PlayerState playerState) {
        players.put(playerId, playerState);
        connectedCount = players.size();
    }

    // Keeps only the last 10 messages.
    public void addMessage(ChatMessage message) {

        // The add and trim run as one step under the list's lock, since the synchronized wrapper
        // only guards single calls; once an 11th message arrives, the oldest one is dropped.
        synchronized (messages) {
            messages.add(message);
            if (messages.size() > 10)
                messages.remove(0);
        }
    }

    public synchronized void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Removes every player and clears answers, categories and scores. Messages, cards and the view
     * fields are left as they are.
     */
    public synchronized void reset () {

        players.clear();

        connectedCount = 0;

        matches.clear();
        categories.clear();
        roundScores.clear();

        remainingTime = maxTime;
        open = false;
        winnersComputed = false;

        fillLetters();

    }

    /**
     * Records the letter and takes it out of the pool, returning true only when the pool becomes
     * empty. With only "Q" left, useLetter("Q") returns true, and the next call refills A to Z
     * before removing its letter. A letter not in the pool changes nothing but is still recorded.
     */
    public boolean useLetter (String letter) {

        if (letters.size() == 0)
            fillLetters();

        usedWord = letter;
        letters.remove(letter);

        return letters.size() == 0;
    }


    public synchronized void selectPlayers (List<Integer> winners, boolean revealed) {

        // With exactly one winner, its name and id are stored; for zero or several winners, the
        // name is left empty and the id null. updateCount rises on every call.
        selectedCount = winners.size();
        selectedName = "";
        selectedId = null;

        if (winners.size() == 1) {
            selectedName = players.get(winners.get(0)).getNombre();
            selectedId = players.get(winners.get(0)).getId();
        }

        this.revealed = revealed;
        updateCount++;
    }

    public synchronized Collection<PlayerState> getPlayers () {
        // Returns the map's live values view, which reflects later additions and removals.
        return players.values();
    }

    public Collection<PlayerState> getActivePlayers () {

        // A new list holding only players with a slot, so later map changes do not alter it.
        Collection<PlayerState> actives = new ArrayList<>();

        for (PlayerState player: players.values())
            if (player.hasSlot())
                actives.add(player);

        return actives;
    }

    public List<ChatMessage> getMessages() {
        synchronized (messages) {
            // Copies under the list's lock, so callers can iterate the result while new messages
            // arrive.
            return new ArrayList<>(messages);
        }
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public String getHint() {
        return hint;
    }

    public boolean isRevealed() {
        return revealed;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setTurnLimit(int turnLimit) {
        this.turnLimit = turnLimit;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public void setCurrentView(RoundView currentView) {
        this.currentView = currentView;
    }

    public void setRevealed(boolean revealed) {
        this.revealed = revealed;
    }

    public void setLastPlayerId(Integer lastPlayerId) {
        this.lastPlayerId = lastPlayerId;
    }

    public void setPlayerCount(int playerCount) {
        this.playerCount = playerCount;
    }

    public void selectCurrent(WordItem wordItem) {
        // Looks the player up by the word item's id, leaving currentPlayer null when no player has
        // that id.
        currentPlayer = players.get(wordItem.getWordId());
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public void recordAnswer(PlayerState playerState, Category category, boolean valid) {
        // Writing the same player and category again replaces the earlier result.
        matches.put(playerState.getId().toString() + category.getId() + category.getDescription(), valid);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setCards(List<Card> cards) {
        this.cards = cards;
    }

    public List<Card> getCards() {
        return cards;
    }

    public int getTurnLimit() {
        return turnLimit;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public RoundView getFirstView() {
        return firstView;
    }

    public RoundView getCurrentView() {
        return currentView;
    }

    public Integer getSelectedId() {
        return selectedId;
    }

    public String getSelectedName() {
        return selectedName;
    }

    public Integer getLastPlayerId() {
        return lastPlayerId;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public String getUsedWord() {
        return usedWord;
    }

    public List<String> getLetters() {
        return letters;
    }

    public PlayerState getCurrentPlayer() {
        return currentPlayer;
    }

    public int getMajority () {

        Collection<PlayerState> players = getActivePlayers();
        return (players.size() / 2) + 1;
    }
}
