/*
 * Maps a round between its JSON form and Game2. The keys id, letra, miliseg_paro and jugador_id go
 * to scalar fields, and the optional ps list becomes the round's tables.
 */
package app.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import app.model.Game2;
import app.model.Table;

import java.lang.reflect.Type;
import java.util.List;

public class RoundJsonAdapter<T> implements  JsonSerializer<T>, JsonDeserializer<T> {

  @Override
  public T deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
    JsonObject json = (JsonObject) element;
    Game2 round = new Game2();
    round.setId(json.get("id").getAsLong());
    round.setTime(json.get("miliseg_paro").getAsLong());
    round.setName(json.get("letra").getAsString());
    // Only the id is stored here; GameJsonAdapter later resolves this code into the host player.
    round.setCode(json.get("jugador_id").getAsInt());
    Type fooType;
    if (json.get("ps") != null) {
      fooType = new TypeToken<List<Table>>() {
      }.getType();
      round.setTables(context.deserialize(json.get("ps"), fooType));
    }
    return (T) round;
  }

  @Override
  public JsonElement serialize(T object, Type type, JsonSerializationContext context) {
    // The host must be set, since its id is written. Tables are written under palabras_jugadas
    // from getTableValues, not under ps.
    Game2 src = (Game2) object;
    JsonObject json = new JsonObject();
    json.addProperty("id", src.getId());
    json.addProperty("letra", src.getName());
    json.addProperty("miliseg_paro", src.getTime());
    json.addProperty("jugador_id", src.getHost().getId());
    json.add("palabras_jugadas", context.serialize(src.getTableValues()));
    return json;
  }
}
