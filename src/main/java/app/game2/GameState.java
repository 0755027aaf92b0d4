/*
 * Holds the players, categories, letters and scoring for a word game played in rounds on one
 * letter. A round begins with startRound. drawLetter picks a letter and useLetter fixes it.
 * getScores then scores each active player's answer in every category: points fall with the size
 * of that player's votes bucket, and the maximum drops from 10 to 5 when another player gave the
 * same answer under a primary-strength collator. applyRoundScores stores per-player totals as
 * roundIndex, and computeRanking adds them to the running score and hands out medals through
 * awardWinner. The scoresComputed and roundClosed flags hold scoring and medals to once per round
 * until the next startRound, and getFinalLetters lists the top scorers for setFinalLetters and the
 * winner getters.
 */
package app.game2;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.model.Category;
import game.victory.VictoryCondition;
import medals.GameMedal;
import medals.RoundMedal;

/**
 * Round and game state for one match. Only the round-finished flag is synchronized. The players and
 * validated maps are concurrent, but the other fields and lists get no locking.
 */
public class GameState {

    /**
     * The current round's letter, set only by useLetter. getScores compares answers to it with
     * startsWith, which throws while it is still null.
     */
    private String letter;
    private boolean roundClosed;
    private VictoryCondition callback;
    private String singleWord;
    private String singleHint;
    private int playerCount;
    /**
     * Both startRound overloads increment this, and reset leaves it as it is.
     */
    private int revision;

    public final int roundTime = 60;
    public int time = 60;

    private boolean ended = false;
    private Random random = new Random();
    private boolean scoresComputed = false;
    private boolean tieBreak = false;

    public Map<String, PlayerScore> players = new ConcurrentHashMap<>();
    /**
     * Marks keyed by player id followed by category description; startRound and reset clear it.
     */
    private Map<String, Boolean> validated = new ConcurrentHashMap<>();

    public List<Category> categories = new ArrayList<>();
    public List<Category> categoryPool = new ArrayList<>();
    // The settings screen edits this copy; saving it makes it the categories.
    public List<Category> editedCategories = new ArrayList<>();
    /**
     * Letters not yet used in this cycle, from A to Z. useLetter removes one, and useLetter and
     * drawLetter both refill all 26 once the list is empty.
     */
    private List<String> letters = new ArrayList<>();

    private Collator collator;
    private Map<String, Integer> scores = new HashMap<>();

    private String placeholder = "x";
    private int playerTotal = 0;
    // Winners of the last game that ended, null while a game runs or before the first one ends.
    private List<String> finalWinners;

    public GameState() {
        resetLetters();
        collator = Collator.getInstance();
        // Primary strength makes compare ignore case and accents, so answers that differ only in
        // those count as the same answer.
        collator.setStrength(Collator.PRIMARY);
    }

    private void resetLetters() {
        letters.clear();
        char start = 'A';
        char end = 'Z';
        for (char c = start; c <= end; ++c) {
            letters.add(String.valueOf(c));
        }
    }

    public synchronized boolean isRoundFinished() {
        return ended;
    }

    /**
     * Waits only on players whose hasMode is true; with no such players the result is true.
     */
    public boolean allWordsReceived() {
        for (PlayerScore s : players.values()) {
            if (s.hasMode() && !s.ready) {
                return false;
            }
        }
        return true;
    }

    public PlayerScore removePlayer(String name) {
        PlayerScore score = players.remove(name);
        playerTotal = players.size();
        return score;
    }

    /**
     * Skips the player itself by equals, so peers may include it. A null answer on either side
     * never counts as a match.
     */
    public boolean hasDuplicateAnswer(PlayerScore player, Category category, Collection<PlayerScore> peers) {
        for (PlayerScore other : peers) {
            if (player.equals(other))
                continue;

            if (player.categoryResults.get(category) != null
                    && other.categoryResults.get(category) != null
                    && collator.compare(player.categoryResults.get(category), other.categoryResults.get(category)) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls resetAll on every player, not only active ones, and clears tieBreak and the stored
     * winners, so isFinished turns false.
     */
    public void resetScores() {
        for (PlayerScore score : players.values()) {
            score.resetAll();
        }
        tieBreak = false;
        finalWinners = null;
    }

    /**
     * Clears the scoring and medal guards, the finished flag, the marks and each player's round
     * data. The letter and the letters list stay, so the next draw comes from what remains.
     */
    public void startRound() {
        scores.clear();
        scoresComputed = false;
        roundClosed = false;
        ended = false;
        validated.clear();
        revision++;
        for (PlayerScore score : players.values()) {
            score.clear();
        }

    }

    public boolean isEveryoneDone() {
        for (PlayerScore score : players.values()) {
            if (score.hasMode() && !score.allCorrect) {
                return false;
            }
        }
        return true;
    }

    /**
     * Names missing from players are skipped. Each name that is present gets one GameMedal and one
     * more win, so a name repeated in the list counts twice.
     */
    public void submitAnswers(List<String> bulk) {
        for (String n : bulk) {
            PlayerScore score = players.get(n);
            if (score != null) {
                score.addAnswer(GameMedal.getInstance());
                score.wins++;
            }
        }
    }

    /**
     * Overwrites roundIndex rather than adding to it. computeRanking is the step that adds it to the
     * total.
     */
    public void applyRoundScores(Map<String, Integer> data) {
        for (String n : data.keySet()) {
            PlayerScore ps = players.get(n);
            if (ps != null) {
                ps.roundIndex = data.get(n).intValue();
            }
        }
    }

    public synchronized void setRoundFinished(boolean val) {
        ended = val;
    }

    /**
     * Each call adds roundIndex to score again, so calling twice in a round counts the round
     * twice. The round's medals are handed out once.
     */
    public void computeRanking() {
        for (PlayerScore ps : players.values()) {
            ps.score += ps.roundIndex;
        }
        awardWinner();
    }

    public void addPlayer(String name, PlayerScore score) {
        players.put(name, score);
        playerTotal = players.size();
    }

    public Map<String, Integer> getScores() {
        final Collection<PlayerScore> activeScores = getActivePlayers();
        scores = new HashMap<>();
        // Once scoresComputed is set, no further scoring happens until startRound or reset clears
        // the flag.
        if (scoresComputed) {
            return scores;
        }

        // Only active players are zeroed here; inactive ones keep their last roundIndex, which
        // computeRanking and awardWinner still read.
        for (PlayerScore active : activeScores) {
            active.roundIndex = 0;
        }

        // threshold is a strict majority of active players and is at least 1, so calculatePoints
        // never divides by zero.
        int threshold = getMajority();

        for (Category category : categories) {
            for (PlayerScore current : activeScores) {
                // base carries the points from earlier categories, so each player's entry ends as
                // the sum over all categories.
                Integer base = scores.get(current.getId());
                if (base == null) {
                    base = 0;
                }
                // tally is the entry count in this player's votes bucket for the category,
                // or 0 when there is no bucket.
                Map<?, ?> bucket = current.votes.get(category);
                int tally = 0;
                if (bucket != null) {
                    tally = bucket.size();
                }
                int gain = 0;
                // Scores only a non-empty answer whose upper-cased form starts with the round
                // letter.
                if (!"".equals(current.categoryResults.get(category))
                        && current.categoryResults.get(category) != null
                        && current.categoryResults.get(category).toUpperCase()
                        .startsWith(letter)) {
                    // Points go only while the tally stays below the majority. Example with 4
                    // active players (threshold 3) and tally 2: a unique answer earns 10 -
                    // ceil(10/3*2) = 3, a duplicated one 5 - ceil(5/3*2) = 1, and a tally of 3
                    // earns nothing.
                    if (threshold > tally
                            || (threshold == 1 && tally == 0)) {
                        int maxScore = hasDuplicateAnswer(current, category, activeScores) ? 5
                                : 10;
                        gain = calculatePoints(maxScore, tally, threshold);
                    }
                }
                // Every active player gets an entry even at 0 points, keyed by getId rather than
                // by the players map key.
                scores.put(current.getId(), base + gain);
            }
        }
        scoresComputed = true;
        return scores;
    }

    /**
     * Drops all players and round data and refills the letters. tieBreak, revision, the callback,
     * categoryPool and editedCategories are left as they are.
     */
    public void reset() {
        players.clear();
        playerTotal = 0;
        validated.clear();
        categories.clear();
        scores.clear();
        time = 60;
        ended = false;
        scoresComputed = false;
        roundClosed = false;
        finalWinners = null;
        resetLetters();
    }

    /**
     * Refills an empty list before removing, and removes by equality, so a letter not in the list
     * still becomes current but removes nothing. Returns true when this call took the last
     * remaining letter.
     */
    public boolean useLetter(String selected) {
        if (letters.size() == 0) {
            resetLetters();
        }
        letter = selected;
        letters.remove(letter);
        return letters.size() == 0;
    }

    /**
     * Runs once per round until startRound or reset clears roundClosed. Every player tied on the
     * highest positive roundIndex gets a medal. If nobody scored above 0, nobody gets one.
     */
    public void awardWinner() {
        if (roundClosed) {
            return;
        }
        Set<String> playerNames = players.keySet();
        List<String> topScores = new ArrayList<>();
        int maxPoints = -1;

        for (String name : playerNames) {
            int points = players.get(name).roundIndex;
            // The tie check runs before the raise, so a player who has just become leader is not
            // added a second time. Players tied on the current maximum join the list in map
            // iteration order.
            if (points == maxPoints) {
                topScores.add(name);
            }
            // maxPoints starts at -1, and points must be above 0, so the first positive score
            // takes the lead.
            if (points > maxPoints && points > 0) {
                topScores.clear();
                topScores.add(name);
                maxPoints = points;
            }
        }
        for (String topPlayer : topScores) {
            players.get(topPlayer).addAnswer(RoundMedal.getInstance());
            players.get(topPlayer).completed = true;
        }
        roundClosed = true;
    }

    /**
     * With exactly one participant, stores that player's teamName and id for getSingleWord and
     * getSingleHint; the name must be a key in players or this throws. Otherwise both are empty
     * strings. Unlike startRound(), this clears no scoring state.
     */
    public void startRound(List<String> participants, boolean tie) {
        playerCount = participants.size();
        singleWord = "";
        singleHint = "";
        if (participants.size() == 1) {
            singleWord = players.get(participants.get(0)).teamName;
            singleHint = players.get(participants.get(0)).getId();
        }
        tieBreak = tie;
        revision++;
    }

    /**
     * Picks uniformly among the remaining letters without removing one; useLetter does the
     * removal.
     */
    public String drawLetter() {
        if (letters.size() == 0) {
            resetLetters();
        }
        int index = random.nextInt(letters.size());
        return letters.get(index);
    }

    /**
     * Returns a new list, but its elements are the same Category objects as in categories, so
     * changing one changes the stored category.
     */
    public List<Category> getCategories() {
        final List<Category> clones = new ArrayList<>();

        for (Category toClone : categories) {
            Category copy = toClone;
            clones.add(copy);
        }

        return clones;
    }

    /**
     * Ids of all active players tied on the highest total, sorted in descending order. Example:
     * totals 30, 30 and 20 give two ids; a best total of 0 gives an empty list.
     */
    public List<String> getFinalLetters() {
        final Collection<PlayerScore> activeScores = getActivePlayers();
        final List<PlayerScore> sorted = new ArrayList<>(activeScores);
        Collections.sort(sorted, new Comparator<PlayerScore>() {
            @Override
            public int compare(PlayerScore lhs, PlayerScore rhs) {
                return rhs.score - lhs.score;
            }
        });

        int topRank = 0;
        if (sorted.size() > 0) {
            topRank = sorted.get(0).score;
        }

        List<String> top = new ArrayList<>();
        for (PlayerScore entry : sorted) {
            if (entry.score == topRank && entry.score != 0) {
                top.add(entry.getId());
            }
        }

        return top;
    }

    public Collection<PlayerScore> getActivePlayers() {
        Collection<PlayerScore> filtered = new ArrayList<PlayerScore>();
        for (PlayerScore candidate : players.values()) {
            if (candidate.hasMode()) {
                filtered.add(candidate);
            }
        }
        return filtered;
    }

    public boolean isMarked(PlayerScore ps, Category category) {
        // A key that was never set reads as false.
        Boolean stored = validated.get(ps.getId() + category.getDescription());
        return stored != null && stored.booleanValue();
    }

    // Reduces maxPoints in proportion to count out of participants, never below zero.
    public int calculatePoints(int maxPoints, int count, int participants) {
        if (count != 0) {
            // Float division keeps the fraction before rounding up. Example: maxPoints 10, count
            // 1, participants 2 gives 10 - ceil(5.0) = 5; a count of 0 leaves the full amount.
            maxPoints -= (int) Math.ceil(maxPoints / (float) participants * count);
        }

        // Reached when count exceeds participants. Example: 10, 4, 3 gives 10 - ceil(13.33) = -4,
        // clamped to 0.
        if (maxPoints < 0) {
            maxPoints = 0;
        }
        return maxPoints;
    }

    public void setMarked(PlayerScore ps, Category category, boolean val) {
        String key = ps.getId() + category.getDescription();
        validated.put(key, val);
    }

    public void setSessionId(String val) {
        placeholder = val;
    }

    public void setVictory(VictoryCondition callback) {

        this.callback = callback;
    }

    /**
     * Requires a callback to have been set. Unlike isFinalRound and hasStarted, this does not
     * check for null.
     */
    public void markStarted() {
        callback.markCompleted();
    }

    public int getPlayerCount() {
        return playerCount;
    }

    public String getSingleHint() {
        return singleHint;
    }

    public String getSingleWord() {
        return singleWord;
    }

    public String getLetter() {
        return letter;
    }

    public List<String> getLetters() {
        // Returns the live list, not a copy, so changes made by a caller alter what drawLetter and
        // useLetter see.
        return letters;
    }

    public int getMajority() {
        final Collection<PlayerScore> activeScores = getActivePlayers();
        // Example: 4 active players give 3, 5 give 3, 1 gives 1, none gives 1.
        return 1 + (activeScores.size() / 2);
    }

    public int getRevision() {
        return revision;
    }

    public String getSessionId() {

        return placeholder;
    }

    public VictoryCondition getVictory() {
        return callback;
    }

    public boolean isOutOfLetters() {
        return letters.size() == 0;
    }

    public boolean isTieBreak() {
        return tieBreak;
    }

    public boolean isFinalRound() {
        // Reads the field once into a local, so the null check and the call see the same object.
        VictoryCondition hook = callback;
        return hook != null && hook.isSatisfied(this);
    }

    public boolean hasStarted() {
        VictoryCondition hook = callback;
        return hook != null && hook.isCompleted();
    }

    /**
     * True once the round's scores are added and its medals handed out, until the next round.
     */
    public boolean isRoundScored() {
        return roundClosed;
    }

    public void setFinalLetters(List<String> winners) {
        finalWinners = winners;
    }

    public boolean isFinished() {
        return finalWinners != null;
    }

    public String getWinnerId() {
        // Valid only after setFinalLetters; returns the first listed winner, or null for an empty
        // list.
        return finalWinners.isEmpty() ? null : finalWinners.get(0);
    }

    public String getWinnerName() {
        // The map takes no null key, so a game without winners looks nobody up.
        PlayerScore winner = getWinnerResult() > 0 ? players.get(getWinnerId()) : null;
        return winner != null ? winner.teamName : "";
    }

    /**
     * 0 when nobody won, 1 for a single winner, more for a draw.
     */
    public int getWinnerResult() {
        // Throws while finalWinners is null, so check isFinished first; getWinnerName depends on
        // this too.
        return finalWinners.size();
    }
}
