/*
 * Hands out integer ids from one static counter. idFor gives each distinct name a stable id on
 * first request, and nextId gives anonymous ones. Since both advance lastId, the first id ever
 * returned is 2.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

public class IdGenerator {
    private static int lastId=1;
    private static Map<String,Integer> idsByName = new HashMap<>();

    public static int idFor(String name) {
        if (idsByName.get(name) == null) {
            idsByName.put(name, ++lastId);
        }
        return idsByName.get(name);
    }
    public static int nextId() {
        return ++lastId;
    }
}
