/*
 * Holds a player's profile, linked accounts, points, win counts and period times as read from
 * JSON, plus a fruit stock that grows with time. Fruits sit in fruits, capped at FRUIT_LIMIT, and
 * in fruitBasket, which addFruit fills with overflow and removeFruits draws on after fruits.
 * recalculateFruits turns the server span from fruitStartTime to fruitEndTime into whole fruits
 * once per reset. onTimerTick, an event-bus subscriber, then adds one fruit per growth interval,
 * using levelTime, pending and the seconds since startMillis. updateFrom copies fresh server
 * values and then calls resetTimer and recalculateFruits in that order.
 */
package app.model;

import org.greenrobot.eventbus.Subscribe;
import players.Favorite;
import app.game.PlayerState;
import app.json.PlayerInfo;
import app.event.TimerEvent;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import levels.FirstLevel;
import levels.GameLevel;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class Player implements Serializable, PlayerInfo, Favorite {

	/**
	 * The twelve period times come in a classic set and a live set; the hasMonthlyTimes-style
	 * checks count any value above 0 as present.
	 */
	@SerializedName("t_sem_3")
	protected long timeSem3;

	@SerializedName("t_men_1")
	protected long timeMen1;

	@SerializedName("t_men_2")
	protected long timeMen2;

	@SerializedName("t_men_3")
	protected long timeMen3;

	@SerializedName("t_live_sem_1")
	protected long timeLiveSem1;

	@SerializedName("t_live_sem_2")
	protected long timeLiveSem2;

	@SerializedName("t_live_sem_3")
	protected long timeLiveSem3;

	@SerializedName("t_live_men_1")
	protected long timeLiveMen1;

	@SerializedName("t_live_men_2")
	protected long timeLiveMen2;

	@SerializedName("t_live_men_3")
	protected long timeLiveMen3;

	/**
	 * Name, photo, accounts, the played flag, the played counts, liveFruits and stats are not
	 * copied and keep their current values.
	 */
	public void updateFrom(Player data) {
		setId(data.getId());
		setLastOnline(data.getLastOnline());
		setFruits(data.getFruits());
		setFruitBasket(data.getFruitBasket());
		setFruitEndTime(data.getFruitEndTime());
		setFruitInterval(data.getFruitInterval());
		setFruitStartTime(data.getFruitStartTime());
		setCountryCode(data.getCountryCode());
		setLanguageCode(data.getLanguageCode());
		setChallengePoints(data.getChallengePoints());
		setLivePoints(data.getLivePoints());
		setMonthlyPoints(data.getMonthlyPoints());
		setLiveMonthlyPoints(data.getLiveMonthlyPoints());
		setWeeklyPoints(data.getWeeklyPoints());
		setLiveWeeklyPoints(data.getLiveWeeklyPoints());
		setChallengesWon(data.getChallengesWon());
		setLiveChallengesWon(data.getLiveChallengesWon());
		setQuickCount(data.getQuickCount());
		setLiveQuickCount(data.getLiveQuickCount());
		setRoundsWon(data.getRoundsWon());
		setLiveRoundsWon(data.getLiveRoundsWon());
		setTimeMen3(data.getTimeMen3());
		setTimeLiveMen3(data.getTimeLiveMen3());
		setTimeMen1(data.getTimeMen1());
		setTimeLiveMen1(data.getTimeLiveMen1());
		setTimeMen2(data.getTimeMen2());
		setTimeLiveMen2(data.getTimeLiveMen2());
		setTimeSem3(data.getTimeSem3());
		setTimeLiveSem3(data.getTimeLiveSem3());
		setTimeSem1(data.getTimeSem1());
		setTimeLiveSem1(data.getTimeLiveSem1());
		setTimeSem2(data.getTimeSem2());
		setTimeLiveSem2(data.getTimeLiveSem2());
		// resetTimer clears computed first; without it, a player already computed would skip
		// recalculateFruits and keep levelTime and pending from the old span.
		resetTimer();
		recalculateFruits();
	}

	@SerializedName("tuf")
	protected long fruitStartTime;

	@SerializedName("tl")
	protected long fruitEndTime;

	@SerializedName("tdf")
	protected long fruitInterval;

	/**
	 * True once the server span has been turned into fruits; it stops recalculateFruits from
	 * adding the same span twice and lets onTimerTick run.
	 */
	protected boolean computed = false;

	// suma las frutas generadas entre fruitStartTime y fruitEndTime y guarda el resto para el timer
	public synchronized void recalculateFruits() {
		if (computed) {
			return;
		}
		// Example: start 1000, end 2500 and fruitInterval 0 give an interval of 600, so 1500 / 600
		// = 2 fruits, levelTime 1200 and pending 300. The span and the interval are narrowed to
		// int before dividing.
		int totalElapsedTime = (int) (fruitEndTime - fruitStartTime);
		int fruitCount = totalElapsedTime / (int) getGrowthInterval();
		// The cap drops surplus fruits rather than moving them to the basket: with 2 fruits and 2
		// grown, fruits becomes 3. levelTime still counts both intervals.
		setFruits(Math.min(getFruits() + fruitCount, FRUIT_LIMIT));
		levelTime = fruitCount * getGrowthInterval();
		pending = (totalElapsedTime) % getGrowthInterval();
		computed = true;
	}

	public static final int FRUIT_LIMIT = 3;
	/**
	 * Used by getGrowthInterval whenever fruitInterval is 0.
	 */
	public static final int FRUIT_BASE_INTERVAL = 600;

	public Player(String nombre, Integer jugadorId, String foto) {
		this.name = nombre;
		this.photo = foto;
		this.id = jugadorId;
		// A TreeSet orders accounts by their natural ordering, so FacebookAccount must be
		// comparable, and compareTo decides what counts as a duplicate.
		this.accounts = new TreeSet<>();
		this.startMillis = new Date().getTime();
	}

	/**
	 * Only the last account of the given type is removed. The removal comes after the loop because
	 * removing inside a for-each over the set would throw ConcurrentModificationException.
	 */
	public void removeAccountByType(int type) {
		FacebookAccount victim = null;
		for (FacebookAccount cuenta : getAccounts()) {
			if (cuenta.getType() == type) {
				victim = cuenta;
			}
		}
		if (victim != null) {
			accounts.remove(victim);
		}
	}

	/**
	 * Clears computed so the next recalculateFruits runs again, and restarts the clock read by
	 * getElapsedSeconds; onTimerTick does nothing until that recalculation.
	 */
	public void resetTimer() {
		computed = false;
		this.startMillis = new Date().getTime();
	}

	@SerializedName("jugo")
	protected boolean played;

	@SerializedName("frutas")
	protected int fruits;

	@SerializedName("frutas_canasta")
	protected int fruitBasket;

	@SerializedName("country_code")
	protected String countryCode;

	@SerializedName("language_code")
	protected String languageCode;

	@SerializedName("puntos_desafios")
	protected long challengePoints;

	@SerializedName("puntos_mensuales")
	protected long monthlyPoints;

	@SerializedName("puntos_semanales")
	protected long weeklyPoints;

	@SerializedName("puntos_live")
	protected long livePoints;

	@SerializedName("puntos_live_mensuales")
	protected long liveMonthlyPoints;

	@SerializedName("puntos_live_semanales")
	protected long liveWeeklyPoints;

	@SerializedName("t_sem_1")
	protected long timeSem1;

	@SerializedName("t_sem_2")
	protected long timeSem2;

	/**
	 * Example: with fruits 3 and basket 1, 3 + 1 exceeds the limit, so the basket becomes 1 + 3 +
	 * 1 − 3 = 2 and fruits stays 3.
	 */
	public void addFruit(boolean addToBasket) {
		if (this.fruits + 1 > FRUIT_LIMIT) {
			this.fruitBasket = this.fruitBasket + this.fruits + 1 - FRUIT_LIMIT;
			this.fruits = FRUIT_LIMIT;
		} else {
			this.fruits += 1;
		}
	}

	@SerializedName("cuentas")
	protected SortedSet<FacebookAccount> accounts;

	/**
	 * Keeps one account per type: an existing account of the same type is removed before the new
	 * one is added, and if several share the type, the last one found is the one removed.
	 */
	public void addAccount(FacebookAccount cuenta) {
		FacebookAccount vieja = null;
		for (FacebookAccount account : getAccounts()) {
			if (account.getType() == cuenta.getType()) {
				vieja = account;
			}
		}
		if (vieja != null) {
			accounts.remove(vieja);
		}
		getAccounts().add(cuenta);
	}

	/**
	 * Gson uses a no-argument constructor when one exists, so JSON-read players also get an empty
	 * account set and a clock started at creation.
	 */
	public Player() {
		this.accounts = new TreeSet<>();
		this.startMillis = new Date().getTime();
	}

	/**
	 * Draws from fruits first, then from the basket, and empties both when their total is short.
	 * Example: fruits 1, basket 4, remove 3 leaves basket 4 − (3 − 1) = 2 and fruits 0.
	 */
	public void removeFruits(int frutas) {
		if (this.fruits >= frutas) {
			this.fruits -= frutas;
		} else if (this.fruitBasket + this.fruits >= frutas) {
			this.fruitBasket -= (frutas - this.fruits);
			this.fruits = 0;
		} else {
			this.fruitBasket = 0;
			this.fruits = 0;
		}
	}

	/**
	 * At the cap the timer adds nothing, so here pending is cleared and levelTime is set to the
	 * full span plus elapsed seconds. onTimerTick then computes pending as the seconds since this
	 * call, so the next fruit comes one interval later.
	 */
	public void consumeFruit(boolean returnToGame) {
		if (fruits == FRUIT_LIMIT) {
			pending = 0;
			levelTime = fruitEndTime - fruitStartTime + getElapsedSeconds();
		}
		removeFruits(1);
	}

	/**
	 * Returns the first account of the type in set order, or null when none matches; equals and
	 * getFoto rely on that null.
	 */
	public FacebookAccount getAccountByType(int type) {
		for (FacebookAccount cuenta : getAccounts()) {
			if (cuenta.getType() == type) {
				return cuenta;
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object other) {
		// An Integer is compared by value with the id.
		if (other instanceof Integer) {
			return other.equals(this.id);
		}
		// Any non-null argument from here on is cast to Player. Ids decide first, then TYPE_FACEBOOK
		// accounts, then TYPE_GOOGLE accounts.
		if (other != null && ((Player) other).getId() != null && getId() != null) {
			return id.equals(((Player) other).getId());
		}
		if (other != null && ((Player) other).getAccountByType(FacebookAccount.TYPE_FACEBOOK) != null && getAccountByType(FacebookAccount.TYPE_FACEBOOK) != null) {
			return ((Player) other).getAccountByType(FacebookAccount.TYPE_FACEBOOK).equals(getAccountByType(FacebookAccount.TYPE_FACEBOOK));
		}
		if (other != null && ((Player) other).getAccountByType(FacebookAccount.TYPE_GOOGLE) != null && getAccountByType(FacebookAccount.TYPE_GOOGLE) != null) {
			return ((Player) other).getAccountByType(FacebookAccount.TYPE_GOOGLE).equals(getAccountByType(FacebookAccount.TYPE_GOOGLE));
		}
		return false;
	}

	/**
	 * Recreates an empty set when accounts is null, as after setAccounts(null) or a JSON null, so
	 * callers iterating it never meet null.
	 */
	public Set<FacebookAccount> getAccounts() {
		if (accounts == null) {
			accounts = new TreeSet<>();
		}
		return accounts;
	}

	public void setAccounts(SortedSet<FacebookAccount> accounts) {
		this.accounts = accounts;
	}

	@Override
	public String getFoto() {
		// With no photo set, the TYPE_FACEBOOK account's photo is used and stored for later calls.
		if (photo == null) {
			FacebookAccount cuenta = getAccountByType(FacebookAccount.TYPE_FACEBOOK);
			if (cuenta != null) {
				return photo = cuenta.getPictureUrl();
			}
		}
		return photo;
	}

	@SerializedName("cant_rapido")
	private long quickCount;

	@SerializedName("cant_desafios_ganados")
	private long challengesWon;

	@SerializedName("cant_desafios_jugados")
	private long challengesPlayed;

	@SerializedName("cant_rondas_ganadas")
	private long roundsWon;

	@SerializedName("cant_rondas_jugadas")
	private long roundsPlayed;

	@SerializedName("cant_live_rapido")
	private long liveQuickCount;

	@SerializedName("cant_live_ganados")
	private long liveChallengesWon;

	@SerializedName("cant_live_jugados")
	private long liveChallengesPlayed;

	@SerializedName("cant_rondas_live_ganadas")
	private long liveRoundsWon;

	@SerializedName("cant_rondas_live_jugadas")
	private long liveRoundsPlayed;

	@SerializedName("nombre")
	protected String name;

	@SerializedName("foto")
	protected String photo;

	@SerializedName("fecha_ultima_online")
	private Date lastOnline;

	/**
	 * Time grown toward the next fruit; onTimerTick recomputes it on each tick and consumeFruit
	 * zeroes it.
	 */
	private long pending;

	/**
	 * Time from fruitStartTime already turned into fruits; pending is measured past this point.
	 */
	private long levelTime;

	private GameLevel level;

	/**
	 * Wall-clock milliseconds when the fruit clock last restarted, whether by a constructor,
	 * resetTimer or a fruit-time setter.
	 */
	private long startMillis;

	@Expose
	@SerializedName("id")
	protected Integer id;

	public Player(String name, String photo) {
		super();
		this.name = name;
		this.photo = photo;
		this.accounts = new TreeSet<>();
		this.startMillis = new Date().getTime();
	}

	/**
	 * The given account goes straight into the TreeSet, where a null account makes add throw
	 * NullPointerException.
	 */
	public Player(String name, FacebookAccount account, String photo) {
		this.name = name;
		this.photo = photo;
		this.accounts = new TreeSet<>();
		this.accounts.add(account);
		this.startMillis = new Date().getTime();
	}

	public Player(PlayerState player) {
		// The id comes from getAccountId. If that value is null, the id stays null.
		this.id = player.getAccountId() != null ? player.getAccountId().intValue() : null;
		this.name = player.getNombre();
		this.photo = player.getFoto();
		this.accounts = new TreeSet<>();
		this.startMillis = new Date().getTime();
	}

	/**
	 * Challenge plus live points; getLevel and updateLevel both look up the level from this sum.
	 */
	public long getTotalPoints() {
		return challengePoints + livePoints;
	}

	@Override
	public String getNombre() {
		return name;
	}

	public void setTimeSem2(long timeSem2) {
		this.timeSem2 = timeSem2;
	}

	public void setTimeLiveMen3(long timeLiveMen3) {
		this.timeLiveMen3 = timeLiveMen3;
	}

	public long getRoundsPlayed() {
		return roundsPlayed;
	}

	public void setTimeLiveMen1(long timeLiveMen1) {
		this.timeLiveMen1 = timeLiveMen1;
	}

	public long getLiveRoundsPlayed() {
		return liveRoundsPlayed;
	}

	public void setTimeLiveMen2(long timeLiveMen2) {
		this.timeLiveMen2 = timeLiveMen2;
	}

	public long getPending() {
		return pending;
	}

	public void setTimeLiveSem3(long timeLiveSem3) {
		this.timeLiveSem3 = timeLiveSem3;
	}

	public long getFruitInterval() {
		return fruitInterval;
	}

	/**
	 * The time a fruit takes to grow: the server's interval, or the base one when it gives none.
	 */
	public long getGrowthInterval() {
		return fruitInterval == 0 ? FRUIT_BASE_INTERVAL : fruitInterval;
	}

	public void setTimeLiveSem1(long timeLiveSem1) {
		this.timeLiveSem1 = timeLiveSem1;
	}

	public void setFruitInterval(long fruitInterval) {
		this.fruitInterval = fruitInterval;
		// Each of the three fruit-time setters restarts startMillis, so elapsed seconds count from
		// when the new server times arrived.
		this.startMillis = new Date().getTime();
	}

	public void setTimeLiveSem2(long timeLiveSem2) {
		this.timeLiveSem2 = timeLiveSem2;
	}

	public long getFruitEndTime() {
		return fruitEndTime;
	}

	public void setFruitEndTime(long fruitEndTime) {
		this.fruitEndTime = fruitEndTime;
		this.startMillis = new Date().getTime();
	}

	public long getFruitStartTime() {
		return fruitStartTime;
	}

	public void setFruitStartTime(long fruitStartTime) {
		this.fruitStartTime = fruitStartTime;
		this.startMillis = new Date().getTime();
	}

	public long getTimeMen3() {
		return timeMen3;
	}

	public long getTimeMen1() {
		return timeMen1;
	}

	public long getTimeMen2() {
		return timeMen2;
	}

	public long getTimeSem3() {
		return timeSem3;
	}

	public long getTimeSem1() {
		return timeSem1;
	}

	public long getTimeSem2() {
		return timeSem2;
	}

	public long getTimeLiveMen3() {
		return timeLiveMen3;
	}

	public long getTimeLiveMen1() {
		return timeLiveMen1;
	}

	public long getTimeLiveMen2() {
		return timeLiveMen2;
	}

	public long getTimeLiveSem3() {
		return timeLiveSem3;
	}

	public long getTimeLiveSem1() {
		return timeLiveSem1;
	}

	public long getTimeLiveSem2() {
		return timeLiveSem2;
	}

	/**
	 * Each of these checks is true when any of its three counters is above 0.
	 */
	public boolean hasClassicWins() {
		return challengesWon > 0 || roundsWon > 0 || quickCount > 0;
	}

	public boolean hasLiveWins() {
		return liveChallengesWon > 0 || liveRoundsWon > 0 || liveQuickCount > 0;
	}

	public boolean hasMonthlyTimes() {
		return timeMen1 > 0 || timeMen2 > 0 || timeMen3 > 0;
	}

	public boolean hasWeeklyTimes() {
		return timeSem1 > 0 || timeSem2 > 0 || timeSem3 > 0;
	}

	public boolean hasLiveMonthlyTimes() {
		return timeLiveMen1 > 0 || timeLiveMen2 > 0 || timeLiveMen3 > 0;
	}

	public boolean hasLiveWeeklyTimes() {
		return timeLiveSem1 > 0 || timeLiveSem2 > 0 || timeLiveSem3 > 0;
	}

	public boolean isPlayed() {
		return played;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setLastOnline(Date lastLogin) {
		this.lastOnline = lastLogin;
	}

	@Override
	public void updateLevel() {
		this.level = GameLevel.levelForPoints(getTotalPoints());
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setFruits(int fruits) {
		this.fruits = fruits;
	}

	public void setFruitBasket(int fruitBasket) {
		this.fruitBasket = fruitBasket;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setChallengesWon(long challengesWon) {
		this.challengesWon = challengesWon;
	}

	public long getChallengesPlayed() {
		return challengesPlayed;
	}

	public void setLiveChallengesWon(long liveChallengesWon) {
		this.liveChallengesWon = liveChallengesWon;
	}

	@Override
	public String getCountryCode() {
		return countryCode;
	}

	@Override
	public Integer getId() {
		return id;
	}

	public Date getLastOnline() {
		return lastOnline;
	}

	public void setLiveQuickCount(long liveQuickCount) {
		this.liveQuickCount = liveQuickCount;
	}

	/**
	 * The id value, or -1 for every player without an id.
	 */
	@Override
	public int hashCode() {
		return id != null ? id : -1;
	}

	public int getFruits() {
		return fruits;
	}

	public void setQuickCount(long quickCount) {
		this.quickCount = quickCount;
	}

	public int getFruitBasket() {
		return fruitBasket;
	}

	public void setRoundsWon(long roundsWon) {
		this.roundsWon = roundsWon;
	}

	/**
	 * Includes the basket, so it can exceed FRUIT_LIMIT: fruits 3 and basket 2 give 5.
	 */
	public int getTotalFruits() {
		return this.fruits + this.fruitBasket;
	}

	/**
	 * Fruits to spend on hints in live rooms, kept apart from the challenge fruits.
	 */
	@SerializedName("frutas_live")
	protected int liveFruits;

	/**
	 * The live fruit counts the server keeps (fruits won with medals, spent on hints).
	 */
	@SerializedName("estadisticas")
	protected Map<String, Long> stats;

	public int getLiveFruits() {
		return liveFruits;
	}

	public void setLiveFruits(int liveFruits) {
		this.liveFruits = liveFruits;
	}

	public Map<String, Long> getStats() {
		return stats;
	}

	public void setStats(Map<String, Long> stats) {
		this.stats = stats;
	}

	/**
	 * What the login sends ("cs"): the name, the photo and the linked accounts; the server finds
	 * the player by an account, or by the id sent apart.
	 */
	public Map<String, Object> getLoginData() {
		// LinkedHashMap keeps the keys in insertion order; accounts is put in as this player's own
		// set reference.
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("nombre", name);
		data.put("foto", photo);
		data.put("cuentas", accounts);
		return data;
	}

	public void setLiveRoundsWon(long liveRoundsWon) {
		this.liveRoundsWon = liveRoundsWon;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getLiveChallengesPlayed() {
		return liveChallengesPlayed;
	}

	public void setChallengePoints(long challengePoints) {
		this.challengePoints = challengePoints;
	}

	public void setLivePoints(long livePoints) {
		this.livePoints = livePoints;
	}

	/**
	 * Whole seconds since startMillis; integer division drops the remainder, so 2999 ms counts as
	 * 2.
	 */
	public long getElapsedSeconds() {
		return (new Date().getTime() - startMillis) / 1000;
	}

	public void setLiveMonthlyPoints(long liveMonthlyPoints) {
		this.liveMonthlyPoints = liveMonthlyPoints;
	}

	public long getChallengesWon() {
		return challengesWon;
	}

	public void setLiveWeeklyPoints(long liveWeeklyPoints) {
		this.liveWeeklyPoints = liveWeeklyPoints;
	}

	public long getLiveChallengesWon() {
		return liveChallengesWon;
	}

	public void setMonthlyPoints(long monthlyPoints) {
		this.monthlyPoints = monthlyPoints;
	}

	public long getLiveQuickCount() {
		return liveQuickCount;
	}

	public void setWeeklyPoints(long weeklyPoints) {
		this.weeklyPoints = weeklyPoints;
	}

	public long getWeeklyPoints() {
		return weeklyPoints;
	}

	public long getQuickCount() {
		return quickCount;
	}

	public long getRoundsWon() {
		return roundsWon;
	}

	public long getLiveRoundsWon() {
		return liveRoundsWon;
	}

	/**
	 * Builds a FirstLevel on each call and asks it for the level matching total points.
	 */
	public GameLevel getLevel() {
		FirstLevel level = new FirstLevel();
		return level.findLevelFor(getTotalPoints());
	}

	public long getChallengePoints() {
		return challengePoints;
	}

	public void setTimeMen3(long timeMen3) {
		this.timeMen3 = timeMen3;
	}

	public long getLivePoints() {
		return livePoints;
	}

	public void setTimeMen1(long timeMen1) {
		this.timeMen1 = timeMen1;
	}

	public long getLiveMonthlyPoints() {
		return liveMonthlyPoints;
	}

	public void setTimeMen2(long timeMen2) {
		this.timeMen2 = timeMen2;
	}

	public long getLiveWeeklyPoints() {
		return liveWeeklyPoints;
	}

	public void setTimeSem3(long timeSem3) {
		this.timeSem3 = timeSem3;
	}

	public long getMonthlyPoints() {
		return monthlyPoints;
	}

	public void setTimeSem1(long timeSem1) {
		this.timeSem1 = timeSem1;
	}

	@Subscribe
	public void onTimerTick(TimerEvent event) {
		if (!computed) {
			return;
		}
		// Example: start 1000, end 2500 and interval 600 gave levelTime 1200; 350 seconds later
		// pending is 2500 − 2200 + 350 = 650, which is at least 600, so a fruit is added and
		// levelTime becomes 1800, leaving pending near 50 on the next tick.
		this.pending = fruitEndTime - (fruitStartTime + levelTime) + getElapsedSeconds();
		if (getFruits() < FRUIT_LIMIT) {
			long interval = getGrowthInterval();
			//cada "fruitInterval" evento de tiempo es una fruta mas
			if (pending >= interval) {
				setFruits(Math.min(getFruits() + 1, FRUIT_LIMIT));
				this.levelTime += interval;
			}
		}
	}
}
