/*
 * Builds ViewModels from a list of InitializerSpec entries, choosing by exact class equality, so a
 * spec for a supertype never matches a request for a subclass.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class ViewModelFactory implements ViewModelProvider.Factory {
  private final InitializerSpec<?>[] initializers;

  public ViewModelFactory(InitializerSpec<?>... initializers) {
    super();
    this.initializers = initializers;
  }

  public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
    InitializerSpec<?>[] specs = this.initializers;
    ViewModel viewModel = null;

    // every matching initializer is run; the last one decides the result
    for (InitializerSpec<?> spec : specs) {
      if (spec.getModelClass().equals(modelClass)) {
        Object created = spec.getInitializer().invoke(extras);
        if (created instanceof ViewModel) {
          viewModel = (ViewModel) created;
        } else {
          // A non-ViewModel result, including null, clears any earlier match.
          viewModel = null;
        }
      }
    }

    if (viewModel != null) {
      return (T) viewModel;
    } else {
      StringBuilder sb = new StringBuilder();
      sb.append("No initializer set for given class ");
      sb.append(modelClass.getName());
      // No match, or a last match that produced nothing, ends in IllegalArgumentException naming
      // the requested class.
      throw new IllegalArgumentException(sb.toString());
    }
  }
}
