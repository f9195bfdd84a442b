/*
 * Builds creation extras that start with every entry from another instance, or from the empty
 * extras when none is given.
 */
package app.viewmodel;

import h4.e_2;

public final class MutableCreationExtras extends CreationExtras {
    public MutableCreationExtras() {
        this(CreationExtras.Empty.INSTANCE);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        super();
        e_2.f(initialExtras, "initialExtras");
        this.map.putAll(initialExtras.map);
    }
}
