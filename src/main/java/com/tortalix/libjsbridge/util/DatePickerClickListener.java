/*
 * Click listener for a bottom-sheet picker that routes the submit click to one of four static
 * handlers, passing the dialog builder, the seven-argument selection function, the picker layout
 * binding and the clicked view. The kind set at construction picks the handler: 0 for time, 1 for
 * option, 2 for date-time and any other value for date. All four handlers share one signature, so
 * the same fields serve every branch. onClick reads the fields but never writes them, so one
 * instance can handle repeated clicks.
 */
package com.tortalix.libjsbridge.util;

public final class DatePickerClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final cn.ixsatro.bottomdialog.builder.BottomDialogBuilder builder;
    public final com.tortalix.libjsbridge.databinding.LayoutDatePickerBinding binding;
    /**
     * Seven-argument function handed unchanged to the submit handler, which is where the picked
     * values reach the caller.
     */
    public final kotlin.jvm.functions.Function7 onSelected;

    /**
     * The function comes second and the binding third in the parameter list, the reverse of the
     * field order, while kind always comes last.
     */
    public DatePickerClickListener(cn.ixsatro.bottomdialog.builder.BottomDialogBuilder bottomDialogBuilder, kotlin.jvm.functions.Function7 function7, com.tortalix.libjsbridge.databinding.LayoutDatePickerBinding layoutDatePickerBinding, int i) {
        this.kind = i;
        this.builder = bottomDialogBuilder;
        this.onSelected = function7;
        this.binding = layoutDatePickerBinding;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        // Kind 2 calls onDateTimeSubmit, for example, while kind 5 or -1 falls to onDateSubmit.
        switch (this.kind) {
            case 0:
                cn.ixsatro.bottomdialog.builder.BottomDialogBuilder bottomDialogBuilder = this.builder;
                kotlin.jvm.functions.Function7 function7 = this.onSelected;
                com.tortalix.libjsbridge.databinding.LayoutDatePickerBinding layoutDatePickerBinding = this.binding;
                JsUtilKt$initPicker$2$2.onTimeSubmit(bottomDialogBuilder, function7, layoutDatePickerBinding, view);
                return;
            case 1:
                cn.ixsatro.bottomdialog.builder.BottomDialogBuilder bottomDialogBuilder2 = this.builder;
                kotlin.jvm.functions.Function7 function72 = this.onSelected;
                com.tortalix.libjsbridge.databinding.LayoutDatePickerBinding layoutDatePickerBinding2 = this.binding;
                JsUtilKt$initPicker$2$2.onOptionSubmit(bottomDialogBuilder2, function72, layoutDatePickerBinding2, view);
                return;
            case 2:
                cn.ixsatro.bottomdialog.builder.BottomDialogBuilder bottomDialogBuilder3 = this.builder;
                kotlin.jvm.functions.Function7 function73 = this.onSelected;
                com.tortalix.libjsbridge.databinding.LayoutDatePickerBinding layoutDatePickerBinding3 = this.binding;
                JsUtilKt$initPicker$2$2.onDateTimeSubmit(bottomDialogBuilder3, function73, layoutDatePickerBinding3, view);
                return;
            default:
                cn.ixsatro.bottomdialog.builder.BottomDialogBuilder bottomDialogBuilder4 = this.builder;
                kotlin.jvm.functions.Function7 function74 = this.onSelected;
                com.tortalix.libjsbridge.databinding.LayoutDatePickerBinding layoutDatePickerBinding4 = this.binding;
                JsUtilKt$initPicker$2$2.onDateSubmit(bottomDialogBuilder4, function74, layoutDatePickerBinding4, view);
                return;
        }
    }
}
