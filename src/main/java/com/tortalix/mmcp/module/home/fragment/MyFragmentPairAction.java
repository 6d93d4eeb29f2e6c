/*
 * Passes an untyped language id and init flag to MyFragment.saveUseTalk and returns its result.
 */
package com.tortalix.mmcp.module.home.fragment;

import kotlin.jvm.functions.Function2;

public final class MyFragmentPairAction implements Function2 {
    @Override
    public final Object invoke(Object languageId, Object isInit) {
        return MyFragment.saveUseTalk((Integer) languageId, (Boolean) isInit);
    }
}
