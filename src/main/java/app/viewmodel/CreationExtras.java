/*
 * Holds extra values keyed by typed Key objects in an insertion-ordered map; subclasses decide how
 * lookup works, and Empty.get2 returns null for every key.
 */
package app.viewmodel;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CreationExtras {
  private final Map<Key<?>, Object> extrasMap = new LinkedHashMap<>();

  public interface Key<T> {}

  public static final class Empty extends CreationExtras {
    public static final Empty INSTANCE = new Empty();

    private Empty() { }

    public <T> T get2(Key<T> key) {
      return null;
    }
  }

  public abstract <T> T get2(CreationExtras.Key<T> key);

  public final Map<Key<?>, Object> getMap() {
    return this.extrasMap;
  }
}
