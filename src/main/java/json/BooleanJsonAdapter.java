package json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The server writes its flags ("oficial", "jugo", ...) as 0 and 1: any number other than 0, the
 * text "1" or "true", and true read as true. Flags are written back as 1 and 0, as the server does.
 */
public class BooleanJsonAdapter extends TypeAdapter<Boolean> {

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN) {
            return in.nextBoolean();
        }
        if (token == JsonToken.NUMBER) {
            // Read as a double, so 0.0 is false and values like 2 or 1.5 are true.
            return in.nextDouble() != 0;
        }
        String text = in.nextString();
        // Other text, such as "0" or "yes", reads as false.
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // Written as a number rather than a JSON boolean, to match the server's 0/1 flags.
            out.value(value ? 1 : 0);
        }
    }
}
