/*
 * Returns the list it was constructed with, the same instance on every invoke, whatever its kind.
 */
package deserialization;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public final class ListSupplier implements Function0 {
    public final int kind;
    public final ArrayList list;

    public ListSupplier(
            int kind,
            ArrayList list
    ) {
        this.kind = kind;
        this.list = list;
    }

    @Override
    public final Object invoke() {
        return list;
    }
}
