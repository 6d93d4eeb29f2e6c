/*
 * Maps a single value to a result through static MyFragment helpers, holding no fragment instance.
 * Selector 0 handles an exit XResult, 1 names a LanguageItemDTO, 2 names a GroupHospital, and any
 * other selector turns a String into identity text.
 */
package com.tortalix.mmcp.module.home.fragment;

import com.tortalix.libbase.base.state.XResult;
import com.tortalix.libmmcpcommon.bean.GroupHospital;
import com.tortalix.libmmcpcommon.bean.LanguageItemDTO;

import kotlin.jvm.functions.Function1;

public final class MyMapper implements Function1 {
    public final int selector;

    public MyMapper(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke(Object value) {
        switch (selector) {
            case 0:
                return MyFragment$observer$3.exitOnResult((XResult) value);

            case 1:
                return MyFragment.languageName((LanguageItemDTO) value);

            case 2:
                return MyFragment.hospitalName((GroupHospital) value);

            default:
                return MyFragment.identityText((String) value);
        }
    }
}
