/*
 * Pairs a ViewModel class with a function that builds an instance from CreationExtras;
 * ViewModelFactory runs the function when a requested class equals the stored one.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.functions.Function1;

public final class InitializerSpec<T extends ViewModel> {
  private final Class<T> modelClass;
  private final Function1<CreationExtras, T> initializer;

  public InitializerSpec(Class<T> clazz, Function1<? super CreationExtras, ? extends T> initializer) {
    super();
    this.modelClass = clazz;
    this.initializer = (Function1) initializer;
  }

  public final Class<T> getModelClass() {
    return this.modelClass;
  }

  public final Function1<CreationExtras, T> getInitializer() {
    return this.initializer;
  }
}
