/*
 * Starts from a copy of another extras' entries and allows adding more with set, which are read
 * back through get2.
 */
package app.viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class MutableCreationExtras extends CreationExtras {
  public MutableCreationExtras(CreationExtras initialExtras) {
    super();
    this.getMap().putAll(initialExtras.getMap());
  }

  public MutableCreationExtras(CreationExtras initialExtras, int defaultsMask, DefaultConstructorMarker marker) {
    // When bit 0 of defaultsMask is set, the given extras are ignored and Empty.INSTANCE is copied
    // instead, so the no-argument form starts empty.
    this((defaultsMask & 1) != 0 ? (CreationExtras) Empty.INSTANCE : initialExtras);
  }

  public MutableCreationExtras() {
    this((CreationExtras) null, 1, (DefaultConstructorMarker) null);
  }

  public <T> T get2(Key<T> key) {
    return (T) this.getMap().get(key);
  }

  public final <T> void set(Key<T> key, T t) {
    this.getMap().put(key, t);
  }
}
