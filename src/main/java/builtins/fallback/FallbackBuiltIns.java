/*
 * Provides one eagerly built KotlinBuiltIns instance with its own lock-based storage manager, and
 * reports AllDeclarationsFilter.INSTANCE as its platform-dependent declaration filter.
 */
package builtins.fallback;

import builtins.KotlinBuiltIns;

import filters.AllDeclarationsFilter;
import filters.DeclarationFilter;

import storage.LockBasedStorageManager;

public final class FallbackBuiltIns extends KotlinBuiltIns {
    public FallbackBuiltIns(LockBasedStorageManager storage) {
        super(storage);
    }

    public static final FallbackBuiltIns INSTANCE;

    static {
        FallbackBuiltIns _this = new FallbackBuiltIns(new LockBasedStorageManager("FallbackBuiltIns"));
        // The module is created before INSTANCE is assigned, so any code that reads INSTANCE after
        // class initialization finds it already built.
        _this.createBuiltInsModule();
        INSTANCE = _this;
    }

    @Override
    public final DeclarationFilter getPlatformDependentDeclarationFilter() {
        return AllDeclarationsFilter.INSTANCE;
    }
}
