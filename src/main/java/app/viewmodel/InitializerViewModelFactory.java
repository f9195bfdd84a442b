/*
 * Creates ViewModels by looking up the requested class in a fixed array of initializers and
 * running each matching entry with the creation extras.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import h4.e_2;

public final class InitializerViewModelFactory implements ViewModelProvider.Factory {
    public final ViewModelInitializer<?>[] initializers;

    public InitializerViewModelFactory(ViewModelInitializer<?>... initializers) {
        e_2.f(initializers, "initializers");
        this.initializers = initializers;
    }

    /**
     * Throws IllegalArgumentException naming the class when no entry matches, or when the matching
     * entries yield no ViewModel. Example: with an empty array, the loop leaves viewModel null and
     * the exception follows.
     */
    @Override
    public final ViewModel b(Class modelClass, MutableCreationExtras extras) {
        ViewModelInitializer<?>[] initializers = this.initializers;
        ViewModel viewModel = null;
        // The last initializer registered for the class wins
        for (ViewModelInitializer<?> entry : initializers) {
            if (e_2.a(entry.clazz, modelClass)) {
                Object created = entry.initializer.e(extras);
                // A result that is not a ViewModel becomes null, which ends in the exception
                // unless a later entry matches.
                viewModel = created instanceof ViewModel ? (ViewModel) created : null;
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        throw new IllegalArgumentException(android.support.v4.media.a_2.c("No initializer set for given class ").append(modelClass.getName()).toString());
    }
}
