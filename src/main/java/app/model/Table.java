/*
 * Holds one table of a game: category, position, owner name and photo, time, seat limits, and the
 * validated words placed on it, with a count per kind. addCard and removeCard keep victoryNumber,
 * victoryPoints and the seat limits in step with the words, and removeCardById finds a word by its
 * points and goes through removeCard. The Card constructor creates the cards and events lists; the
 * no-argument one leaves them null unless JSON supplies them, and the card methods need cards
 * non-null.
 */
package app.model;

import app.core.FieldMarker;
import app.game.Card;
import app.stats.StatsAnswer;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Table implements Serializable {

    @SerializedName("p")
    private int position;

    @FieldMarker
    private boolean finished;

    @SerializedName("cs")
    private List<ValidatedWord> cards;

    @SerializedName("t")
    private List<StatsAnswer> events;

    @SerializedName("pe")
    protected String ownerName;

    @SerializedName("te")
    protected long time;

    @SerializedName("pf")
    protected String ownerPhoto;

    @SerializedName("po")
    protected Integer maxPlayers;

    @SerializedName("c")
    protected Integer code;

    @SerializedName("id")
    protected Long id;

    @SerializedName("ca")
    protected Category category;

    @SerializedName("vn")
    protected int victoryNumber;

    @SerializedName("vp")
    protected int victoryPoints;

    @SerializedName("mp")
    protected int maxSeats;

    @SerializedName("mn")
    protected int minSeats;

    public Table() {
    }

    /**
     * A NORMAL_CODE card sets min 1 and max 0 and raises victoryNumber. A PENDING_CODE card does
     * the reverse and raises victoryPoints. Every card is given this table's id. The codes are
     * compared by value, since those read from JSON are other String objects.
     */
    public void addCard(ValidatedWord selectedCard) {
        if (ValidatedWord.NORMAL_CODE.equals(selectedCard.getText())) {
            setMinSeats(1);
            setMaxSeats(0);
            this.victoryNumber += 1;
        } else if (ValidatedWord.PENDING_CODE.equals(selectedCard.getText())) {
            setMinSeats(0);
            setMaxSeats(1);
            this.victoryPoints += 1;
        }
        // The word takes this table's id, which is null after the Card constructor because that
        // constructor sets no id.
        selectedCard.setId(id);
        // Words of any other text are still added, with the counters and seat limits unchanged.
        this.cards.add(selectedCard);
    }

    public void removeCard(ValidatedWord selectedCard) {
        if (selectedCard == null) {
            return;
        }
        // Any non-null word, whatever its text, resets both seat limits to 0. Example: after
        // adding one NORMAL_CODE word (min 1, max 0, victoryNumber 1), removing it gives 0, 0 and
        // 0.
        setMinSeats(0);
        setMaxSeats(0);
        if (ValidatedWord.NORMAL_CODE.equals(selectedCard.getText())) {
            this.victoryNumber -= 1;
        } else if (ValidatedWord.PENDING_CODE.equals(selectedCard.getText())) {
            this.victoryPoints -= 1;
        }
        // List.remove finds the word by equals and removes its first occurrence; the counter above
        // is lowered whether or not a match exists.
        this.cards.remove(selectedCard);
    }

    public void removeCardById(Integer selectedCardId) {
        ValidatedWord victim = null;
        for (ValidatedWord validatedWord : cards) {
            // Matches on getPoints and stops at the first hit. Each word checked needs non-null
            // points, and with no match victim stays null, so removeCard returns at once.
            if (validatedWord.getPoints().equals(selectedCardId)) {
                victim = validatedWord;
                break;
            }
        }
        removeCard(victim);
    }

    public Table(Card card) {
        // The card's word serves as both the owner name and the owner photo.
        setOwnerName(card.getWord());
        setOwnerPhoto(card.getWord());
        // The card's points become the position, which Game2.getScore sums over a game's tables.
        setPosition(card.getPoints());
        setCategory(card.getCategory());
        // finished follows the card's selected flag.
        setFinished(card.isSelected());
        this.cards = new ArrayList<>();
        this.events = new ArrayList<>();
    }

    public void setVictoryNumber(int victoryNumber) {
        this.victoryNumber = victoryNumber;
    }

    public void setVictoryPoints(int victoryPoints) {
        this.victoryPoints = victoryPoints;
    }

    public Category getCategory() {
        return category;
    }

    public Integer getCode() {
        return code;
    }

    public List<ValidatedWord> getCards() {
        return cards;
    }

    public Long getId() {
        return id;
    }

    public int getMinSeats() {
        return minSeats;
    }

    public int getMaxSeats() {
        return maxSeats;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerPhoto() {
        return ownerPhoto;
    }

    public Integer getMaxPlayers() {
        return maxPlayers;
    }

    public int getPosition() {
        return position;
    }

    public long getTime() {
        return time;
    }

    public int getVictoryNumber() {
        return victoryNumber;
    }

    public int getVictoryPoints() {
        return victoryPoints;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setMinSeats(int minSeats) {
        this.minSeats = minSeats;
    }

    public void setMaxSeats(int maxSeats) {
        this.maxSeats = maxSeats;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerPhoto(String ownerPhoto) {
        this.ownerPhoto = ownerPhoto;
    }

    public void setEvents(List<StatsAnswer> events) {
        this.events = events;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCategory(Category category) {
        this.category = category;
    }
}
