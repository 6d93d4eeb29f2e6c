/*
 * List item click listener for the two speech dialogs. The type of target depends on kind: a List
 * of search results for kind 0 and a single SpeechCommand otherwise. Target is cast on every click
 * and passed with the callback and the AdapterView click arguments.
 */
package com.tortalix.libjsbridge.view;

import android.view.View;
import android.widget.AdapterView;

import com.tortalix.libjsbridge.bean.SpeechCommand;

import java.util.List;

import kotlin.jvm.functions.Function2;

public final class SpeechItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Function2 function;
    /**
     * Typed Object because its class varies with kind; a mismatch shows up as ClassCastException
     * on the first click, not at construction.
     */
    public final Object target;

    public SpeechItemClickListener(Function2 function, Object target, int kind) {
        this.kind = kind;
        this.function = function;
        this.target = target;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                // No bounds check on position happens here; position and id go to the handler
                // exactly as AdapterView supplied them.
                List list = (List) this.target;
                SimpleSpeechDialog.onSearchResultItemClick(this.function, list, adapterView, view, position, id);
                return;
            default:
                SpeechCommand speechCommand = (SpeechCommand) this.target;
                SpeechComponentsDialog.onGridItemClick(this.function, speechCommand, adapterView, view, position, id);
                return;
        }
    }
}
