/*
 * Pairs a ViewModel class with the initializer that InitializerViewModelFactory calls e on with
 * the extras. This constructor always stores y_2.b, with an unchecked cast to the class's type.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.y_2;

import g4.l_2;

public final class ViewModelInitializer<T extends ViewModel> {
    public final Class<T> clazz;
    public final l_2<CreationExtras, T> initializer;

    public ViewModelInitializer(Class clazz) {
        y_2 defaultInitializer = y_2.b;
        this.clazz = clazz;
        this.initializer = (l_2<CreationExtras, T>) (l_2) defaultInitializer;
    }
}
