/*
 * Lazily builds a key set by joining the key set of one of two maps in the shared ScopeMaps with
 * extra keys supplied by the Holder.
 */
package deserialization;

import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;

public final class KeySetUnion implements Function0 {
    public final int kind;
    public final ScopeMaps scopeInfo;
    public final Holder holder;

    public KeySetUnion(ScopeMaps scopeInfo, Holder holder, int kind) {
        this.kind = kind;
        this.scopeInfo = scopeInfo;
        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        // Kind 0 selects the first map and extraFirstKeys; every other kind falls through to the
        // second map and extraSecondKeys.
        switch (kind) {
            case 0:
                return SetsKt.plus(scopeInfo.firstMap.keySet(), (Iterable) holder.extraFirstKeys());
        }
        return SetsKt.plus(scopeInfo.secondMap.keySet(), (Iterable) holder.extraSecondKeys());
    }
}
