/*
 * Routes one-argument callbacks for MyFragment to a handler picked by the selector. The callbacks
 * cover view refresh, the app list, a loading flag, switching, the language list and download. The
 * switch, language and download groups each span three selectors: a boolean loading flag, a
 * success value and an XResult.FAIL failure.
 */
package com.tortalix.mmcp.module.home.fragment;

import com.tortalix.libbase.base.state.XResult;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class MyObserverDispatch implements Function1 {
    public final int selector;
    public final MyFragment owner;

    /**
     * In this constructor the selector comes before the owner, the reverse of most dispatchers in
     * this package.
     */
    public MyObserverDispatch(int selector, MyFragment owner) {
        this.selector = selector;
        
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object value) {
        // Any selector not listed, including 11, reaches the download failure handler.
        switch (selector) {
            case 0:
                return MyFragment$observer$1.refreshView(this.owner, (String) value);

            case 1:
                return MyFragment$observer$2.updateAppList(this.owner, (List) value);

            case 2:
                boolean booleanValue = (Boolean) value;
                return MyFragment$observer$3.showLoading(this.owner, booleanValue);

            case 3:
                boolean booleanValue2 = (Boolean) value;
                return MyFragment$observer$4.showSwitchLoading(this.owner, booleanValue2);

            case 4:
                return MyFragment$observer$4.showSwitchSuccess(this.owner, (String) value);

            case 5:
                return MyFragment$observer$4.showSwitchFailure(this.owner, (XResult.FAIL) value);

            case 6:
                boolean booleanValue3 = (Boolean) value;
                return MyFragment$observer$5.showLanguageLoading(this.owner, booleanValue3);

            case 7:
                return MyFragment$observer$5.showLanguageList(this.owner, (List) value);

            case 8:
                return MyFragment$observer$5.showLanguageFailure(this.owner, (XResult.FAIL) value);

            case 9:
                // Unboxing a null Boolean here throws NullPointerException.
                boolean booleanValue4 = (Boolean) value;
                return MyFragment$observer$6.showDownloadLoading(this.owner, booleanValue4);

            case 10:
                return MyFragment$observer$6.showLanguageSwitched(this.owner, (String) value);

            default:
                return MyFragment$observer$6.showDownloadFailure(this.owner, (XResult.FAIL) value);
        }
    }
}
