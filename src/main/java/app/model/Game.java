/*
 * Holds one game's state: players, categories, the letters drawn for its rounds, the played rounds
 * with their tables of words, timing values and a server connection. In this class the id maps are
 * filled only by setCategories and setPlayers, so players added through addPlayer are not indexed.
 * Scores credit each round's table positions to that round's host, and getWinners caches the top
 * scorers on its first call. Games match on server id or local id.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import app.core.FieldMarker;
import connection.Connection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Game implements Serializable {

	/**
	 * Server-assigned id; while it is null, GameRegistry files the game under its local id
	 * instead.
	 */
	public Long serverId;
	
	/**
	 * Random id made in the constructor, so a game can be matched and looked up before it has a
	 * server id.
	 */
	protected Long localId;
	
	protected boolean notified;
	
	protected Player owner;
	
	protected List<Player> players;
	
	/**
	 * Filled once by getWinners. It is transient, so Java serialization and Gson's default
	 * settings skip it.
	 */
	transient List<Player> winners;
	
	protected int timeLimit;
	
	protected int maxPoints;
	
	@SerializedName("geo_lat")
	protected Double latitude;
	
	@SerializedName("geo_long")
	protected Double longitude;
	
	protected Integer missingPlayers;
	
	@SerializedName("cant_rondas")
	protected int roundCount;
	
	protected String letters;
	
	protected Language language;
	
	protected List<Category> categories;
	
	protected Integer officialOnly;
	
	protected List<Game2> rounds;
	
	protected Connection connection;
	
	private Long startedAt;
	
	private Long roundStartedAt;
	
	private Long roundEndedAt;
	
	private int index;
	
	/**
	 * Epoch milliseconds of construction or of the latest start or round timing change.
	 */
	private Long lastUpdated;
	
	/**
	 * Keyed by category id. A null id is stored under the null key, and a repeated id keeps the
	 * last category.
	 */
	protected transient Map<Integer,Category> categoriesById;
	
	protected transient Map<Integer,Player> playersById;
	
	@FieldMarker
	private boolean finished;
	
	public Game() {
		this.categoriesById = new HashMap<Integer,Category>();
		this.playersById = new HashMap<Integer,Player>();
		// Gives a non-negative long; equals treats two games with the same value as the same game.
		this.localId = (long) (Math.random() * Long.MAX_VALUE);
		this.players = new ArrayList<Player>();
		this.categories = new ArrayList<Category>();
		this.rounds = new ArrayList<Game2>();
		this.lastUpdated = new Date().getTime();
	}
	
	/**
	 * Adds each accepted word to every table, in any round, whose id equals the word's id.
	 * Rejected words are skipped, and a word that matches several tables is added to each.
	 */
	public void applyValidations(List<ValidatedWord> words) {
		for (ValidatedWord word : words) {	
			for (Game2 round : getRounds()) {
				for (Table turn : round.getTableValues()) {		
					if (turn.getId().equals(word.getId()) && word.isAccepted()) {
						turn.addCard(word);
					}
				}
			}
		}
	}
	
	/**
	 * Gives each listed player a slot and adds every table position of a round to the seat of that
	 * round's host. The slots come back ranked by seat; a host with tables at positions 3 and 5
	 * reaches 8.
	 */
	private List<PlayerSlot> computeScores() {
		Map<Player, PlayerSlot> scores = new HashMap<Player, PlayerSlot>();
		
		for (Player player : getPlayers()) {
			scores.put(player, new PlayerSlot(player));
		}
		
		for (Game2 round : getRounds()) {
			for (Table turn : round.getTableValues()) {
				// A host missing from the players list has no entry and scores nothing.
				if (scores.containsKey(round.getHost())) scores.get(round.getHost()).seat += turn.getPosition();
			}
		}
		
		List<PlayerSlot> ranking = new ArrayList<PlayerSlot>(scores.values());
		
		Collections.sort(ranking, new Comparator<PlayerSlot>() {
			
			@Override
			public int compare(PlayerSlot two, PlayerSlot one) {
				// Subtracting the first argument from the second sorts highest first: seats 8 and
				// 3 give 3 - 8 = -5, so 8 comes first.
				return one.seat - two.seat;			
			}});
		
		return ranking;
	}

	public void updateMissingPlayers() {
		int missingPlayers = 0;	
		for (Player p : players) {
			// The account test reduces to null or empty, so only players with no id and no
			// accounts are counted.
			if (p.getId() == null && ((p.getAccounts() != null && p.getAccounts().size() == 0) || p.getAccounts() == null)) {
				missingPlayers++;
			}
		}	
		setMissingPlayers(missingPlayers);
	}
	
	/**
	 * Replaces the list and adds to categoriesById without clearing it, so ids from earlier lists
	 * can still be resolved. An empty list stores 1.
	 */
	public void setCategories(List<Category> categories) {
		this.categories = categories;
		boolean officialOnly = true;
		for (Category category : categories) {
			categoriesById.put(category.getId(), category);
			if (!category.isOfficial()) officialOnly = false;
		}
		
		setOfficialOnly(officialOnly?1:0);
	}
	
	public RoundResult buildSubmission(Player player) {
		RoundResult result = new RoundResult();
		// The server id fills duration and is unboxed to long, so serverId must be set before this
		// is called.
		result.duration = this.serverId;
		result.player = new PlayerInfo(player);
		
		for (Game2 round : getRounds()) {
			for (Table turn : round.getTableValues()) {
				for (ValidatedWord word : turn.getCards()) {
					// A word belongs to the player whose id equals the word's points value;
					// getAnswersOf uses the same test.
					if (word.getPoints().equals(player.getId())) {				
						WordEntry entry = new WordEntry(word.getId(),word.getText(),word.getNote());
						result.entries.add(entry);
					}
				}
			}
		}
		
		return result;
	}
	
	public void setPlayers(List<Player> players) {
		this.players = players;
		for (Player player : players) {
			// As in setCategories, old entries stay, so a player dropped from the list is still
			// found by getPlayer.
			playersById.put(player.getId(),player);
		}
	}
	
	public int countRoundsOf(int playerId) {
		int rounds = 0;
		for (Game2 round : this.rounds) {
			// Rounds without a host are skipped.
			if (round.getHost() != null && round.getHost().getId() == playerId) rounds++; 
		}
		
		return rounds;
	}
	
	public int countReadyPlayers() {
		int readyPlayers = 0;
		for (Player player : players) {
			if (player.isPlayed()) readyPlayers++;
		}
		return readyPlayers;
	}
	
	public void setServerId(Long serverId) {
		this.serverId = serverId;
	}
	
	public void setLocalId(Long localId) {
		this.localId = localId;
	}
	
	public void setStartedAt(Long startedAt) {
		this.startedAt = startedAt;
		// Each timing setter stamps lastUpdated, so getSecondsSinceUpdate measures from the latest
		// change.
		this.lastUpdated = new Date().getTime();
	}
	
	public boolean hasCategoryIds() {
		for (Category category : categories) {
			if (category.getId() != null) return true;
		}
		
		return false;
	}

	public void setLetters(String letters) {
		this.letters = letters;
	}
	
	public void setLanguage(Language language) {
		this.language = language;
	}

	public void setRoundStartedAt(Long roundStartedAt) {
		this.roundStartedAt = roundStartedAt;
		this.lastUpdated = new Date().getTime();
	}
	
	public void setRoundEndedAt(Long roundEndedAt) {
		this.roundEndedAt = roundEndedAt;
		this.lastUpdated = new Date().getTime();
	}
	
	public void setOwner(Player owner) {
		this.owner = owner;
	}
	
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	
	public void setMissingPlayers(int missingPlayers) {
		this.missingPlayers = missingPlayers;
	}
	
	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}
	
	public void setMaxPoints(int maxPoints) {
		this.maxPoints = maxPoints;
	}
	
	public void setRoundCount(int roundCount) {
		this.roundCount = roundCount;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setFinished(boolean finished) {
		this.finished = finished;
	}
	
	public void setOfficialOnly(Integer officialOnly) {
		this.officialOnly = officialOnly;
	}
	
	public void setNotified(boolean notified) {
		this.notified = notified;
	}
	
	public void addPlayer(Player player) {
		this.players.add(player);
	}
	
	public void setRounds(List<Game2> rounds) {
		this.rounds = rounds;
	}
	
	public void addRound(Game2 round) {
		this.rounds.add(round);
	}
	
	public List<ValidatedWord> getAnswersOf(Player player) {
		List<ValidatedWord> words = new ArrayList<ValidatedWord>();
		for (Game2 round : rounds) {
			for (Table table : round.getTableValues()) {
				for (ValidatedWord word : table.getCards()) {
					if (word.getPoints().equals(player.getId())) {
						words.add(word);		
					}
				}
			}
		}
		return words;	
	}
	
	/**
	 * Built fresh on each call, so callers can remove entries without affecting later calls.
	 */
	protected List<String> getAlphabet() {
		List<String> alphabet = new ArrayList<String>();
		alphabet.add("A");alphabet.add("B");alphabet.add("C");alphabet.add("D");
        alphabet.add("E");alphabet.add("F");alphabet.add("G");alphabet.add("H");
        alphabet.add("I");alphabet.add("J");alphabet.add("K");alphabet.add("L");
        alphabet.add("M");alphabet.add("N");alphabet.add("O");alphabet.add("P");
        alphabet.add("Q");alphabet.add("R");alphabet.add("S");alphabet.add("T");
        alphabet.add("U");alphabet.add("V");alphabet.add("W");alphabet.add("X");
        alphabet.add("Y");alphabet.add("Z");
		return alphabet;
	}
	
	public List<String> getUnusedLetters() {
		List<String> alphabet = getAlphabet();
		// remove(Object) drops one matching entry and ignores characters outside A to Z, so
		// letters "QAZ" leave 23. letters must not be null.
		for (int i = 0; i < this.letters.length(); i++) {
			alphabet.remove(Character.toString(this.letters.charAt(i)));
		}
		
		return alphabet;
	}
	
	public String remainingLettersFor(Player player) {
		String letters = new String(this.letters);
		for (Game2 playedRound : this.rounds) {
			if (player.equals(playedRound.getHost())) {
				// Removes every occurrence of each hosted round's name: letters "ABC" with a
				// hosted round "B" leave "AC".
				letters = letters.replace(playedRound.getName(), "");
			}
		}
		
		return letters;
	}
	
	/**
	 * Gives computeScores' total for one player: the positions of every table in rounds hosted by
	 * that id, or 0 if the player hosted none.
	 */
	public int getScoreOf(Integer playerId) {
		int score = 0;
		for (Game2 round : getRounds()) {
			for (Table turn : round.getTableValues()) {			
				if (round.getHost() != null && playerId.equals(round.getHost().getId())) {
					score += turn.getPosition();
				}		
			}
		}
		return score;
	}
	
	public List<Player> getWinners() {
		// Computed once, so rounds added afterwards do not change the cached list.
		if (winners == null) {
			winners = new ArrayList<Player>();
			
			List<PlayerSlot> ranking = computeScores();
			// There are no winners when there are no players or the top seat is 0 or less.
			if (ranking.size() > 0 && ranking.get(0).seat > 0) {
				int highestScore = ranking.get(0).seat;
				// The ranking is sorted highest first, so the loop collects every slot tied at the
				// top and stops at the first lower one; seats 8, 8, 3 give two winners.
				for (PlayerSlot score : ranking) {
					if (highestScore == score.seat) { // tiene el mayor puntaje
						winners.add(score.player);
					} else {
						break;
					}
				}
			} 
		}	
	
		return winners;
	}
	
	public Game2 findRound(String name) {
		// Placeholder with time Long.MAX_VALUE, so any matching round with a smaller time replaces
		// it.
		Game2 roundAux = new Game2();
		roundAux.setTime(Long.MAX_VALUE);
		for (Game2 round : rounds) {
			if (round.getName().equals(name)) { // usa el tiempo mas bajo
				if (round.getTime() < roundAux.getTime()) {
					roundAux = round;
				}
			}
		}
		// Returns null when no round matched or the best time is at least timeLimit seconds in
		// milliseconds; a limit of 60 rejects 60000 and up.
		return roundAux.getTime() >= (timeLimit * 1000) ? null : roundAux;
	}
		
	/**
	 * Draws distinct random letters and caps roundCount at 26 so the draw never runs out. A count
	 * of 30 gives 26 letters, and 0 gives an empty string.
	 */
	public void generateLetters(int roundCount) {
		this.roundCount = roundCount;
		
		List<String> letters = getAlphabet();
		
		// Mezclo el alfabeto
		if (this.roundCount > letters.size()) {
			this.roundCount = letters.size();
		}
		
		StringBuffer lettersBuffer = new StringBuffer();
		Random random = new Random();
        for (int i = 0 ; i < this.roundCount ; i++) {
            String letter = letters.get(random.nextInt(letters.size()));
            // Removing the pick keeps the letters distinct and shrinks the bound passed to
            // nextInt.
            letters.remove(letter);
            lettersBuffer.append(letter);
        }
        
        setLetters(lettersBuffer.toString());
	}
	
	public Category getCategory(Integer id) {
		return this.categoriesById.get(id);
	}
	
	public Player getPlayer(Integer id) {
		return this.playersById.get(id);
	}
	
	public void setConnection(Connection connection) {
		// The old client is disconnected first, even when the same connection is passed in again.
		Connection oldConnection = this.connection;	
		if (oldConnection != null && oldConnection.getClient() != null) {
			this.connection.getClient().disconnect();
		}
		this.connection = connection;
	}
	
	@Override
	public boolean equals(Object o) {
        if (o == this) return true;
        
        Game aux = (Game) o;
        
        // The other game's server id must be non-null to match on it; otherwise only equal local
        // ids make the games equal.
        if ((aux.getServerId() != null && aux.getServerId().equals(getServerId())) 
        		|| aux.getLocalId().equals(getLocalId())) {
        	return true;
        }
        
        return false;
	}
	
	@Override
	public int hashCode() {
		// equals matches on either id, so only a constant hash stays consistent with it.
		return 0;
	}
	
	public Long getLocalId() {
		return localId;
	}
	
	public Long getServerId() {
		return serverId;
	}
	
	public Long getStartedAt() {
		return startedAt;
	}
	
	public boolean isFinished() {
		return finished;
	}

	public Integer getOfficialOnly() {
		return officialOnly;
	}
	
	public List<Player> getPlayers() {		
		return players;
	}
	
	public Player getOwner() {
		return owner;
	}
	
	public int getMaxPoints() {
		return maxPoints;
	}

	public int getTimeLimit() {
		return timeLimit;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public Integer getMissingPlayers() {
		return missingPlayers;
	}
	
	public String getLetters() {
		return letters;
	}

	public List<Game2> getRounds() {
		return rounds;
	}

	public Connection getConnection() {
		return connection;
	}

	public Language getLanguage() {
		return language;
	}

	public int getRoundCount() {
		return roundCount;
	}

	public List<Category> getCategories() {
		return categories;
	}
	
	public Long getRoundStartedAt() {
		return roundStartedAt;
	}
	
	public Long getRoundEndedAt() {
		return roundEndedAt;
	}
	
	public int getIndex() {
		return index;
	}
	
	public boolean isNotified() {
		return notified;
	}
	
	public int getMajority() {
		// Uses integer division: 4 players give 3, and 5 players give 3.
		return (players.size() / 2) + 1;
	}

	public long getSecondsSinceUpdate() {
		return (new Date().getTime() - lastUpdated) / 1000;
	}
}
