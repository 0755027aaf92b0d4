/*
 * Wraps the adapter that Gson would otherwise choose for each type. Each deserialized object that
 * implements PostProcessable has postProcess called before it is returned, and writing passes
 * through unchanged.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class ReleasingAdapterFactory implements TypeAdapterFactory {

  @Override
  public <T> TypeAdapter<T> create(Gson gs, TypeToken<T> type) {
    // getDelegateAdapter skips this factory, so the wrapper never wraps itself.
    final TypeAdapter<T> delegate = (TypeAdapter<T>) gs.getDelegateAdapter(this, type);
    return new TypeAdapter<T>() {

      @Override
      public T read(JsonReader in) throws IOException {
        T value = delegate.read(in);
        // A JSON null reads as null, which fails the instanceof test, so nothing is
        // post-processed.
        if (value instanceof PostProcessable) ((PostProcessable) value).postProcess();
        return value;
      }

      @Override
      public void write(JsonWriter out, T value) throws IOException {
        delegate.write(out, value);
      }

    };
  }

}
