/*
 * Converts game JSON into a Game and back. Deserialization derives the connection state from
 * estado and the jugo and corrigio flags, then copies the scalar fields. It next lets the Gson
 * context build players, categories, language, owner and rounds, and finally links each round's
 * tables and cards to the game's categories and players. Serialization writes the scalar fields
 * and nested lists, and stores language, owner and connection by id.
 */
package app.json;

import com.lannenia.valdelia.ValdeLiaApp;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import app.model.Category;
import app.model.Game;
import app.model.Game2;
import app.model.Language;
import app.model.Player;
import app.model.Table;
import app.model.ValidatedWord;
import app.service.GameApi;
import connection.Connection;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

public class GameJsonAdapter<T> implements JsonDeserializer<T>, JsonSerializer<T> {

  @Override
  public final T deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
    JsonObject json = (JsonObject) element;
    int state = json.get("estado").getAsInt();
    // The jugo, corrigio and sincronizo keys are optional and count as 0 when absent.
    int jugo = json.get("jugo") != null ? json.get("jugo").getAsInt() : 0;
    int corrigio = json.get("corrigio") != null ? json.get("corrigio").getAsInt() : 0;
    int sincronizo = json.get("sincronizo") != null ? json.get("sincronizo").getAsInt() : 0;

    // state 1 moves to 2 once played, state 3 moves to 4 once corrected
    if(state == 1){
      if(jugo == 1){
        state = 2;
      }
    }else if(state == 3){
      if(corrigio == 1){
        state = 4;
      }
    }

    Game game = new Game();
    game.setFinished(sincronizo == 1);
    // Keys read without a null check are required. A missing one makes json.get return null, and
    // the getAs call then throws NullPointerException.
    game.setServerId(json.get("id").getAsLong());
    game.setLocalId(json.get("id_local").getAsLong());
    game.setOfficialOnly(json.get("oficial").getAsInt());
    game.setMissingPlayers(json.get("anonimos").getAsInt());
    game.setTimeLimit(json.get("duracion_ronda").getAsInt());
    game.setMaxPoints(json.get("duracion").getAsInt());
    // For example, estado 3 with corrigio 1 arrives here as 4, while estado 2 passes through
    // unchanged.
    game.setConnection(Connection.fromId(state));
    game.setRoundCount(json.get("cant_rondas").getAsInt());
    game.setIndex(json.get("cant_jugadores").getAsInt());
    game.setLetters(json.get("letras").getAsString());
    // These timestamps and coordinates become null when the key is missing or holds JSON null.
    game.setRoundStartedAt(json.get("time_create") != null && !json.get("time_create").isJsonNull() ? json.get("time_create").getAsLong() : null);
    game.setStartedAt(json.get("time_read") != null && !json.get("time_read").isJsonNull() ? json.get("time_read").getAsLong() : null);
    game.setRoundEndedAt(json.get("ttl") != null && !json.get("ttl").isJsonNull() ? json.get("ttl").getAsLong() : null);
    game.setLatitude(json.get("geo_lat") != null && !json.get("geo_lat").isJsonNull() ? json.get("geo_lat").getAsDouble() : null);
    game.setLongitude(json.get("geo_long") != null && !json.get("geo_long").isJsonNull() ? json.get("geo_long").getAsDouble() : null);
    Type fooType;

    if (json.get("desafiados") != null) {
      fooType = new TypeToken<List<Player>>() {}.getType();
      game.setPlayers(context.deserialize(json.get("desafiados"), fooType));
    }
    if (json.get("categorias") != null) {
      fooType = new TypeToken<List<Category>>() {}.getType();
      game.setCategories(context.deserialize(json.get("categorias"), fooType));
    }
    if (json.get("idioma") != null) {
      game.setLanguage(context.deserialize(json.get("idioma"), Language.class));
    }
    if (json.get("creador") != null) {
      game.setOwner(context.deserialize(json.get("creador"), Player.class));
    }
    // Rounds come last because applyRoundAnswers resolves categories and players through the game,
    // which must already hold them.
    if (json.get("rondas") != null) {
      fooType = new TypeToken<List<Game2>>() {}.getType();
      game.setRounds(context.deserialize(json.get("rondas"), fooType));
      applyRoundAnswers(game);
    }

    return (T) game;
  }

  /**
   * Links each deserialized round to the game. Every table gets the category matching its code,
   * every card gets the player matching its getPoints value, and the round's host is the player
   * matching the round's code.
   */
  protected void applyRoundAnswers(Game game) {
    for (Game2 round : game.getRounds()) {
      for (Table table : round.getTables()) {
        table.setCategory(game.getCategory(table.getCode()));
        for (ValidatedWord word : table.getCards()) {
          word.setPlayer(game.getPlayer(word.getPoints()));
          // Only cards whose getPoints value equals the current player's id change the table.
          // PENDING_CODE text sets max seats to 1, NORMAL_CODE text sets min seats to 1, and other
          // text changes nothing.
          if(Objects.equals(word.getPoints(), GameApi.getInstance().getCurrentPlayer(ValdeLiaApp.getInstance().getApplicationContext()).getId())){
            if(ValidatedWord.PENDING_CODE.equals(word.getText())){
              table.setMaxSeats(1);
            }else if(ValidatedWord.NORMAL_CODE.equals(word.getText())){
              table.setMinSeats(1);
            }
          }
        }
      }
      // Runs once per round, after every table in it has its category and cards linked.
      round.indexTables();
      round.setHost(game.getPlayer(round.getCode()));

    }
  }

  @Override
  public JsonElement serialize(T object, Type type, JsonSerializationContext context) {
    // Language, owner and connection must be non-null, because their ids are read directly.
    Game src = (Game) object;
    JsonObject json = new JsonObject();
    json.addProperty("id", src.getServerId());
    json.addProperty("idLocal", src.getLocalId());
    json.addProperty("oficial", src.getOfficialOnly());
    json.addProperty("anonimos", src.getMissingPlayers());
    json.addProperty("cant_rondas", src.getRoundCount());
    json.addProperty("duracion_ronda", src.getTimeLimit());
    json.addProperty("duracion", src.getMaxPoints());
    json.addProperty("cant_jugadores", src.getIndex());
    json.addProperty("letras", src.getLetters());
    json.addProperty("idioma_id", src.getLanguage().getId());
    json.addProperty("creador_id", src.getOwner().getId());
    json.addProperty("estado", src.getConnection().getId());
    json.add("categorias", context.serialize(src.getCategories()));
    json.add("desafiados", context.serialize(src.getPlayers()));
    json.add("rondas", context.serialize(src.getRounds()));
    json.add("geo_lat", context.serialize(src.getLatitude()));
    json.add("geo_long", context.serialize(src.getLongitude()));
    return json;
  }
}
